/*
 * Listens for package install and removal broadcasts and acts only when the package is
 * NetworkUtils.MAIN_APP_PACKAGE. On install it logs an event, broadcasts
 * WidgetActions.ACTION_INSTALLED_MAIN_APP, opens that package's launcher screen and restarts the
 * periodic weather refresh. On removal it logs and broadcasts
 * WidgetActions.ACTION_REMOVE_MAIN_APP. Other packages and other actions pass through without
 * effect.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.WidgetActions;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.NetworkUtils;

/**
 * Reacts only when the package com.brinedor.temperature.weather is installed or removed, and tells
 * WidgetProvider to swap its click targets.
 */
public class InstallationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getData() != null) {
            String action = intent.getAction();
            // For package broadcasts the data URI has the form package:<name>, so the
            // scheme-specific part is the bare package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            switch (action) {
                // The platform also sends this when an installed package is updated, right after a
                // PACKAGE_REMOVED for the same package; EXTRA_REPLACING is not checked here, so an
                // update runs both branches.
                case Intent.ACTION_PACKAGE_ADDED: {
                    if (NetworkUtils.MAIN_APP_PACKAGE.equals(packageName)) {
                        // 安装天气主app成功
                        EventLogger.logEvent("激活天气主app");
                        WidgetProvider.broadcastAction(context, WidgetActions.ACTION_INSTALLED_MAIN_APP);
                        if (NetworkUtils.isMainAppInstalled(context)) {
                            PackageManager packageManager = context.getPackageManager();
                            Intent launchIntent;
                            // getLaunchIntentForPackage returns null when the package has no
                            // launcher activity; that exception, or a refused start, is swallowed
                            // so the refresh below still starts. NEW_TASK is required because a
                            // receiver's context is not an Activity.
                            try {
                                launchIntent = packageManager.getLaunchIntentForPackage(NetworkUtils.MAIN_APP_PACKAGE);
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(launchIntent);
                            } catch (Exception e) {
                                // ignore
                            }
                            PeriodicRefreshReceiver.startPeriodicRefresh(context);
                        }
                    }
                }
                break;
                case Intent.ACTION_PACKAGE_REMOVED: {
                    if (NetworkUtils.MAIN_APP_PACKAGE.equals(packageName)) {
                        // 天气主app被卸载
                        EventLogger.logEvent("移除主天气app");
                        WidgetProvider.broadcastAction(context, WidgetActions.ACTION_REMOVE_MAIN_APP);
                    }
                }
                break;
            }
        }
    }

}
