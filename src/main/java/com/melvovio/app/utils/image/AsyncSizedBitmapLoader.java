/*
 * Runnable that loads a bitmap through ImageLoader.loadBitmap with the stored width and height,
 * blocking on disk or network I/O on its own thread. The result, possibly null, goes to the
 * listener through a SizedBitmapNotifier on the activity's UI thread; with a null activity nothing
 * is delivered.
 */
package com.melvovio.app.utils.image;

import android.app.Activity;
import android.graphics.Bitmap;

class AsyncSizedBitmapLoader implements Runnable {

    final String url;
    final ImageLoader manager;
    final Activity activity;
    final ImageLoader.LoadBitmapListener listener;
    final int width;
    final int height;

    AsyncSizedBitmapLoader(ImageLoader manager, String url, int width, int height, Activity activity, ImageLoader.LoadBitmapListener listener) {
        this.manager = manager;
        this.url = url;
        this.width = width;
        this.height = height;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        Bitmap bitmap = manager.loadBitmap(url, width, height);
        
        if(this.activity != null) {
            this.activity.runOnUiThread(new SizedBitmapNotifier(this, bitmap));
        }
    }
}
