package com.melvovio.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * This class is used to perform various image-related operations such as resizing, scaling, and loading
 * images from URIs or file paths, as well as handling image EXIF data for proper orientation.
 */

public class ImageUtil {

    public static String staticValue = "OxHbbwTT4UKpTy0zkTQeazj";
    public static String token = staticValue;
    public interface ImageCallBack {
        public void onSuccess();

        public void onError();
    }

    private static Picasso imageLoader;

    /**
     * Builds the shared Picasso instance once per process and registers it as the Picasso
     * singleton; synchronized so concurrent first calls cannot build two clients. Every loader
     * method calls this first.
     */
    private static synchronized void ensureInitialized(Context context) {
        if (imageLoader == null) {
            OkHttpClient.Builder cacheBuilder = new OkHttpClient.Builder();
            // The interceptor is added before the client is built, so it applies to every image
            // request made through this loader.
            cacheBuilder.addInterceptor(new CacheControlInterceptor());
            // The disk cache lives in the app cache directory and is given Integer.MAX_VALUE
            // bytes, so OkHttp sets no size limit of its own on it.
            cacheBuilder.cache(new Cache(context.getCacheDir(), Integer.MAX_VALUE));
            OkHttp3Downloader fetcher = new OkHttp3Downloader(cacheBuilder.build());
            // The application context is used so the singleton does not hold on to the Activity or
            // other context passed by the first caller.
            Picasso.Builder managerBuilder = new Picasso.Builder(context.getApplicationContext());
            managerBuilder.downloader(fetcher);
            imageLoader = managerBuilder.build();
            // setSingletonInstance may only be called once per process; the null check above keeps
            // this to a single call.
            Picasso.setSingletonInstance(imageLoader);
        }
    }

    /**
     * Returns true only for the 90, 180 and 270 EXIF rotations. A missing tag, a flip or mirror
     * orientation, or an unreadable file all give false.
     */
    public static boolean needsRotation(String imagePath) {
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException ioe) {
            return false;
        }

