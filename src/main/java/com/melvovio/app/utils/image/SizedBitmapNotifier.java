package com.melvovio.app.utils.image;

import android.graphics.Bitmap;

/**
 * Runs on the UI thread after an AsyncSizedBitmapLoader finishes, passing its bitmap, which may be
 * null, to the task's listener when one is set.
 */
class SizedBitmapNotifier implements Runnable {

    final Bitmap bitmap;
    final AsyncSizedBitmapLoader task;

    SizedBitmapNotifier(AsyncSizedBitmapLoader task, Bitmap bitmap) {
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
