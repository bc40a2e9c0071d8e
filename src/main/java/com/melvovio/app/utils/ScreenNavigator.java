package com.melvovio.app.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a screen by its class; the same as Navigator.openFragment.
 */
public class ScreenNavigator {
    public static void start(Context context, Intent intent, Class<?> target, String title) {
        Navigator.openFragment(context, intent, target, title);
    }
}
