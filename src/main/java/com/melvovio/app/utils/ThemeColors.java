package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's theme: the stored appearance rows of the app (appid, name, type, value), overridden by
 * the eventappearance rows of the current event. Colour values are "#RRGGBB" or "#AARRGGBB" (the
 * "#" may be left out); image values are URLs, read through ImageLoader's cache.
 */
public class ThemeColors {

    /**
     * Colours used when the theme names none: text and icon colours are black, backgrounds white
     * (-1, which callers read as "no colour set"). These keys are the text and icon colours.
     */
    private static final String[] DARK_KEYS = {"textcolor", "navigationColor", "actionImageOverlayColor",
            "actionbarContentColor", "premiumCellTextColor", "titleFontColor", "separatorTextColor",
            "launcherTextColor", "topTabTextColor", "timelineColor", "textcolorButtons"};

    private static Map<String, String> values;
    private static String loadedFor;

    public static int getColor(String key) {
        return parse(getValue(key), defaultColor(key));
    }

    public static int get(String key) {
        return getColor(key);
    }

    public static int getThemeColor(String key) {
        return getColor(key);
    }

    /**
     * The colour an event's own theme gives, else its app's, else the default.
     */
    public static int getEventColor(String key, String appid, String eventid) {
        String value = lookup("eventappearance", "eventid", eventid, key);
        if (value == null) {
            value = lookup("appearance", "appid", appid, key);
        }
        return parse(value, defaultColor(key));
    }

    /**
     * The raw value for a key, or null when the theme has none.
     */
    public static synchronized String getValue(String key) {
        String eventId = EventManager.getInstance().getEventId();
        String current = AppConstants.appId + "/" + eventId;
        if (values == null || !current.equals(loadedFor)) {
            values = new HashMap<>();
            load(values, "appearance", "appid", AppConstants.appId);
            load(values, "eventappearance", "eventid", eventId);
            loadedFor = current;
        }
        String value = values.get(key);
        return value == null || value.length() == 0 ? null : value;
    }

    public static String getThemeValue(String key) {
        return getValue(key);
    }

    /**
     * The theme image for a key, from the image cache (fetched first when it is not there yet);
     * null when the theme has none or it cannot be had.
     */
    public static Drawable getDrawable(Context context, String key) {
        String url = getValue(key);
        if (url == null) {
            return null;
        }
        Bitmap bitmap = new ImageLoader(context).getBitmap(url);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable getThemeDrawable(Context context, String key) {
        return getDrawable(context, key);
    }

    public static Drawable getCustomDrawable(Context context, String key) {
        return getDrawable(context, key);
    }

    /**
     * The action bar's background: the screen's width and the bar's height in navbarColor.
     */
    public static Bitmap getThemeBitmap(Activity activity) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = 0;
        TypedValue tv = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            height = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
        }
        if (height <= 0) {
            height = TextFormatter.dpToPx(48.0f, activity);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(getColor("navbarColor"));
        return bitmap;
    }

    public static Bitmap getActionBarBitmap(Activity activity) {
        return getThemeBitmap(activity);
    }

    public static Bitmap getHeaderBitmap(Activity activity) {
        return getThemeBitmap(activity);
    }

    /**
     * Drops the loaded theme, so the next read takes the stored rows as they are now.
     */
    public static synchronized void reset(Context context) {
        values = null;
        loadedFor = null;
    }

    private static void load(Map<String, String> into, String table, String column, String id) {
        if (id == null) {
            return;
        }
        List<DataRecord> rows = DatabaseHelper.queryList(table, column + "=?", new String[]{id});
        for (DataRecord row : rows) {
            if (row.hasValue("name")) {
                into.put(row.getText("name"), row.getTextOrDefault("value", ""));
            }
        }
    }

    private static String lookup(String table, String column, String id, String key) {
        if (id == null) {
            return null;
        }
        List<DataRecord> rows = DatabaseHelper.queryList(table, column + "=? AND name=?", new String[]{id, key});
        for (DataRecord row : rows) {
            if (row.hasValue("value")) {
                return row.getText("value");
            }
        }
        return null;
    }

    static int defaultColor(String key) {
        for (String dark : DARK_KEYS) {
            if (dark.equals(key)) {
                return Color.BLACK;
            }
        }
        return Color.WHITE;
    }

    private static int parse(String value, int fallback) {
        if (value == null) {
            return fallback;
        }
        String v = value.trim();
        if (!v.startsWith("#")) {
            v = "#" + v;
        }
        try {
            return Color.parseColor(v);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
