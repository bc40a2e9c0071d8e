/*
 * Fetches appearance settings for an app from the appearance/get endpoint and replaces the locally
 * stored copy. GetAppearanceCallback does the replacement in one database transaction. It first
 * deletes old rows for each distinct appid in the appearance array and each distinct eventid in
 * the eventappearance array. It then stores both arrays through AttendeeStore. Deleting before
 * storing keeps the fresh rows out of the delete pass.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Context;

import com.melvovio.app.utils.AttendeeStore;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.RequestBuilder;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppearanceFetcher {
    /**
     * The result reaches only the given callback; pass a GetAppearanceCallback to persist it.
     * Error messages are disabled, so a failed fetch is not reported to the user.
     */
    public static void fetchAppearance(Context context, String appId, RequestBuilder.RequestCallback requestCallback) {
        RequestBuilder requestBuilder = new RequestBuilder(context, "appearance/get");
        requestBuilder.addParam("appid", appId);
        requestBuilder.addParam("devicetype", "phoneregular");
        requestBuilder.setCallback(requestCallback);
        requestBuilder.disableErrorMessages();
        requestBuilder.executeParallel();
    }

    public static class GetAppearanceCallback extends RequestBuilder.RequestCallback {
        @Override
        protected void onJsonObject(JSONObject json) throws JSONException {
            super.onJsonObject(json);
            // The transaction covers every delete and store below; it is marked successful only if
            // the whole block finishes.
            DatabaseHelper.beginTransaction();
            try {
                if (json.has("appearance")) {
                    try {
                        ArrayList<String> appIds = new ArrayList<>();
                        JSONArray ascr = json.getJSONArray("appearance");
                        for (int j = 0; j < ascr.length(); j++) {
                            try {
                                JSONObject record = ascr.getJSONObject(j);
                                if (record.has("appid")) {
                                    String key = record.getString("appid");
                                    // The seen-id list makes each app's rows be deleted only once,
                                    // even when several records share an appid.
                                    if (!appIds.contains(key)) {
                                        AppConfig.Dev.log("Removed appearance for app #" + key);
                                        appIds.add(key);
                                        DatabaseHelper.deleteWhere("appearance", "appid", key);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (json.has("eventappearance")) {
                    try {
                        ArrayList<String> eventIds = new ArrayList<>();
                        JSONArray ascr = json.getJSONArray("eventappearance");
                        for (int j = 0; j < ascr.length(); j++) {
                            try {
                                JSONObject record = ascr.getJSONObject(j);
                                if (record.has("eventid")) {
                                    String key = record.getString("eventid");
                                    if (!eventIds.contains(key)) {
                                        AppConfig.Dev.log("Removed appearance for event #" + key);
                                        eventIds.add(key);
                                        DatabaseHelper.deleteWhere("eventappearance", "appid", key);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Unlike the delete pass, getJSONArray here is not wrapped in a catch. A non-array
                // value throws JSONException out of onJsonObject before setTransactionSuccessful,
                // so the deletions are not committed.
                if (json.has("appearance"))
                    AttendeeStore.store("appearance", json.getJSONArray("appearance"));

                if (json.has("eventappearance"))
                    AttendeeStore.store("eventappearance", json.getJSONArray("eventappearance"));

                DatabaseHelper.setTransactionSuccessful();
            } finally {
                // Ends the transaction on every path, including when an exception escapes.
                DatabaseHelper.endTransaction();
            }
        }
    }
}
