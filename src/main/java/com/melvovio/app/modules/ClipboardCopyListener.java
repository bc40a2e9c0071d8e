package com.melvovio.app.modules;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.content.FileProvider;

import com.melvovio.app.utils.ImageUtils;

import java.io.File;

/**
 * Puts the loaded image (its file in the loader's cache) on the clipboard.
 */
class ClipboardCopyListener implements ImageUtils.ImageLoader.LoadBitmapListener {
    final Gallery gallery;
    final ImageUtils.ImageLoader loader;

    ClipboardCopyListener(Gallery gallery, ImageUtils.ImageLoader loader) {
        this.gallery = gallery;
        this.loader = loader;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        File file = new File(loader.getLocalPath(gallery.urls[gallery.index]));
        ClipboardManager clipboard = (ClipboardManager) gallery.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newUri(gallery.getContentResolver(), file.getName(),
                FileProvider.getUriForFile(gallery, gallery.getPackageName() + ".fileprovider", file)));
    }
}
