/*
 * Holds one fixed flag for the widget's background refreshing, which callers read through
 * isEnabled; it never changes while the app runs.
 */
package com.brinedor.weather.widget;

/**
 * The master switch of the widget's background refreshing. It is on in this build.
 */
public class WidgetSwitch {

    private static final boolean ENABLED = true;

    public static boolean isEnabled() {
        return ENABLED;
    }
}
