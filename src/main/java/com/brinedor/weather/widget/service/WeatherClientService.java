/*
 * Turns start commands into the widget's work. startWithAction sends an action here, and
 * onStartCommand picks the case for it. Each case either fetches the weather on a worker thread,
 * forwards the action to PeriodicRefreshReceiver or the widget provider, or opens a screen. The
 * screen receiver lives exactly as long as the service instance: it is registered in onCreate and
 * removed in onDestroy. Every case returns START_NOT_STICKY, so the system does not restart a
 * command after the process dies.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.WidgetActions;
import com.brinedor.weather.widget.activity.HomeScreenActivity;
import com.brinedor.weather.widget.activity.MainActivity2;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.NetworkUtils;

/**
 * Runs the widget's work: fetches the weather on request and answers the widget's taps and alarm,
 * which all arrive as PendingIntents to this service. While it runs it listens for the screen.
 */
public class WeatherClientService extends Service {

    /**
     * onStartCommand matches this string exactly, so the sender and this constant must stay the
     * same.
     */
    public static final String ACTION_REQUEST_WEATHER = "com.weather.widget.widgetsclockandweatherservice.REQUEST_WEATHER_DAT";

    /**
     * Each service instance has one receiver object, so onDestroy unregisters the same object that
     * onCreate registered.
     */
    private final ScreenListenerReceiver screenReceiver = new ScreenListenerReceiver();

    /**
     * Puts the action on an explicit intent; if the service is already running, repeated calls
     * reach the same instance's onStartCommand.
     */
    public static void startWithAction(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binders come from App, so every bind gets the one binder that App holds.
        return App.getInstance().getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a service, and an intent may carry no
        // action; both cases return below without doing any work.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case ACTION_REQUEST_WEATHER:
                requestWeather();
                break;
            // The alarm arrives here and is resent as an explicit broadcast to
            // PeriodicRefreshReceiver with the same action, which that receiver matches on.
            case PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION:
                sendBroadcast(new Intent(action).setClass(this, PeriodicRefreshReceiver.class));
                break;
            case WidgetActions.ACTION_CLICK_REFRESH:
                WidgetProvider.broadcastAction(this, action);
                break;
            // A widget tap opens the main app when its package is installed and the intro screen
            // otherwise; NEW_TASK is needed because a service has no task of its own.
            case WidgetActions.ACTION_CLICK_WIDGET:
                if (NetworkUtils.isMainAppInstalled(this)) {
                    new WidgetProvider().launchMainApp(this);
                } else {
                    startActivity(new Intent(this, MainActivity2.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case WidgetActions.ACTION_CLICK_SETTING:
                new WidgetProvider().launchMainApp(this);
                break;
            case WidgetActions.ACTION_CLICK_SKIN:
                startActivity(new Intent(this, HomeScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
        }
        // Unknown actions match no case and reach this return without doing anything.
        return START_NOT_STICKY;
    }

    /**
     * Fetches off the main thread; a failed fetch sends nothing, so the widget keeps what it shows.
     */
    private void requestWeather() {
        // The application context is used because the thread can outlive this service.
        final Context context = getApplicationContext();
        // Each call starts its own thread, so two quick requests fetch twice in parallel.
        new Thread(() -> {
            WeatherSetModel model = WeatherDataManager.getInstance(context).requestWeather();
            if (model != null) {
                context.sendBroadcast(new Intent(WidgetActions.ACTION_UPDATE_WEATHER).putExtra("INTENT_KEY_DATA", model));
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }
}
