package com.melvovio.app.modules.scavengerhunt;

import android.content.Context;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Once online again, sends the scavenger hunt scans made offline (scavengerhunt_queue) and drops
 * each one the server took.
 */
public class PostSyncTasks {

    public static void run(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DataRecord> queue = DatabaseHelper.queryAll("scavengerhunt_queue");
                for (DataRecord scan : queue) {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("appid", AppConfig.appId));
                    params.add(new BasicNameValuePair("eventid", scan.getText("eventid")));
                    params.add(new BasicNameValuePair("launcherid", scan.getText("launcherid")));
                    params.add(new BasicNameValuePair("value", scan.getText("value")));
                    String response = AppDataClient.postString("scavengerhunt/scan", params, context);
                    try {
                        if (response != null && "200".equals(new JSONObject(response).optString("status"))) {
                            DatabaseHelper.delete("scavengerhunt_queue", "eventid = ? AND launcherid = ? AND value = ?",
                                    new String[]{scan.getText("eventid"), scan.getText("launcherid"), scan.getText("value")});
                        }
                    } catch (Exception e) {
                        // not taken: it stays queued for the next time
                    }
                }
            }
        }).start();
    }
}
