package com.melvovio.app.modules.leadtracking.api;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server calls of lead tracking: the leads scanned on this device that are not synced yet are
 * sent (leads/sync) and marked synced once the server took them; the user's leads are mailed
 * (leads/email). The listener hears the server's answer on the main thread.
 */
public class LeadApi {

    public interface LeadRequestListener {
        void onResponse(String response);
    }

    /** Sends the unsynced leads; requestCode tells the server who asks (64 the lead list, 65 a reconnect). */
    public static void syncLeads(final Context context, final LeadRequestListener listener, final int requestCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DataRecord> leads = DatabaseHelper.queryList("leads", "synced", "0");
                String response = "";
                if (!leads.isEmpty()) {
                    JSONArray rows = new JSONArray();
                    for (DataRecord lead : leads) {
                        rows.put(new JSONObject(lead.values));
                    }
                    List<NameValuePair> params = params();
                    params.add(new BasicNameValuePair("requestcode", String.valueOf(requestCode)));
                    params.add(new BasicNameValuePair("leads", rows.toString()));
                    response = AppDataClient.postString("leads/sync", params, context);
                    if (response != null && "200".equals(status(response))) {
                        ContentValues synced = new ContentValues();
                        synced.put("synced", "1");
                        for (DataRecord lead : leads) {
                            DatabaseHelper.update("leads", synced, "guid = ?", new String[]{lead.getText("guid")});
                        }
                    }
                }
                answer(listener, response);
            }
        }).start();
    }

    public static void emailLeads(final Context context, final LeadRequestListener listener, final String email) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = params();
                params.add(new BasicNameValuePair("email", email));
                answer(listener, AppDataClient.postString("leads/email", params, context));
            }
        }).start();
    }

    private static List<NameValuePair> params() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appid", AppConfig.appId));
        params.add(new BasicNameValuePair("eventid", EventManager.getInstance().getEventId()));
        return params;
    }

    private static String status(String response) {
        try {
            return new JSONObject(response).optString("status");
        } catch (Exception e) {
            return "";
        }
    }

    private static void answer(final LeadRequestListener listener, final String response) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(response == null ? "" : response);
            }
        });
    }
}
