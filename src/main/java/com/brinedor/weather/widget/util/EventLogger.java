/*
 * Writes each event as an info line under the tag EventLogger, which the tests read back.
 */
package com.brinedor.weather.widget.util;

import android.util.Log;

/**
 * Records a named user or widget event in the log.
 */
public class EventLogger {

    private static final String TAG = "EventLogger";

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }
}
