package com.melvovio.app.modules;

import android.widget.ImageView;

/**
 * Loads a page's image once the page is laid out: a local file (extra "local") is decoded to the
 * icon's width, an url goes through the image loader; GalleryIconBitmapListener shows it.
 */
class GalleryIconRunnable implements Runnable {
    final Gallery.GalleryAdapter adapter;
    final android.view.View view;
    final int index;

    GalleryIconRunnable(Gallery.GalleryAdapter adapter, android.view.View cell, int index) {
        this.adapter = adapter;
        this.view = cell;
        this.index = index;
    }

    @Override
    public void run() {
        Gallery gallery = (Gallery) view.getContext();
        GalleryIconBitmapListener listener = new GalleryIconBitmapListener(this);
        if (gallery.getIntent().getBooleanExtra("local", false)) {
            ImageView icon = (ImageView) view.findViewById(com.melvovio.questsoftwareevents300001293.R.id.icon);
            listener.onBitmapLoaded(adapter.decodeSampledBitmap(gallery.urls[index], icon.getWidth()));
        } else {
            adapter.imageLoader.load(gallery.urls[index], listener, gallery);
        }
    }
}
