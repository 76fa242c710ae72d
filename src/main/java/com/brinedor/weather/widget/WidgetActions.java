/*
 * Collects the intent action strings passed between the widget's parts, each built as the
 * application ID followed by an action suffix. The fragments here broadcast ACTION_CLICK_SKIN
 * after a background choice. Senders and receivers must use these exact strings, so editing one
 * changes which broadcasts reach which component.
 */
package com.brinedor.weather.widget;

public class WidgetActions {

    private static final String PACKAGE_NAME = "com.weather.widget.widgetsclockandweather";

    public static final String ACTION_UPDATE_WEATHER = "com.weather.widget.widgetsclockandweather.ACTION_UPDATE_WEATHER";
    public static final String ACTION_CLICK_REFRESH = "com.weather.widget.widgetsclockandweather.CLICK_REFRESH";
    public static final String ACTION_CLICK_SKIN = "com.weather.widget.widgetsclockandweather.CLICK_SKIN";
    public static final String ACTION_CLICK_WIDGET = "com.weather.widget.widgetsclockandweather.CLICK_WIDGET";
    public static final String ACTION_CLICK_SETTING = "com.weather.widget.widgetsclockandweather.CLICK_SETTING";
    public static final String ACTION_INSTALLED_MAIN_APP = "com.weather.widget.widgetsclockandweather.INSTALLED_MAINAPP";
    public static final String ACTION_REMOVE_MAIN_APP = "com.weather.widget.widgetsclockandweather.REMOVE_MAINAPP";
    public static final String ACTION_UPTIME = "com.weather.widget.widgetsclockandweather.UPTIME";
    public static final String ACTION_CLOCK_WIDGET_BACKGROUND = "com.weather.widget.widgetsclockandweather.CLOCK_WIDGET_BACKGROUD";

}
