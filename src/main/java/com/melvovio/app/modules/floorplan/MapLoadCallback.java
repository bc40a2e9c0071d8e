package com.melvovio.app.modules.floorplan;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.app.views.imageviewtouch.graphics.BitmapWrapperDrawable;

/**
 * Shows a map image loaded again (on return, or for another zoom level) in place of the current
 * one, at the current one's size, so the markers and the route keep their places; then matrix
 * changes move the markers again.
 */
class MapLoadCallback implements ImageLoader.LoadBitmapListener {

    final FloorplanFragment fragment;

    MapLoadCallback(FloorplanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        fragment.reloadPending = false;
        if (bitmap == null || fragment.imageView == null) {
            return;
        }
        Drawable current = fragment.imageView.getDrawable();
        if (current != null && current.getIntrinsicWidth() > 0 && current.getIntrinsicHeight() > 0
                && (current.getIntrinsicWidth() != bitmap.getWidth() || current.getIntrinsicHeight() != bitmap.getHeight())) {
            bitmap = Bitmap.createScaledBitmap(bitmap, current.getIntrinsicWidth(), current.getIntrinsicHeight(), true);
        }
        fragment.imageView.setImageDrawable(new BitmapWrapperDrawable(bitmap));
    }
}
