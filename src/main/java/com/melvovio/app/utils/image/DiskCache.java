/*
 * Maps each URL to a file named after the URL's hash code in an images folder under the app's
 * files directory, creating the folder when it is missing.
 */
package com.melvovio.app.utils.image;

import android.content.Context;

import java.io.File;

public class DiskCache {

    private File cacheDir;

    public DiskCache(Context context) {
        if (context == null)
            return;

        cacheDir = new File(context.getFilesDir() + "/images");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File getFile(String url) {
        String filename = String.valueOf(url.hashCode());
        return new File(cacheDir, filename);
    }
}
