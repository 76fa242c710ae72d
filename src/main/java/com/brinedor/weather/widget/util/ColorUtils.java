/*
 * Supplies the light sans-serif typeface, looked up by family name, that the widget uses for its
 * large temperature.
 */
package com.brinedor.weather.widget.util;

import android.graphics.Typeface;

public class ColorUtils {

    /**
     * The typeface of the widget's large temperature.
     */
    public static Typeface getTypeface() {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}
