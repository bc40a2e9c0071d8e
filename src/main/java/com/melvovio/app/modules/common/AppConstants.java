package com.melvovio.app.modules.common;

import android.content.Context;

import com.melvovio.app.utils.DeviceUtils;

/**
 * The app's constants, set up from a context: "loaded" tells a tablet, which gets the wide
 * layouts and the tablet images.
 */
public class AppConstants extends com.melvovio.app.utils.AppConstants {

    public static void initializeContext(Context context) {
        loaded = DeviceUtils.isTablet(context);
    }

    public static void refresh(Context context) {
        initializeContext(context);
    }
}
