/*
 * Uploads the form submissions queued in the local "formsubmission" table and deletes each one the
 * server accepts. Records with a lead code go to "leadform/submit" and are judged by the "status"
 * field of the JSON reply. Other records go to "submitForm" and are judged by the raw reply. When
 * built from an Activity, rejected lead submissions are reported on its UI thread through
 * ErrorRunnable; when built from a Context, activity stays null and rejections are not shown.
 */
package com.melvovio.app.modules.formleads;

import android.app.Activity;
import android.content.Context;

import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceInfo;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BackgroundSyncThread extends Thread {

    Activity activity;
    private Context context;

    public BackgroundSyncThread(Activity activity) {
        this.activity = activity;
        this.context = this.activity.getApplicationContext();
    }

    public BackgroundSyncThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        super.run();

        // Sends the stored form submissions and removes the ones the server accepted
        List<DataRecord> h = DatabaseHelper.queryRecords("formsubmission");
        for (DataRecord u : h) {
            List<NameValuePair> nvp = new ArrayList<NameValuePair>();
            nvp.add(new BasicNameValuePair("appid", AppConfig.appId));
            nvp.add(new BasicNameValuePair("formid", u.getText("formid")));
            nvp.add(new BasicNameValuePair("deviceid", DeviceInfo.getDeviceId(context)));
            nvp.add(new BasicNameValuePair("fields", u.getText("json")));
            // The userid is sent only for a logged-in user.
            if (PreferenceHelper.isLoggedIn(context)) {
                nvp.add(new BasicNameValuePair("userid", PreferenceHelper.getUserId(context)));
            }

            // A missing lead code defaults to empty, which routes the record to the plain form
            // endpoint.
            String leadcode = u.getTextOrDefault("leadcode", "");

            if (!leadcode.equals("")) {
                nvp.add(new BasicNameValuePair("leadcode", leadcode));

                String string = AppDataClient.postString("leadform/submit", nvp, context);
                // A reply that is not valid JSON or has no status is logged, and the loop moves on
                // to the next record, leaving this one stored.
                try {
                    JSONObject obj = new JSONObject(string);

                    if (obj.getString("status").equals("200")) {
                        DatabaseHelper.deleteWhere("formsubmission", "id", u.getText("id"));
                        Analytics.tracker.track("submittedform", "form", u.getText("id"));
                        return;
                    } else {
                        if (activity != null) {
                            try {
                                activity.runOnUiThread(new ErrorRunnable(this, obj));
                            } catch (Exception ex) {
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    continue;
                }
            } else {
                String string = AppDataClient.postString("submitForm", nvp, context);

                // An empty reply, or one starting with ERROR, ends the whole pass, so this record
                // and every later record stay queued for the next run.
                if (string.trim().startsWith("ERROR") || string.equals("")) {
                    break;
                } else {
                    DatabaseHelper.deleteWhere("formsubmission", "id", u.getText("id"));
                }
            }
        }
    }
}
