/*
 * Stand-in for the maker's analytics library (not served by any registry): the device's id, or
 * the installation id where the device has none.
 */
package com.brinedor.analysist.getuuid;

import android.content.Context;
import android.provider.Settings;

public class UniversalID {

    public static String getUniversalID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : Installation.id(context);
    }
}
