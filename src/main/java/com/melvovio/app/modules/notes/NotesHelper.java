package com.melvovio.app.modules.notes;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.melvovio.app.utils.AppConstants;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.AttendeeParser;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notes of the open event, kept under the user's address at the event platform
 * (notes/get): refreshNotes reads them again, in the background, into the notes table; saveNote
 * keeps one (notes/save).
 */
public class NotesHelper {

    public static void refreshNotes(Context context) {
        refreshNotes(context, null);
    }

    /** As above; when the notes are asked for, done runs on the UI thread once the answer is in. */
    public static void refreshNotes(Context context, final Runnable done) {
        final Context appContext = context.getApplicationContext();
        final String eventId = EventManager.getInstance().getEventId();
        if (!DeviceUtils.isOnline(appContext) || eventId == null) {
            return;
        }
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appid", AppConstants.appId));
        params.add(new BasicNameValuePair("eventid", eventId));
        params.add(new BasicNameValuePair("email", PreferenceHelper.getEmail(appContext)));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response = new JSONObject(AppDataClient.postString("notes/get", params, appContext));
                    JSONObject data = response.optJSONObject("data");
                    if (!"200".equals(response.optString("status")) || data == null || data.optJSONArray("notes") == null) {
                        return;
                    }
                    JSONArray notes = data.optJSONArray("notes");
                    DatabaseHelper.delete("notes", "eventid = ?", new String[]{eventId});
                    for (int i = 0; i < notes.length(); i++) {
                        AttendeeParser.saveEntity("notes", notes.optJSONObject(i));
                    }
                } catch (Exception e) {
                    AppConstants.Dev.logWithTag("Notes", "Notes not refreshed : " + e.getMessage());
                } finally {
                    if (done != null) {
                        new Handler(Looper.getMainLooper()).post(done);
                    }
                }
            }
        }).start();
    }

    /** The user's note on an item (type and typeid) of the open event, "" when there is none. */
    public static String getNote(String type, String typeId) {
        return DatabaseHelper.query("notes", "eventid = ? AND type = ? AND typeid = ?",
                new String[]{EventManager.getInstance().getEventId(), type, typeId}).getTextOrDefault("text", "");
    }

    /**
     * Keeps the note on an item at the event platform under the user's address (notes/save) and
     * stores the answer; saved runs on the UI thread when it is kept, else the error shows.
     */
    public static void saveNote(final Activity activity, String type, String typeId, String text, final Runnable saved) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appid", AppConstants.appId));
        params.add(new BasicNameValuePair("eventid", EventManager.getInstance().getEventId()));
        params.add(new BasicNameValuePair("email", PreferenceHelper.getEmail(activity)));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("typeid", typeId));
        params.add(new BasicNameValuePair("text", text));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    JSONObject response = new JSONObject(AppDataClient.postString("notes/save", params, activity));
                    error = "200".equals(response.optString("status")) ? null : response.optString("error");
                    if (error == null) {
                        AttendeeParser.saveJsonArray("notes", response.getJSONObject("data").getJSONArray("notes"));
                    }
                } catch (Exception e) {
                    error = Localization.translateDeprecated(activity, "general_alert_message_please_check_your_connection");
                }
                final String message = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            saved.run();
                        } else {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }
}
