/*
 * Runs on the UI thread after an AsyncBitmapLoader finishes, handing its bitmap, which may be
 * null, to the task's listener when one is set.
 */
package com.melvovio.app.utils.image;

import android.graphics.Bitmap;

class BitmapNotifier implements Runnable {

    final Bitmap bitmap;
    final AsyncBitmapLoader task;

    BitmapNotifier(AsyncBitmapLoader task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (task.listener != null) {
            task.listener.onBitmapLoaded(bitmap);
        }
    }
}