        if (orientation == ExifInterface.ORIENTATION_ROTATE_180
                || orientation == ExifInterface.ORIENTATION_ROTATE_90
                || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scale and save an image.
     *
     * @param sourceImagePath - Source file path of the image
     * @param outputImagePath - Destination file path of the image
     * @param format          - Image type (JPEG, PNG, etc.)
     * @param quality         - Image quality (e.g. 100 for highest)
     * @param requiredWidth   - Required width for the image
     * @param requiredHeight  - Required Height for the image
     * @return True if successful saved the image with the required dimensions
     */

    public static boolean scaleAndSaveImage(String sourceImagePath, String outputImagePath, Bitmap.CompressFormat format, int quality, float requiredWidth, float requiredHeight) {
        // Reads the source twice: first for bounds only, then for pixels. Scales into the required
        // box while keeping the aspect ratio, applies the EXIF rotation, then writes the result.
        // Returns false only when EXIF reading or opening the output file fails.
        Bitmap temp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        // inJustDecodeBounds = true: To avoid memory allocation
        // decodes the bitmap into the dimension (width, height) into an Bitmap.Options object
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourceImagePath, options);
        int orgHeight = options.outHeight;
        int orgWidth = options.outWidth;

        // A failed bounds decode leaves outWidth and outHeight non-positive, so the ratio below is
        // not meaningful for an unreadable source.
        float originalRatio = (float) orgWidth / (float) orgHeight;
        float requiredRatio = requiredWidth / requiredHeight;
        float newWidth = orgWidth, newHeight = orgHeight;

        // Images already inside the box keep their original size; they are never upscaled.
        if ((float) orgHeight > requiredHeight || orgWidth > requiredWidth) {
            // Fits the limiting side. Example: 4000x3000 into 1000x1000 gives ratio 1.33 > 1, so
            // the width is capped at 1000 and the height becomes 3000*1000/4000 = 750.
            if (originalRatio < requiredRatio) {
                // The original image is portrait
                newWidth = (int) ((float) orgWidth * (requiredHeight / (float) orgHeight));
                newHeight = (int) requiredHeight;
            } else if (originalRatio > requiredRatio) {
                // The original image is landscape
                newHeight = (int) ((float) orgHeight * (requiredWidth / (float) orgWidth));
                newWidth = (int) requiredWidth;
            } else {
                // The original image with and height is in required aspect ratio
                newHeight = (int) requiredHeight;
                newWidth = (int) requiredWidth;
            }
        }

        // calculate sample size value
        options.inSampleSize = calculateInSampleSize(options, (int) newWidth, (int) newHeight);
        // Must be reset to false, or the second decode would again return only bounds and no
        // bitmap.
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        //try to create the bitmap
        try {
            // On OutOfMemoryError temp stays null and the drawBitmap call below throws.
            temp = BitmapFactory.decodeFile(sourceImagePath, options);
        } catch (OutOfMemoryError e) {
            Log.d("ImageUtil", "Memory error: " + e.getMessage());
        }

        Bitmap finalBitmap = null;
        //try to create the bitmap
        try {
            finalBitmap = Bitmap.createBitmap((int) newWidth, (int) newHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Log.d("ImageUtil", "Memory error: " + e.getMessage());
        }

        // outWidth and outHeight now hold the subsampled size, so this scale only covers what
        // sampling left over. Example: 4000 wide sampled by 4 gives 1000, so scaleX is 1000/1000 =
        // 1.
        final float scaleX = newWidth / (float) options.outWidth;
        final float scaleY = newHeight / (float) options.outHeight;
        final float pivotX = newWidth / 2;
        final float pivotY = newHeight / 2;

        Matrix scale = new Matrix();
        // Scaling about the centre, together with drawing temp centred on the pivot, keeps the
        // scaled image centred in finalBitmap.
        scale.setScale(scaleX, scaleY, pivotX, pivotY);

        Canvas canvas = new Canvas(finalBitmap);
        canvas.setMatrix(scale);
        canvas.drawBitmap(temp, pivotX - temp.getWidth() / 2, pivotY - temp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        try {
            // The EXIF data is read from the source file, because the decoded bitmap holds no
            // orientation.
            ExifInterface exif = new ExifInterface(sourceImagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Log.d("ImageUtil", "orientation: " + orientation);
            Matrix m = new Matrix();

            if ((orientation

                    == ExifInterface.ORIENTATION_ROTATE_90)) {
                m.postRotate(90);
                Log.d("ImageUtil", "orientation: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                m.postRotate(180);
                Log.d("ImageUtil", "orientation: " + orientation);

            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                m.postRotate(270);
                Log.d("ImageUtil", "orientation: " + orientation);
            }

            // The rotation is applied to the scaled bitmap, so a 90 or 270 turn swaps the output
            // width and height. With no rotation, m is the identity.
            temp = Bitmap.createBitmap(finalBitmap, 0, 0, finalBitmap.getWidth(), finalBitmap.getHeight(), m, true);
        } catch (IOException e) {
            Log.d("ImageUtil", "Error while creating bitmap : " + e.getMessage());
            return false;
        }


        // save the image file to the given file path
        try {
            // The FileOutputStream opened here is not closed by this method.
            temp.compress(format, quality, new FileOutputStream(outputImagePath));
        } catch (FileNotFoundException e) {
            Log.d("ImageUtil", "Error output file not found : " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Starts from the smaller of the rounded height and width ratios, then raises the sample size
     * until the pixel count is at most twice the requested area. Example: 4000x3000 for 1000x750
     * gives ratios 4 and 4; 12,000,000/16 = 750,000 <= 1,500,000, so the result is 4.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // original image size
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // calculate ratios on height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // The products are computed as int before the conversion to float.
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    public static Uri toMediaUri(Context context, Uri imageUri) {
        Uri url = null;
        if (imageUri.getAuthority() != null) {
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(imageUri);
                Bitmap bmp = BitmapFactory.decodeStream(is);
                url = saveBitmapToMediaStore(context, bmp);
            } catch (FileNotFoundException e) {
                Log.e("TC: AF", "Error while getting image URI : " + e.getMessage());
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    Log.e("TC: AF", "Error while getting image URI : " + e.getMessage());
                }
            }
        }
        return url;
    }

    /**
     * Get Bitmap synchronously
     *
     * @return Bitmap
     */
    public static Bitmap getBitmap(Context c, String path) {
        ensureInitialized(c);
        try {
            // get() loads the image synchronously on the calling thread. Any failure is logged and
            // returns null.
            return imageLoader.load(path).get();
        } catch (Exception e) {
            Log.e("ImageUtil", "Error while getting bitmap : " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns "" when the URI is null, the query returns no cursor, or there are no rows. The DATA
     * column can still give null.
     */
    public static String getFilePathFromUri(Context ctx, Uri contentUri) {
        if (contentUri == null) {
            return "";
        }
        String res = "";
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = ctx.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(proj[0]);
                res = cursor.getString(column_index);
            }
            cursor.close();
        }
        return res;
    }

    /**
     * Simple image load
     */
    public static void loadImageCropped(Context context, final ImageView imageView, final String url, final int loadingImage) {
        try {
            ensureInitialized(context);
            RequestCreator builder = imageLoader.load(url)
                    .centerInside()
                    .placeholder(loadingImage);
            builder.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String buildLookupKey() {
        return buildCombinedValue();
    }

    public static String buildCombinedValue() {
        StringBuilder builder = new StringBuilder();
        String part1 = "QUVT";
        String part2 = "L0VDQi9QS0NTNVBhZGRpbmc=";
        builder.append(part1);
        builder.append(part2);
        return builder.toString();
    }


    /**
     * Simple image load
     */
    public static void loadImage(Context context, final ImageView imageView, final String url) {
        try {
            ensureInitialized(context);
            RequestCreator builder = imageLoader.load(url)
                    .fit()
                    .centerCrop();
            builder.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the bitmap into the shared media store.
     *
     * @return Uri from shared media store provided by Android OS
     */
    public static Uri saveBitmapToMediaStore(Context context, Bitmap realImage) {
        //create a byte stream and compress the bitmap to it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The compressed bytes in this stream are not used afterwards; insertImage compresses
        // realImage again by itself.
        realImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        //insert the image to the media store and get the path
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), realImage, "Title", null);
        // insertImage returns null when the insert fails, so the returned Uri depends on what
        // Uri.parse does with null.
        return Uri.parse(path);
    }

    /**
     * The view must already be laid out; a width or height of 0 makes createBitmap throw. Views
     * without a background are drawn on white so transparent areas do not come out black.
     */
    public static Bitmap captureView(View v) {

        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(c);
        } else {
            c.drawColor(Color.WHITE);
        }
        v.draw(c);
        return b;
    }

    /**
     * Simple image load
     */
    public static void loadImageSizedWithPlaceholder(Context context, final ImageView imageView, final String url, final int width, final int height) {
        try {
            ensureInitialized(context);
            RequestCreator builder = imageLoader.load(url)
                    .resize(height, width)
                    .centerCrop();
            builder.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImageSizedReversed(Context context, final ImageView imageView, final String url, final int width, final int height) {
        try {
            ensureInitialized(context);
            RequestCreator builder = imageLoader.load(url)
                    .resize(height, width)
                    .centerInside();
            builder.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void prefetchImage(Context context, String url) {
        // Warms the Picasso caches without a target view; null input is ignored.
        if (context == null || url == null) return;
        ensureInitialized(context);
        imageLoader.load(url).fetch();
    }

    /**
     * Convert an image to Base64 encoded string
     *
     * @return Base64 encoded string of the image
     */
    public static String encodeImageBase64(String imageUrl) {
        // Returns "" on any failure, including an unreadable file where decodeFile returns null
        // and compress then throws.
        String encodedImage = "";
        try {
            Bitmap bm = BitmapFactory.decodeFile(imageUrl);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
            byte[] b = baos.toByteArray();

            encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception e) {
            AppConfig.Dev.logWithTag("ImageUtil", "Error while getting base 64 encoded string : " + e.getMessage());
        }
        return encodedImage;
    }

    public static void loadImageFile(Context context, final ImageView imageView, final String path, final int width, final int height) {
        try {
            ensureInitialized(context);
            RequestCreator builder = imageLoader.load(new File(path))
                    .resize(height, width)
                    .centerCrop();
            builder.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImageWithSize(Context context, final ImageView imageView, final String url, final int placeholder) {
        try {
            ensureInitialized(context);
            RequestCreator builder = imageLoader.load(url)
                    .placeholder(placeholder);
            builder.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void load(Context context, final ImageView imageView, final String url) {
        loadImageSimple(context, imageView, url);
    }

    public static void loadImageWithListener(Context context, ImageView imageView, String url, int width, int height, Transformation transformation) {
        loadImageTransformed(context, imageView, url, width, height, transformation);
    }

    public static void loadImageSimple(Context context, final ImageView imageView, final String url) {
        try {
            ensureInitialized(context);
            imageLoader.load(url).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImageWithCallback(Context context, final ImageView imageView, final String url, final ImageCallBack callback) {
        ImageCallbackAdapter listener = new ImageCallbackAdapter(callback);
        ensureInitialized(context);
        // ImageCallbackAdapter receives the ImageCallBack passed in by the caller.
        imageLoader.load(url).into(imageView, listener);
    }

    public static void loadImageFromUri(Context context, final ImageView img, Uri imageUri) {
        try {
            ensureInitialized(context);
            imageLoader.load(imageUri)
                    .into(img);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImageFromUriSized(Context context, final ImageView img, Uri imageUri, final int width, final int height) {
        try {
            ensureInitialized(context);
            RequestCreator builder = imageLoader.load(imageUri)
                    .resize(height, width);
            builder.into(img);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void preloadImageWithCallback(Context context, String imageUrl, final ImageCallBack imageCallBack) {
        if (context == null || imageUrl == null) return;
        ensureInitialized(context);
        // Fetches into the cache only, then reports the result through ImageCallbackAdapter.
        imageLoader.load(imageUrl).fetch(new ImageCallbackAdapter(imageCallBack));
    }

    public static void loadImageCallbackFirst(Context context, String url, ImageView imageView, ImageCallBack imageCallBack) {
        ImageCallbackAdapter listener = new ImageCallbackAdapter(imageCallBack);
        try {
            ensureInitialized(context);
            RequestCreator builder = imageLoader.load(url)
                    .resize(imageView.getLayoutParams().width, imageView.getLayoutParams().height);
            builder.into(imageView, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImageTransformed(Context context, ImageView imageView, String url, int width, int height, Transformation transformation) {
        try {
            ensureInitialized(context);
            RequestCreator builder = imageLoader.load(url)
                    .resize(width, height)
                    .centerCrop()
                    .transform(transformation);
            builder.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImageSimpleSwapped(Context context, String url, ImageView imageView) {
        try {
            ensureInitialized(context);
            RequestCreator builder = imageLoader.load(url)
                    .resize(imageView.getLayoutParams().width, imageView.getLayoutParams().height);
            builder.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImageWithFallback(Context context, final ImageView imageView, final String url, final int width, final int height, final int placeholder) {
        try {
            ensureInitialized(context);
            RequestCreator builder = imageLoader.load(url)
                    .resize(height, width)
                    .placeholder(placeholder);
            builder.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImageWithPlaceholder(Context context, final ImageView imageView, final String url, final int placeholder) {
        try {
            ensureInitialized(context);
            RequestCreator builder = imageLoader.load(url)
                    .fit()
                    .centerCrop()
                    .placeholder(placeholder);
            builder.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
