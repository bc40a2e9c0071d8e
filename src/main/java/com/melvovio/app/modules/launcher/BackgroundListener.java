package com.melvovio.app.modules.launcher;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.melvovio.app.utils.image.ImageLoader;

/**
 * Puts the themed launcher background image behind the module list once it is loaded.
 */
class BackgroundListener implements ImageLoader.LoadBitmapListener {
    final LauncherListFragment fragment;

    BackgroundListener(LauncherListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        View view = fragment.getView();
        if (bitmap != null && view != null) {
            view.setBackground(new BitmapDrawable(fragment.getResources(), bitmap));
        }
    }
}
