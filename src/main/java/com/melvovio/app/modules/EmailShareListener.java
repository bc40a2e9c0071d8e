package com.melvovio.app.modules;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ImageUtils;
import com.melvovio.app.utils.localization.Localization;

import java.io.File;

/**
 * Mails the loaded image: its cached file takes the name of the url's last segment while the mail
 * app has it; Gallery.onActivityResult (request 454) gives the cache its file back.
 */
class EmailShareListener implements ImageUtils.ImageLoader.LoadBitmapListener {
    final Gallery gallery;

    EmailShareListener(Gallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        String url = gallery.urls[gallery.index];
        File file = new File(new ImageUtils.ImageLoader(gallery).getLocalPath(url));
        File renamed = new File(file.getParentFile(), url.substring(url.lastIndexOf('/') + 1));
        file.renameTo(renamed);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, EventManager.getInstance().getEventName(gallery.getApplicationContext()));
        Uri attachment = FileProvider.getUriForFile(gallery, gallery.getPackageName() + ".fileprovider", renamed);
        intent.putExtra(Intent.EXTRA_STREAM, attachment);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        gallery.startActivityForResult(Intent.createChooser(intent, Localization.translate("general_label_email")), 454);
    }
}
