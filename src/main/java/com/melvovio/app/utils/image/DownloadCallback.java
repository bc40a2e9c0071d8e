/*
 * Callback run once ImageLoader.downloadImage's background preload has ended.
 */
package com.melvovio.app.utils.image;

public abstract class DownloadCallback {
    public abstract void onFinished();
}
