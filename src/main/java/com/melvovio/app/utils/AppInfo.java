package com.melvovio.app.utils;

import android.content.ContentValues;
import android.content.Context;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.app.utils.metadata.DatabaseHelper;

/**
 * Facts about the installed app: its version, the push channel of each event (table
 * pushchannels), saved values, and files it keeps at hand.
 */
public class AppInfo {

    private static final String PREFS = "appinfo";

    public static String getVersion() {
        return UpdatePrefs.getAppVersion(TCApplication.getAppContext());
    }

    /**
     * Keeps the event's push channel, replacing the one stored before.
     */
    public static void saveChannel(String eventId, ContentValues values) {
        DatabaseHelper.delete("pushchannels", "eventid", eventId);
        DatabaseHelper.insert("pushchannels", values);
    }

    /**
     * True when the event has a push channel that is enabled.
     */
    public static boolean isPushEnabled(String eventId) {
        if (eventId == null) {
            return false;
        }
        return "1".equals(DatabaseHelper.findRecord("pushchannels", "eventid", eventId).getTextOrDefault("enabled", "0"));
    }

    public static boolean isPushAllowed(String eventId) {
        return isPushEnabled(eventId);
    }

    public static void saveValue(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, 0).edit().putString(key, value).commit();
    }

    /**
     * Downloads a file into the image cache, so it shows without waiting later.
     */
    public void cachePath(Context context, String path) {
        new ImageLoader(context).preload(path);
    }
}
