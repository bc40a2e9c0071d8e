package com.melvovio.app.modules;

import android.view.View;

/**
 * A page's share button: the share actions then act on that page's image; offers them.
 */
class ShareButtonClickListener implements View.OnClickListener {
    final Gallery.GalleryAdapter adapter;
    final int position;

    ShareButtonClickListener(Gallery.GalleryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Gallery gallery = (Gallery) v.getContext();
        gallery.index = position;
        gallery.showShareOptions();
    }
}
