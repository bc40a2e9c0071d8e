package com.melvovio.app.modules.facebookshare;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.app.utils.localization.Localization;

/**
 * Fills one thumbnail cell once its bitmap arrives. The image view gets the bitmap and a
 * translated accessibility label, and the cell's spinner is hidden.
 */
class ThumbImageLoadListener implements ImageLoader.LoadBitmapListener {
    final FacebookShareFragment.ThumbsAdapter adapter;
    final ImageView imageView;
    final ProgressBar progressBar;

    ThumbImageLoadListener(final FacebookShareFragment.ThumbsAdapter adapter, final ImageView imageView, final ProgressBar progressBar) {
        this.adapter = adapter;
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        imageView.setContentDescription(Localization.translate("general_label_image"));
        // GONE rather than INVISIBLE takes the spinner out of layout, so it no longer occupies
        // space over or beside the image.
        progressBar.setVisibility(View.GONE);
    }

}
