package com.melvovio.app.utils;

import android.app.Activity;
import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * The bitmap scaled to the screen's width, keeping its proportions.
     */
    public static Bitmap processBitmap(Activity activity, Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0) {
            return bitmap;
        }
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
