/*
 * Builds one parameter list from the app id, package name, language, stored app timestamp, the
 * user parameters from preferences and, for packages containing ".demoapp", a pre-event status. It
 * posts that list as getApp and hands the response stream to an ApiResponseHandler. For the event
 * request the same list is extended and posted again, so getEvent carries every parameter that
 * getApp sent.
 */
package com.melvovio.app;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.DeviceInfo;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ApiResponseHandler;
import com.melvovio.app.utils.UserUtils;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Loads the app record from the server and then, only when an event was selected before, loads
 * that event with the same parameter list.
 */
class AppInfoLoader implements Runnable {
    final TCActivity activity;

    AppInfoLoader(TCActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String presentEventId = EventManager.getInstance().getEventId();
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("appid", AppConfig.appId));
        nameValuePairs.add(new BasicNameValuePair("bundleid", activity.getPackageName()));
        // The language is resolved with the current event id, which is null when no event has been
        // selected.
        nameValuePairs.add(new BasicNameValuePair("lang", DeviceInfo.getLanguage(activity, presentEventId)));

        // The result of queryRecord is dereferenced directly, so a local app record for
        // AppConfig.appId must already exist.
        BasicNameValuePair appTimestamp = new BasicNameValuePair(
                "timestamp",
                DatabaseHelper.queryRecord("app", "id", AppConfig.appId).getText("timestamp")
        );
        nameValuePairs.add(appTimestamp);

        List<? extends NameValuePair> userToken = UserUtils.PreferenceHelper.getParams(activity);
        nameValuePairs.addAll(userToken);

        String packageName = activity.getPackageName();
        if (packageName != null && packageName.contains(".demoapp"))
            nameValuePairs.add(new BasicNameValuePair("status", "pre-event"));

        ApiResponseHandler syncOwner = new ApiResponseHandler(activity);
        // The getApp response goes to the handler before getEvent is posted, so the app timestamp
        // read again below can reflect what that response stored.
        syncOwner.handleResponse(AppDataClient.postStream("getApp", nameValuePairs, activity, true), true);

        // The event id read before loading the app is the one sent with the event request
        if (presentEventId != null) {
            nameValuePairs.add(new BasicNameValuePair("eventid", presentEventId));

            String timestamp = DatabaseHelper.queryRecord("app", "id", AppConfig.appId).getText("timestamp");
            BasicNameValuePair appTimestamp2 = new BasicNameValuePair("timestamp", timestamp);
            // BasicNameValuePair compares by name and value, and the original pair is still in the
            // list, so indexOf finds it and set replaces it in place; if getApp moved the stored
            // value from "10" to "12", getEvent sends "12".
            nameValuePairs.set(nameValuePairs.indexOf(appTimestamp), appTimestamp2);

            String eventTimestamp = DatabaseHelper.queryRecord("events", "id", presentEventId).getText("timestamp");
            BasicNameValuePair eventTimestampPair = new BasicNameValuePair("timestamp", eventTimestamp);
            // Appended as a second "timestamp" parameter after the app one, so getEvent gets the
            // app timestamp first and the event timestamp second.
            nameValuePairs.add(eventTimestampPair);

            // Unlike getApp, the event response is handled with the event id and false as the
            // final flag.
            syncOwner.handleResponse(AppDataClient.postStream("getEvent", nameValuePairs, activity, true), presentEventId, false);
        }
    }
}
