/*
 * Schedules and cancels a repeating inexact alarm that starts WeatherClientService with
 * PERIODIC_ALARM_ACTION about every 30 minutes. As a receiver, it asks that service for weather
 * when the same action arrives. startPeriodicRefresh requests weather at once and then replaces
 * any earlier alarm, while stopPeriodicRefresh cancels it. Both build the PendingIntent from the
 * same request code, component and action, which lets one call cancel the alarm the other set.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.WidgetSwitch;
import com.brinedor.weather.widget.util.NetworkUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

/**
 * 天气更新服务，每隔半小时
 */
public class PeriodicRefreshReceiver extends BroadcastReceiver {

    public static final String PERIODIC_ALARM_ACTION = "com.weather.widget.widgetsclockandweather.receiver.action.widget.PERIODIC_ALARM";

    public static final long LONG_INTERVAL = 1000000;
    /**
     * Millisecond units: a minute is 60,000 and an hour is 3,600,000.
     */
    public static final int MILLIS_PER_SECOND = 1000;
    public static final int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    public static final int MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;

    @Override
    public void onReceive(Context context, Intent intent) {
        // These checks skip the request when the switch is off or no network is reported, but they
        // do not cancel the alarm.
        if (WidgetSwitch.isEnabled() && NetworkUtils.isNetworkAvailable(context) && intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case PERIODIC_ALARM_ACTION: {
                        WeatherClientService.startWithAction(context, WeatherClientService.ACTION_REQUEST_WEATHER);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 激活半小时更新一次的天气服务
     */
    public static void startPeriodicRefresh(Context context) {
        // With the switch off, neither the immediate request nor the alarm is set up, and an alarm
        // set earlier is left in place.
        if (WidgetSwitch.isEnabled()) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // request to fetch weather data immediately
            WeatherClientService.startWithAction(context, WeatherClientService.ACTION_REQUEST_WEATHER);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction(PERIODIC_ALARM_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
            // Cancelling first drops an alarm set by an earlier call, so repeated calls keep one
            // schedule.
            alarmManager.cancel(pendingIntent);
            // INTERVAL_HOUR / 2 is 1,800,000 ms. The first fire comes 30 minutes of elapsed time
            // from now and later ones roughly every 30 minutes, which the system may shift to
            // batch alarms. ELAPSED_REALTIME_WAKEUP ignores wall-clock changes and wakes the
            // device.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (AlarmManager.INTERVAL_HOUR / 2), AlarmManager.INTERVAL_HOUR / 2, pendingIntent);
        }
    }

    /**
     * 停止半小时更新一次的天气服务
     */
    public static void stopPeriodicRefresh(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT cancels the existing PendingIntent before creating this one; the
        // alarm is still matched by its intent's component and action.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction(PERIODIC_ALARM_ACTION), PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }
}
