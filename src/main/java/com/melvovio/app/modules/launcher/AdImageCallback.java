package com.melvovio.app.modules.launcher;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melvovio.app.utils.image.ImageLoader;

/**
 * Shows the ad's image once it is loaded.
 */
class AdImageCallback implements ImageLoader.LoadBitmapListener {
    final AdCarouselFragment fragment;
    final ImageView image;

    AdImageCallback(AdCarouselFragment fragment, ImageView image) {
        this.fragment = fragment;
        this.image = image;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        }
    }
}
