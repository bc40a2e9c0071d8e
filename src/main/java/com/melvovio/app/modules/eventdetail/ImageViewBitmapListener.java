/*
 * Receives the bitmap loaded for HeaderImageLoader, runs it through BitmapUtils.processBitmap with
 * the page's activity, and shows the processed bitmap in the header image view.
 */
package com.melvovio.app.modules.eventdetail;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melvovio.app.utils.BitmapUtils;
import com.melvovio.app.utils.image.ImageLoader;

class ImageViewBitmapListener implements ImageLoader.LoadBitmapListener {

    final HeaderImageLoader parent;
    final ImageView imageView;

    ImageViewBitmapListener(HeaderImageLoader parent, ImageView imageView) {
        this.parent = parent;
        this.imageView = imageView;
    }

    @Override
    public void onBitmapLoaded(Bitmap result) {
        // Stops on a failed load or when the page has no activity, which processing needs. A null
        // processed bitmap also leaves the view unchanged.
        if (result == null || parent.page.getActivity() == null) return;

        final Bitmap myBitmap = BitmapUtils.processBitmap(parent.page.getActivity(), result);
        if (myBitmap != null) {
            imageView.setImageBitmap(myBitmap);
        }
    }
}
