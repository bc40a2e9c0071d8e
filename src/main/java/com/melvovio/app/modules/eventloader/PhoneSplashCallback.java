package com.melvovio.app.modules.eventloader;

import android.graphics.Bitmap;

import com.melvovio.app.utils.image.ImageLoader;

/**
 * Shows the event's themed splash image (phone) once it is loaded.
 */
class PhoneSplashCallback implements ImageLoader.LoadBitmapListener {
    final LoadEventFragment fragment;

    PhoneSplashCallback(LoadEventFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        fragment.setSplashImage(bitmap, 0);
    }
}
