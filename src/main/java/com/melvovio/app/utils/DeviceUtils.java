package com.melvovio.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.melvovio.app.TCApplication;

/**
 * Questions about the device: connection, permissions, screen size.
 */
public class DeviceUtils {

    /**
     * True when a network connection is up (or being set up).
     */
    public static boolean isOnline(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isOnline() {
        return isOnline(TCApplication.getAppContext());
    }

    public static boolean isNetworkAvailable(Context context) {
        return isOnline(context);
    }

    public static boolean isNetworkAvailable() {
        return isOnline();
    }

    public static boolean isConnected(Context context) {
        return isOnline(context);
    }

    public static boolean hasConnection() {
        return isOnline();
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isMissing(View view) {
        return view == null;
    }

    public static boolean shouldInflate(View view) {
        return view == null;
    }

    /**
     * Only the app's own screens are tracked, not those of libraries.
     */
    public static boolean isTrackable(Class<?> screen) {
        return screen != null && screen.getName().startsWith("com.melvovio.app.");
    }

    /**
     * permission is the short name, e.g. "CAMERA".
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, "android.permission." + permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
