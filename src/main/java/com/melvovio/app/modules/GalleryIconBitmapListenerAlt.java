/*
 * Bitmap listener for a gallery page that puts the loaded bitmap into the icon view and hides the
 * spinner, looking both up in the view held by the given runnable.
 */
package com.melvovio.app.modules;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.app.utils.ImageUtils;

class GalleryIconBitmapListenerAlt implements ImageUtils.ImageLoader.LoadBitmapListener {

    final GalleryIconRunnable cell;

    GalleryIconBitmapListenerAlt(GalleryIconRunnable cell) {
        this.cell = cell;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        final ImageView icon = (ImageView) cell.view.findViewById(R.id.icon);
        final View spinner = cell.view.findViewById(R.id.spinner);
        icon.setImageBitmap(bitmap);
        spinner.setVisibility(View.GONE);
    }
}
