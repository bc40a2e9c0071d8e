package com.melvovio.app.modules.notes;

import android.content.Context;

import com.melvovio.app.utils.AppConstants;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.AttendeeParser;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notes of the open event, kept under the user's address at the event platform
 * (notes/get): refreshNotes reads them again, in the background, into the notes table.
 */
public class NotesHelper {

    public static void refreshNotes(Context context) {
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
                }
            }
        }).start();
    }
}
