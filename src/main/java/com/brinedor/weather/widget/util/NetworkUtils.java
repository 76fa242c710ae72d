/*
 * Asks the system about the device: whether the main weather app's package is installed and
 * whether a network is connected; it also opens a url in another app.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class NetworkUtils {

    public static final String MAIN_APP_PACKAGE = "com.brinedor.temperature.weather";

    /**
     * The package lookup throws NameNotFoundException for a package that is not installed, and
     * that is the false case.
     */
    public static boolean isMainAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(MAIN_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity manager or no active network the answer is false, not an exception.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens the url (a store page) in whichever app handles it, from any context.
     */
    public static void openUrl(Context context, String url) {
        // If no app can handle the url, the exception is printed and nothing opens; the caller is
        // not told.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets a service or application context start the activity, which the
            // adapter's taps rely on.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
