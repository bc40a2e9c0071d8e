package com.melvovio.app.utils;

import android.content.ContentValues;
import android.content.Context;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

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
     * Registers the device for the event's pushes: the push service's token goes to the server,
     * whose answer, the event's channel, ChannelCallback keeps. isDisabled "1" or "0" sets the
     * channel's flag, null keeps the server's. Runs on the calling thread, which must not be the
     * main one; true when the event's channel came back with the flag asked for.
     */
    public static boolean registerChannel(Context context, String eventId, String isDisabled) {
        if (eventId == null) {
            return false;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("app", context.getPackageName()));
        String token;
        try {
            token = new JSONObject(AppDataClient.postParams(context.getString(R.string.push_service_url) + "register", params, false)).getString("token");
        } catch (Exception e) {
            return false;
        }
        RequestBuilder request = new RequestBuilder(context, "pushchannel/register")
                .addParam("eventid", eventId)
                .addParam("token", token);
        if (isDisabled != null) {
            request.addParam("isdisabled", isDisabled);
        }
        request.disableErrorMessages().setCallback(new ChannelCallback(eventId, token, context)).runSync();
        DataRecord channel = DatabaseHelper.findRecord("pushchannels", "eventid", eventId);
        return token.equals(channel.getText("token")) && (isDisabled == null || isPushEnabled(eventId) != isDisabled.equals("1"));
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
