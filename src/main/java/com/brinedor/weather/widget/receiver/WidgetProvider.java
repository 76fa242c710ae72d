/*
 * Drives the home-screen weather widget. Lifecycle callbacks start the periodic refresh when
 * instances are placed or updated, and stop the service and alarm when the last one is removed.
 * onReceive handles the widget's own actions for new weather data, install or removal of the main
 * package, refresh clicks and skin clicks. updateWidgetViews resets every instance to the bare
 * layout and then merges in the background, click targets, temperatures and up to four forecast
 * rows through partial updates. Click targets depend on NetworkUtils.isMainAppInstalled, and every
 * click is routed to WeatherClientService.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.WidgetActions;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.ColorUtils;
import com.brinedor.weather.widget.util.DateUtils;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.NetworkUtils;
import com.brinedor.weather.widget.util.PreferenceUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 桌面小部件驱动器
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * Action strings matched in onReceive; the skin and refresh ones are also set on the click
     * PendingIntents in bindClickListeners.
     */
    private static final String ACTION_UPDATE_WEATHER = "com.weather.widget.widgetsclockandweather.ACTION_UPDATE_WEATHER";
    private static final String ACTION_INSTALLED_MAINAPP = "com.weather.widget.widgetsclockandweather.INSTALLED_MAINAPP";
    private static final String ACTION_REMOVE_MAINAPP = "com.weather.widget.widgetsclockandweather.REMOVE_MAINAPP";
    private static final String ACTION_CLICK_REFRESH = "com.weather.widget.widgetsclockandweather.CLICK_REFRESH";
    private static final String ACTION_CLICK_SKIN = "com.weather.widget.widgetsclockandweather.CLICK_SKIN";

    /**
     * Set by updateWidgetViews once a weather model is present; while it is false, onUpdate
     * renders the stored model.
     */
    private boolean weatherLoaded = false;

    /**
     * Holds the last background path read by applyWidgetBackground and is overwritten on each
     * call.
     */
    private String backgroundPath;

    /**
     * Sends an implicit broadcast that carries only the action; a failure to send is printed and
     * otherwise ignored.
     */
    public static void broadcastAction(Context context, String action) {
        try {
            context.sendBroadcast(new Intent(action));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class first dispatches the standard widget broadcasts to onUpdate, onEnabled,
        // onDeleted and onDisabled; those actions match none of the cases below.
        super.onReceive(context, intent);
        switch (intent.getAction()) {
            case ACTION_UPDATE_WEATHER: {
                // The data comes as a Parcelable extra, and a missing extra gives null, which
                // changes nothing. The id -1 is not read by updateWidgetViews, which updates every
                // instance instead.
                WeatherSetModel weatherSetModel = intent.getParcelableExtra("INTENT_KEY_DATA");
                updateWidgetViews(context, -1, weatherSetModel);
            }
            break;
            case ACTION_INSTALLED_MAINAPP: {
                EventLogger.logEvent("激活天气主app");
                // Switches the corner button to the settings icon with ACTION_CLICK_SETTING, and
                // the board to ACTION_CLICK_WIDGET.
                bindSettingsClick(context);
                bindWidgetClick(context);
            }
            break;
            case ACTION_REMOVE_MAINAPP: {
                EventLogger.logEvent("移除主天气app");
                // Switches the corner button back to the logo, and sets ACTION_CLICK_WIDGET on
                // both the corner button and the board.
                bindLogoClick(context);
                bindContentClick(context);
            }
            break;
            case ACTION_CLICK_REFRESH: {
                EventLogger.logEvent("点击刷新按钮");
                showRefreshProgress(context);
            }
            break;
            case ACTION_CLICK_SKIN: {
                applyWidgetBackground(context);
            }
            break;
        }
    }

    /**
     * A null or empty saved path leaves the current background as is. The update is pushed here,
     * merged into what the home screen keeps, and does not go into any caller's RemoteViews.
     */
    private void applyWidgetBackground(Context context) {
        backgroundPath = PreferenceUtils.getString(context, "KEY_LASTEST_WIDGET_BACKGROUND", null);
        if (!(backgroundPath == null || backgroundPath.equals(""))) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
            remoteViews.setImageViewBitmap(R.id.widget_background, BitmapUtils.scaleDown(BitmapUtils.loadBitmap(backgroundPath), 2));
            ComponentName componentName = new ComponentName(context, WidgetProvider.class);
            pushPartialUpdate(context, componentName, remoteViews);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Each update restarts the schedule, which also requests weather immediately.
        PeriodicRefreshReceiver.startPeriodicRefresh(context);
        if (!weatherLoaded) {
            // Renders the stored model from WeatherDataManager without waiting for the fetch; a
            // null model leaves the views as they are, and the id 0 is not read.
            WeatherSetModel weatherSetModel = WeatherDataManager.getInstance(context).getWeatherSetModel();
            if (weatherSetModel != null) {
                updateWidgetViews(context, 0, weatherSetModel);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        EventLogger.logEvent("添加桌面小部件");
        PeriodicRefreshReceiver.startPeriodicRefresh(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        EventLogger.logEvent("移除桌面小部件");
        // Runs when the last instance is removed: it calls WeatherClientService.stop and cancels
        // the alarm, so no further requests are scheduled.
        WeatherClientService.stop(context);
        PeriodicRefreshReceiver.stopPeriodicRefresh(context);
        super.onDisabled(context);
    }

    /**
     * Merges remoteViews into what the home screen keeps for every placed instance, instead of
     * replacing it as a full update does.
     */
    private static void pushPartialUpdate(Context context, ComponentName componentName, RemoteViews remoteViews) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // getAppWidgetIds returns every placed instance of the component; with none placed the
        // array is empty and nothing is updated.
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(componentName), remoteViews);
    }

    /**
     * 设置刷新进度
     *
     * @param context 上下文
     */
    private void showRefreshProgress(final Context context) {
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        // Swaps the refresh icon for a progress indicator until the timer below restores it.
        remoteViews.setViewVisibility(R.id.iv_refresh, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.progress, View.VISIBLE);
        // Restarting the schedule requests weather at once and resets the 30-minute alarm.
        PeriodicRefreshReceiver.startPeriodicRefresh(context);

        // A new Timer runs each call, once, for this single task, which then ends the Timer's thread.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                ComponentName componentName = new ComponentName(context, WidgetProvider.class);
                remoteViews.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress, View.GONE);

                pushPartialUpdate(context, componentName, remoteViews);
                timer.cancel();

            }
        };

        // After 5000 ms the task restores the icon and hides the progress view, whether or not the
        // weather request has finished; it runs on the Timer's own thread, not the caller's.
        timer.schedule(task, 5000);

        // Push update for this widget to the home screen
        pushPartialUpdate(context, componentName, remoteViews);
    }

    public void updateWidgetViews(final Context context, int appWidgetId, WeatherSetModel weatherSetModel) {
        // A null set, a null current model or a null config each leaves the widget untouched, with
        // no error.
        if (weatherSetModel != null) {
            WeatherModel weatherModel = weatherSetModel.getWeatherModel();

            if (weatherModel != null) {
                // This is set before the config check, so a missing config still stops onUpdate
                // from loading the stored model.
                weatherLoaded = true;
                WeatherConfig weatherConfig = App.getInstance().getConfig();

                if (weatherConfig != null) {
                    ComponentName componentName = new ComponentName(context, WidgetProvider.class);
                    // What the home screen keeps starts over from the bare layout; the background,
                    // the entries and remoteViews below are all merged into it.
                    AppWidgetManager.getInstance(context).updateAppWidget(componentName, new RemoteViews(context.getPackageName(), R.layout.weather_widget));
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                    // 恢复默认
                    remoteViews.setViewVisibility(R.id.icon_weather, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.relativeLayout, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.loading_error, View.GONE);
                    // 设置城市名称、天气描述
                    remoteViews.setTextViewText(R.id.city, weatherModel.getCity());
                    remoteViews.setTextViewText(R.id.weather_des, weatherModel.getWeatherDesc());
                    // Pushes its own partial update with the saved background, which is merged
                    // into the reset layout before the views below arrive.
                    applyWidgetBackground(context);

                    // Pixel size used for the text bitmaps.
                    int widgetTextSize = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);

                    int weatherIconResId = getWeatherIconRes(weatherModel.getWeatherIconID());
                    remoteViews.setImageViewResource(R.id.icon_weather, weatherIconResId);
                    // Unit 0 uses getCurrentTemp and any other value uses the Fah getter. The cast
                    // truncates toward zero, so 23.7 shows as 23° and -2.6 as -2°. Locale.ENGLISH
                    // keeps Western digits whatever the device locale.
                    if (weatherConfig.getTemperatureUnit() == 0) {
                        remoteViews.setImageViewBitmap(R.id.temp, BitmapUtils.createTextBitmap(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTemp()), ColorUtils.getTypeface(), widgetTextSize, Color.WHITE));
                    } else {
                        remoteViews.setImageViewBitmap(R.id.temp, BitmapUtils.createTextBitmap(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTempFah()), ColorUtils.getTypeface(), widgetTextSize, Color.WHITE));
                    }

                    // Pushes the corner and board targets as separate partial updates, and adds
                    // the skin and refresh targets to remoteViews.
                    bindClickListeners(context, remoteViews);

                    WeatherDailyModel weatherDailyModel = weatherSetModel.getDailyModel();
                    if (weatherDailyModel != null && weatherDailyModel.getWeathers() != null) {
                        List<WeatherDailyModel.WeatherDailyInfo> weatherDailyInfoList;
                        // subList is a view of the first five entries, so at most five are used:
                        // index 0 fills today's range and indexes 1 to 4 become rows. With seven
                        // entries, entries 5 and 6 are dropped.
                        if (weatherDailyModel.getWeathers().size() > 5) {
                            weatherDailyInfoList = weatherDailyModel.getWeathers().subList(0, 5);
                        } else {
                            weatherDailyInfoList = weatherDailyModel.getWeathers();
                        }
                        // Clears the container first so rows are not appended to children it
                        // already holds.
                        remoteViews.removeAllViews(R.id.linearLayout);
                        for (int i = 0; i < weatherDailyInfoList.size(); i++) {
                            WeatherDailyModel.WeatherDailyInfo weatherDailyInfo = weatherDailyInfoList.get(i);
                            // An empty list sets no range and adds no rows.
                            if (i == 0) {
                                // 天气主界面
                                // 设置当天 最高温度/最低温度
                                if (weatherConfig.getTemperatureUnit() == 0) {
                                    remoteViews.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int) weatherDailyInfo.getTempMax(), (int) weatherDailyInfo.getTempMin()));
                                } else {
                                    remoteViews.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int) weatherDailyInfo.getTempMaxFah(), (int) weatherDailyInfo.getTempMinFah()));
                                }
                            } else {
                                RemoteViews childRemoteViews = new RemoteViews(context.getPackageName(), R.layout.item);
                                // 设置后几天 日期、天气图标、最高温度/最低温度
                                if (weatherConfig.getTemperatureUnit() == 0) {
                                    childRemoteViews.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) weatherDailyInfo.getTempMax(), (int) weatherDailyInfo.getTempMin()));
                                } else {
                                    childRemoteViews.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) weatherDailyInfo.getTempMaxFah(), (int) weatherDailyInfo.getTempMinFah()));
                                }

                                childRemoteViews.setTextViewText(R.id.item_week, DateUtils.getWeekDay(weatherDailyInfo.getDt()));
                                childRemoteViews.setImageViewResource(R.id.item_weather, getWeatherIconRes(weatherDailyInfo.getWeatherIconID()));
                                remoteViews.addView(R.id.linearLayout, childRemoteViews);
                            }
                        }
                    }

                    // Push update for this widget to the home screen
                    pushPartialUpdate(context, componentName, remoteViews);
                }
            }
        }
    }

    public int getWeatherIconRes(int iconId) {
        // Ids not listed below, including 0 and negatives, fall back to the clear icon. Several
        // ids share an icon: 6 and 7, 8 and 9, 11 to 14 with 19, and 15 with 17 and 18.
        int resId = R.mipmap.clear;
        switch (iconId) {
            case 1:
                resId = R.mipmap.nt_clear;
                break;
            case 2:
                resId = R.mipmap.fewclouds;
                break;
            case 3:
                resId = R.mipmap.nt_fewclouds;
                break;
            case 4:
                resId = R.mipmap.scatteredclouds;
                break;
            case 5:
                resId = R.mipmap.nt_scatteredclouds;
                break;
            case 6:
                resId = R.mipmap.brokenclouds;
                break;
            case 7:
                resId = R.mipmap.brokenclouds;
                break;
            case 8:
                resId = R.mipmap.fog;
                break;
            case 9:
                resId = R.mipmap.fog;
                break;
            case 10:
                resId = R.mipmap.hazy;
                break;
            case 11:
                resId = R.mipmap.rain;
                break;
            case 12:
                resId = R.mipmap.rain;
                break;
            case 13:
                resId = R.mipmap.rain;
                break;
            case 14:
                resId = R.mipmap.rain;
                break;
            case 15:
                resId = R.mipmap.snow;
                break;
            case 16:
                resId = R.mipmap.tstorms;
                break;
            case 17:
                resId = R.mipmap.snow;
                break;
            case 18:
                resId = R.mipmap.snow;
                break;
            case 19:
                resId = R.mipmap.rain;
                break;
        }
        return resId;
    }

    /**
     * Launch the main Weather app on the user's device
     *
     * @param context Context used to start the activity
     */
    public void launchMainApp(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            // This returns null when the package isn't installed or has no launcher activity; the
            // next call then throws, and the exception is caught and printed. NEW_TASK is needed
            // when the context is not an Activity.
            Intent i = manager.getLaunchIntentForPackage(NetworkUtils.MAIN_APP_PACKAGE);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定天气logo入口
     */
    public void bindLogoClick(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // bindLogoClick and bindSettingsClick both set iv_setting, so whichever runs last decides
        // its icon and target.
        remoteViews.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo);

        try {
            // Every PendingIntent here uses request code 0; they stay distinct because their
            // actions differ, and FLAG_UPDATE_CURRENT reuses an existing one with the same action.
            PendingIntent pendingIntentWidget = PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction(WidgetActions.ACTION_CLICK_WIDGET), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.iv_setting, pendingIntentWidget);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        // Each bind method pushes its own partial update at once rather than writing into a
        // caller's RemoteViews.
        pushPartialUpdate(context, componentName, remoteViews);
    }

    /**
     * 绑定天气主app入口
     */
    public void bindSettingsClick(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        remoteViews.setImageViewResource(R.id.iv_setting, R.mipmap.icon_settings);
        PendingIntent pendingIntentSetting = PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction(WidgetActions.ACTION_CLICK_SETTING), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_setting, pendingIntentSetting);

        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        pushPartialUpdate(context, componentName, remoteViews);
    }

    /**
     * 绑定天气内容board的入口
     */
    public void bindContentClick(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        try {
            PendingIntent pendingIntentRoot = PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction(WidgetActions.ACTION_CLICK_WIDGET), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.relativeLayout, pendingIntentRoot);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        pushPartialUpdate(context, componentName, remoteViews);
    }

    /**
     * 绑定widget进入主天气的入口
     */
    public void bindWidgetClick(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        PendingIntent pendingIntentWidget = PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction(WidgetActions.ACTION_CLICK_WIDGET), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.relativeLayout, pendingIntentWidget);

        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        pushPartialUpdate(context, componentName, remoteViews);
    }

    /**
     * 绑定界面点击事件
     */
    private void bindClickListeners(Context context, RemoteViews remoteViews) {
        // The install check picks one pair: without the main package, logo plus content; with it,
        // settings plus widget.
        if (!NetworkUtils.isMainAppInstalled(context)) {
            bindLogoClick(context);
        } else {
            bindSettingsClick(context);
        }
        if (!NetworkUtils.isMainAppInstalled(context)) {
            bindContentClick(context);
        } else {
            bindWidgetClick(context);
        }
        // Register an onClickListener
        Intent intentSkin = new Intent(context, WeatherClientService.class);
        intentSkin.setAction(ACTION_CLICK_SKIN);
        PendingIntent pendingIntentSkin = PendingIntent.getService(context, 0, intentSkin, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_skin, pendingIntentSkin);

        // Register an onClickListener
        Intent intentRefresh = new Intent(context, WeatherClientService.class);
        intentRefresh.setAction(ACTION_CLICK_REFRESH);
        PendingIntent pendingIntentRefresh = PendingIntent.getService(context, 0, intentRefresh, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh, pendingIntentRefresh);
    }
}
