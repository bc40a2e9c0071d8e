/*
 * Loads remote or local images into bitmaps for ImageViews and listeners, backed by a hash-named
 * file cache on disk and a recently-used memory cache. displayImage normalizes the URL, records it
 * as the view's current request, and either shows a memory hit or queues a PhotosLoader on a
 * five-thread pool. That loader decodes via loadBitmap, caches the result and posts a
 * BitmapDisplayer to the view's activity. loadBitmap prefers the disk copy, downloads otherwise,
 * and sizes the decode with calculateInSampleSize.
 */
package com.melvovio.app.utils.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.melvovio.app.utils.AppConstants.Dev;
import com.melvovio.app.utils.UrlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    MemoryCache memoryCache = new MemoryCache();

    /**
     * Latest URL requested per view; a new request overwrites the entry, which lets pending loads
     * detect they are stale. Weak keys let dropped views be collected.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    ExecutorService executor;
    DiskCache diskCache;
    Context context;

    public ImageLoader(Context context) {
        this.context = context;
        diskCache = new DiskCache(context);
        executor = Executors.newFixedThreadPool(5);
    }
    
    /**
     * Blocks on disk and network I/O. Returns null for a null or empty URL, a file the server does
     * not have, or any other failure.
     */
    final Bitmap loadBitmap(String url, int reqWidth, int reqHeight) {
        if (url == null || url.length() == 0)
            return null;

        File file;
        // Paths under external storage are used as the file itself; anything else is made absolute
        // with the upload base URL and mapped to its cache file.
        if (url.contains(Environment.getExternalStorageDirectory().toString())) {
            file = new File(url);
        } else {
            if (!url.startsWith("http")) {
                url = UrlUtil.getUploadUrl(context) + url;
            }
            file = diskCache.getFile(url);
        }

        Bitmap bitmap = null;
        if (file.exists())
            bitmap = decodeFile(file, reqWidth, reqHeight);

        if (bitmap != null) {
            return bitmap;
        }

        try {
            // Example: base + "a/my pic.jpg?themeid=4" becomes base + "a/my%20pic.jpg": the query
            // is dropped and, for upload URLs, the last segment is encoded with + turned into %20.
            // The cache file was picked earlier, so the query still keys it.
            url = url.split("\\?themeid")[0];
            int pos = url.lastIndexOf('/') + 1;
            String t = url.substring(pos);
            
            if(url.contains(UrlUtil.getUploadUrl(context))) {
                t = URLEncoder.encode(t, "UTF-8").replace("+","%20");
            }
            
            url = url.subSequence(0, pos) + t;

            if(url.contains(".cloudfront.net/") && url.startsWith("http://")) {
                url = url.replaceFirst("http://", "https://");
            }

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
           
            download(conn, file);

            return decodeFile(file, reqWidth, reqHeight);
        } catch (FileNotFoundException e) {
            Log.v("FRD_FIL", "Image file not found: " + url);
            return null;
        } catch (Throwable th) {
            th.printStackTrace();
            if (th instanceof OutOfMemoryError)
                memoryCache.clear();
            return null;
        }
    }

    private void queuePhoto(String url, ImageView imageView, int width, int height) {
        PhotoToLoad p = new PhotoToLoad(url, imageView, width, height);
        executor.submit(new PhotosLoader(p));
    }

    /**
     * Rotates by the EXIF orientation of the url's cache file: 3, 6 and 8 give 180, 90 and 270
     * degrees; any other value or any error returns b unchanged.
     */
    private Bitmap rotateBitmap(Bitmap b, String url) {
        try {
            Dev.logWithTag("URL", url);
            ExifInterface exif = new ExifInterface(getFilePath(url));
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

            Matrix matrix = new Matrix();

            if (orientation == 3) {
                matrix.postRotate(180f);
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            } else if (orientation == 6) {
                matrix.postRotate(90);
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            } else if (orientation == 8) {
                matrix.postRotate(270);
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            }
        } catch (Exception e) {
        }
        return b;
    }
    
    /**
     * Makes sure a decodable copy of url sits in the disk cache, keeping no bitmap: a cached file
     * whose test load returns null is deleted, then a missing file is downloaded. The URL is
     * fetched as given, without loadBitmap's rewrite, and errors are swallowed.
     */
    public void preload(String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        
        if (!url.startsWith("http")) {
            url = UrlUtil.getUploadUrl(context) + url;
        }
        
        File file = diskCache.getFile(url);
        if(file.exists()){
            // The 1x1 request is below decodeFile's 400 threshold, so the size used is the image's
            // own, capped at 3379 per side.
            Bitmap bitmap = loadBitmap(url, 1, 1);
            if(bitmap == null){
                file.delete();
            }else{
                bitmap.recycle();
            }
        }

        if(!file.exists()){
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
               
                download(conn, file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Bitmap getBitmap(String url) {
        return loadBitmap(url, 0, 0);
    }

    public Drawable getDrawable(String url) {
        if(url == null) {
            return null;
        }
        
        return new BitmapDrawable(getBitmap(url));
    }

    /**
     * Only computes the cache path for url as given: nothing is prefixed or downloaded, so the
     * file may not exist yet.
     */
    public String getFilePath(String url) {
        return diskCache.getFile(url).getPath();
    }

    public void add(String url) {
        preload(url);
    }

    public void load(String url, ImageView imageView) {
        displayImage(url, imageView);
    }

    /**
     * Takes height before width and swaps them when forwarding; the same order holds for the
     * loadImage, display and loadAsync overloads below.
     */
    public void load(String url, ImageView imageView, int height, int width) {
        displayImage(url, imageView, width, height);
    }

    public void loadImage(String url, ImageView imageView) {
        displayImage(url, imageView);
    }

    public void loadImage(String url, ImageView imageView, int height, int width) {
        displayImage(url, imageView, width, height);
    }

    public void display(String url, ImageView imageView, int height, int width) {
        displayImage(url, imageView, width, height);
    }

    public void load(String url, LoadBitmapListener listener, Activity activity) {
        loadBitmapAsync(url, listener, activity);
    }

    public void loadAsync(String url, LoadBitmapListener listener, int height, int width, Activity activity) {
        loadBitmapAsync(url, listener, width, height, activity);
    }

    public void loadBitmap(String url, LoadBitmapListener listener, int width, int height, Activity activity) {
        loadBitmapAsync(url, listener, width, height, activity);
    }

    public String getPath(String url) {
        return getFilePath(url);
    }

    public String getCachedFilePath(String url) {
        return getFilePath(url);
    }

    public String getLocalPath(String url) {
        return getFilePath(url);
    }
    
    public void displayImage(String url, ImageView imageView) {
        displayImage(url, imageView, 0, 0);
    }
    
    /**
     * Call on the UI thread: a memory-cache hit is set on the view right here, while a miss is
     * loaded on the pool.
     */
    public void displayImage(String url, ImageView imageView, int width, int height) {
        if (url == null)
            return;

        // Relative URLs get the upload base URL, so the same key is used here, by the loader and
        // by the memory cache.
        if (!url.startsWith("http") && !url.contains(Environment.getExternalStorageDirectory().toString())) {
            url = UrlUtil.getUploadUrl(context) + url;
        }

        // Recorded before the lookup, so a load still running for this view's earlier URL sees it
        // has been replaced.
        imageViews.put(imageView, url);

        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            try {
                // The memory cache holds unrotated bitmaps, so the EXIF rotation is applied again
                // on each display.
                bitmap = rotateBitmap(bitmap, url);
                imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                // Ignore
            }
        } else {
            queuePhoto(url, imageView, width, height);
        }
    }
    
    public void loadBitmapAsync(String url, LoadBitmapListener listener, Activity activity) {
        new Thread(new AsyncBitmapLoader(this, url, activity, listener)).start();
    }

    public void loadBitmapAsync(String url, LoadBitmapListener listener, int width, int height, Activity activity) {
        new Thread(new AsyncSizedBitmapLoader(this, url, width, height, activity, listener)).start();
    }

    /**
     * Decodes twice: bounds only, to choose a power-of-two inSampleSize, then pixels in RGB_565.
     * The target size counts only when both sides exceed 400; otherwise the image's own size is
     * passed, leaving just the 3379-pixel cap.
     */
    private Bitmap decodeFile(File file, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            o.inJustDecodeBounds = true;
            FileInputStream boundsFis = new FileInputStream(file);
            try {
                BitmapFactory.decodeStream(boundsFis, null, o);
            } finally {
                boundsFis.close();
            }

            if (reqWidth > 400 && reqHeight > 400) {
                // Note the argument order: reqHeight becomes padHeight and reqWidth padWidth, with
                // zero targets. Example: reqWidth 500 and reqHeight 600 on a 2000-wide, 1500-tall
                // image give 4, decoding to 500x375.
                o.inSampleSize = calculateInSampleSize(o, 0, 0, reqHeight, reqWidth);
            } else {
                o.inSampleSize = calculateInSampleSize(o, o.outWidth, o.outHeight);
            }
            
            o.inJustDecodeBounds = false;

            FileInputStream fis = new FileInputStream(file);
            Bitmap b = BitmapFactory.decodeStream(fis, null, o);
            fis.close();
            
            return b;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes the connection's answer to the file, then closes both streams and the connection. */
    private static void download(HttpURLConnection conn, File file) throws IOException {
        try {
            InputStream is = conn.getInputStream();
            try {
                OutputStream os = new FileOutputStream(file);
                try {
                    StreamUtils.copy(is, os);
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        return calculateInSampleSize(options, reqWidth, reqHeight, 0, 0);
    }
    
    /**
     * Returns a power of two s; the decode keeps one pixel in s per axis. It doubles while both
     * halves exceed positive targets or either side tops its pad, with pads of 0 or over 3379
     * meaning 3379.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, int padHeight, int padWidth) {
        
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if(padWidth == 0 || padWidth >= 3379) padWidth = 3379;
        if(padHeight == 0 || padHeight >= 3379) padHeight = 3379;

        // padWidth bounds the height and padHeight bounds the width
        if (height < padWidth && width < padHeight && height > reqHeight && width > reqWidth)
            return 1;

        // halfX / s * 2 is the side after sampling by s, rounded down to even. Example with
        // default pads: 8000 wide and 6000 tall gives 2, then 4, stopping at 2000x1500.
        int halfHeight = height / 2;
        int halfWidth = width / 2;

        if(reqWidth > 0 && reqHeight > 0){
        	// When called with the image's own size, as decodeFile does, the first clause cannot
        	// hold, since half a side never exceeds the whole.
        	while ((halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth)
        			|| halfHeight / inSampleSize * 2 > padWidth || halfWidth / inSampleSize * 2 > padHeight) {
        		inSampleSize *= 2;
        	}
        }else{
        	while (halfHeight / inSampleSize * 2 > padWidth || halfWidth / inSampleSize * 2 > padHeight ) {
        		inSampleSize *= 2;
        	}
        }

        return inSampleSize;
    }

    /**
     * True once the view has been given another URL or has lost its entry; checked before and
     * after the slow load and again on the UI thread.
     */
    boolean isImageViewReused(PhotoToLoad photoToLoad) {
        String tag = imageViews.get(photoToLoad.view);
        return tag == null || !tag.equals(photoToLoad.url);
    }

    /**
     * Runs on the UI thread; rechecks reuse because the view may have been rebound while this
     * waited in the queue. A null bitmap leaves the view unchanged.
     */
    class BitmapDisplayer implements Runnable {

        Bitmap bitmap;
        PhotoToLoad photoToLoad;

        public BitmapDisplayer(Bitmap b, PhotoToLoad p) {
            bitmap = b;
            photoToLoad = p;
        }

        @Override
        public void run() {
            if (isImageViewReused(photoToLoad))
                return;
            if (bitmap != null) {
                Bitmap b = rotateBitmap(bitmap, photoToLoad.url);
                photoToLoad.view.setImageBitmap(b);
            }
        }
    }
    
    class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;

        PhotosLoader(PhotoToLoad photoToLoad) {
            this.photoToLoad = photoToLoad;
        }

        @Override
        public void run() {
            try {
                if (isImageViewReused(photoToLoad))
                    return;

                // Null results are cached too; MemoryCache.get reports them as misses, so a later
                // display tries again.
                Bitmap bmp = loadBitmap(photoToLoad.url, photoToLoad.width, photoToLoad.height);
                // Keyed by URL alone, so a bitmap decoded for one size serves any later size of
                // the same URL.
                memoryCache.put(photoToLoad.url, bmp);

                if (isImageViewReused(photoToLoad))
                    return;

                BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
                Activity a = (Activity) photoToLoad.view.getContext();
                
                a.runOnUiThread(bd);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    private class PhotoToLoad {
        public String url;
        public ImageView view;
        int width, height;

        public PhotoToLoad(String u, ImageView i, int width, int height) {
            url = u;
            view = i;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Each call builds a fresh ImageLoader with its own pool and caches and preloads url on an
     * AsyncTask; onFinished then runs on the UI thread without telling whether the file arrived.
     */
    public static void downloadImage(Context context, String url, DownloadCallback downloadCallback) {
        new DownloadImageTask(context, url, downloadCallback).execute();
    }

    private static class DownloadImageTask extends AsyncTask<Void, Void, Void> {

        private DownloadCallback callback;
        private ImageLoader loader;
        private String url;

        public DownloadImageTask(Context context, String url, DownloadCallback callback) {
            this.callback = callback;
            loader = new ImageLoader(context);
            this.url = url;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (callback != null) {
                callback.onFinished();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            loader.preload(url);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    public interface LoadBitmapListener {
        public void onBitmapLoaded(Bitmap bitmap);
    }
}
