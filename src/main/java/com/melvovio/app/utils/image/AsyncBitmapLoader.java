/*
 * Runnable that loads a full-size bitmap through ImageLoader.getBitmap on whatever thread runs it,
 * blocking there on disk or network I/O. The result, possibly null, is then posted as a
 * BitmapNotifier to the given activity's UI thread; with no activity nothing is delivered.
 */
package com.melvovio.app.utils.image;

import android.app.Activity;
import android.graphics.Bitmap;

class AsyncBitmapLoader implements Runnable {

    final String url;
    final ImageLoader manager;
    final Activity activity;
    final ImageLoader.LoadBitmapListener listener;

    AsyncBitmapLoader(ImageLoader manager, String url, Activity activity, ImageLoader.LoadBitmapListener listener) {
        this.manager = manager;
        this.url = url;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        Bitmap bitmap = manager.getBitmap(url);
        
        if(this.activity != null) {
            this.activity.runOnUiThread(new BitmapNotifier(this, bitmap));
        }
    }
}
