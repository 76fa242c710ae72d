/*
 * Refreshes weather when the screen turns on, at most once per 10 minutes, keeping the time of the
 * last refresh in preferences under "screen_on".
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.WidgetActions;
import com.brinedor.weather.widget.util.NetworkUtils;
import com.brinedor.weather.widget.util.PreferenceUtils;

public class ScreenListenerReceiver extends BroadcastReceiver {

    private static final String TAG = "ScreenListenerReceiver";

    /**
     * 600,000 ms is 10 minutes.
     */
    private static final long REFRESH_INTERVAL = 600000L; //屏幕Lock，10分钟以上再刷新

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_OFF: {
                    // 屏幕锁住
                }
                break;
                case Intent.ACTION_SCREEN_ON: {
                    refreshOnScreenOn(context);
                }
                break;
            }
        }
    }

    private void refreshOnScreenOn(Context context) {
        // The default of 0 makes the first screen-on always refresh, since now minus 0 exceeds
        // 600,000.
        long dateTime = PreferenceUtils.getLong(context, "screen_on", 0L);
        long now = System.currentTimeMillis();
        // Example: with 1,000,000 stored and now at 1,540,000, the difference is 540,000, which is
        // under the limit, so nothing happens; at 1,600,000 it refreshes. If the clock moves back,
        // the difference goes negative and refreshes wait until it passes the limit again.
        if ((now - dateTime) >= REFRESH_INTERVAL) {
            // The time is saved before refreshing, so the throttle holds whichever branch runs
            // below.
            PreferenceUtils.putLong(context, "screen_on", now);
            if (NetworkUtils.isMainAppInstalled(context)) {
                PeriodicRefreshReceiver.startPeriodicRefresh(context);
            } else {
                WidgetProvider.broadcastAction(context, WidgetActions.ACTION_CLICK_REFRESH);
            }
        }
    }
}
