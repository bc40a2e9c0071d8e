package com.melvovio.app.utils;

import android.content.Context;
import android.util.Patterns;

public class ImageUtils {

    public static class ImageLoader extends com.melvovio.app.utils.image.ImageLoader {
        public ImageLoader(Context context) { super(context); }
    }

    /**
     * Tells mail addresses and web addresses apart.
     */
    public static class LinkValidator {

        public static boolean isEmail(String text) {
            return text != null && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
        }

        /**
         * A web address, with or without its scheme; a mail address is none.
         */
        public static boolean isUrl(String text) {
            return text != null && !isEmail(text) && Patterns.WEB_URL.matcher(text.trim()).matches();
        }

        public static boolean isValid(String text) {
            return isEmail(text);
        }
    }
}
