/*
 * Stand-in for the maker's analytics library (not served by any registry): keeps the ids that
 * analytics reports under, in the app's private preferences.
 */
package com.brinedor.analysist;

import android.content.Context;

public class AnalysistSP {

    public static void setUserDefaultStringForUUID(Context context, String key, String value) {
        context.getSharedPreferences("analysist", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
