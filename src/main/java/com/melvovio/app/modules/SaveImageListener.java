/*
 * Stores a loaded gallery bitmap in the device's media store image collection, with no title or
 * description given.
 */
package com.melvovio.app.modules;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.melvovio.app.utils.ImageUtils;

class SaveImageListener implements ImageUtils.ImageLoader.LoadBitmapListener{
    final Gallery gallery;

    SaveImageListener(Gallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        MediaStore.Images.Media.insertImage(gallery.getContentResolver(), bitmap, null, null);
    }
}
