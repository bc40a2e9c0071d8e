package com.melvovio.app.modules.checkin.scancode;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads the check-ins made on the device and not yet sent (checkins.synced = 0), per event, to
 * checkin/upload; the rows the server takes are marked synced. With wait the upload runs on the
 * calling thread, else on a thread of its own.
 */
public class CheckinSync {

    public static void startSync(final Context context, boolean wait) {
        if (wait) {
            upload(context);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(context);
            }
        }, "checkin-sync").start();
    }

    public static void syncCheckins(Context context, boolean wait) {
        startSync(context, wait);
    }

    private static synchronized void upload(Context context) {
        List<DataRecord> unsynced = DatabaseHelper.queryList("checkins", "synced = ?", new String[]{"0"});
        Map<String, JSONArray> byEvent = new LinkedHashMap<>();
        for (DataRecord row : unsynced) {
            JSONObject checkin = new JSONObject();
            try {
                for (String column : new String[]{"id", "registrantid", "scancode", "parenttype", "parentid", "action", "eventid", "timestamp"}) {
                    checkin.put(column, row.get(column, false));
                }
            } catch (Exception e) {
                continue;
            }
            String eventId = row.get("eventid", false);
            if (!byEvent.containsKey(eventId)) {
                byEvent.put(eventId, new JSONArray());
            }
            byEvent.get(eventId).put(checkin);
        }
        boolean sent = false;
        for (Map.Entry<String, JSONArray> event : byEvent.entrySet()) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("eventid", event.getKey()));
            params.add(new BasicNameValuePair("checkins", event.getValue().toString()));
            String response = AppDataClient.postString("checkin/upload", params, context);
            try {
                JSONObject json = new JSONObject(response);
                if ("200".equals(json.optString("status"))) {
                    ContentValues synced = new ContentValues();
                    synced.put("synced", "1");
                    for (int i = 0; i < event.getValue().length(); i++) {
                        DatabaseHelper.update("checkins", synced, "id = ?", new String[]{event.getValue().getJSONObject(i).getString("id")});
                    }
                    sent = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sent && context != null) {
            context.sendBroadcast(new Intent(context.getPackageName() + ".checkin_count_updated"));
        }
    }
}
