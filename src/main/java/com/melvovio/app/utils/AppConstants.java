package com.melvovio.app.utils;

import android.graphics.Color;
import android.hardware.Camera;

public class AppConstants
{
    public static boolean loaded = false;
    public static String appId = "300001293";
    /**
     * Alpha 170 of 255 makes this dark grey overlay about two-thirds opaque.
     */
    public static int overlayColor = Color.argb(170, 34, 34, 34);
    public static Camera camera;

    public static String getApiKey(){
        return    EncryptionUtils.empty
                + "lbnRy";
    }

    public static class Dev
    {
        public static boolean enabled = true;
        public static void log(final String msg)
        {
            logWithTag("LOG", msg);
        }
        /**
         * The body is empty, so Dev.log output is discarded whatever the value of enabled.
         */
        public static void logWithTag(String tag, final String msg)
        {
            // Intentionally does nothing.
        }
    }
}
