/*
 * Formats a time in Unix seconds as a short weekday name, using the device's locale and time zone.
 */
package com.brinedor.weather.widget.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * The short weekday name ("Mon") of a time given in Unix seconds, in the device's zone.
     */
    public static String getWeekDay(long dt) {
        // The seconds are multiplied by 1000 to get the milliseconds that Date takes; a new format
        // is made on each call, so no formatter is shared between threads.
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date(dt * 1000L));
    }
}
