package com.melvovio.app.utils;

import android.content.Context;
import android.database.Cursor;

/**
 * The translated texts under the names some callers use; everything is
 * {@link com.melvovio.app.utils.localization.Localization}.
 */
public class Strings extends com.melvovio.app.utils.localization.Localization {

    private Strings(Cursor cursor) {
        super(cursor);
    }

    public static String get(Context context, String key) {
        return translateDeprecated(context, key);
    }

    public static class Localization extends com.melvovio.app.utils.localization.Localization {
        private Localization(Cursor cursor) {
            super(cursor);
        }
    }
}
