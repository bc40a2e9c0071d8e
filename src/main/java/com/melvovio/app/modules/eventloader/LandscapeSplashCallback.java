package com.melvovio.app.modules.eventloader;

import android.graphics.Bitmap;

import com.melvovio.app.utils.image.ImageLoader;

/**
 * Shows the event's themed splash image (landscape) once it is loaded.
 */
class LandscapeSplashCallback implements ImageLoader.LoadBitmapListener {
    final LoadEventFragment fragment;

    LandscapeSplashCallback(LoadEventFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        fragment.setSplashImage(bitmap, 0);
    }
}
