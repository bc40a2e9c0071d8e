/*
 * Builds one list of form parameters and posts it twice to the server: first to "getApp", and
 * then, if the session has an event id, to "getEvent". Each response stream goes to the same
 * ApiResponseHandler. The first request carries the app id, package name, language, the stored app
 * timestamp, user parameters and, for demo packages, a pre-event status. The event request reuses
 * the same list with extra pairs added. The app state is updated at the end whether or not there
 * is an event.
 */
package com.melvovio.app;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ApiResponseHandler;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.AppStateUpdater;
import com.melvovio.app.utils.DeviceInfo;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class AppDataLoader implements Runnable {
    final TCActivity activity;

    AppDataLoader(TCActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String eventId = EventSession.getInstance().getEventId();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("appid", AppConfig.appId));
        nameValuePairs.add(new BasicNameValuePair("bundleid", activity.getPackageName()));
        nameValuePairs.add(new BasicNameValuePair("lang", DeviceInfo.getLanguage(activity, eventId)));
        // The app timestamp read from local metadata before the first request; this exact pair
        // object is kept so it can be found again and replaced below.
        BasicNameValuePair bnvp = new BasicNameValuePair("timestamp",
                DatabaseHelper.queryMetadata("app", "id", AppConfig.appId).getValue("timestamp"));
        nameValuePairs.add(bnvp);
        nameValuePairs.addAll(PreferenceHelper.getUserParams(activity));

        final String packageName = activity.getPackageName();
        // A package name containing ".demoapp" adds status=pre-event; the pair stays in the list,
        // so the event request carries it too.
        if (packageName != null && packageName.contains(".demoapp")) {
            nameValuePairs.add(new BasicNameValuePair("status", "pre-event"));
        }
        ApiResponseHandler handler = new ApiResponseHandler(activity);
        handler.handleResponse(AppDataClient.postStream("getApp", nameValuePairs, activity, true), true);

        if (eventId != null) {
            nameValuePairs.add(new BasicNameValuePair("eventid", eventId));
            // indexOf finds the earlier timestamp pair so it can be replaced in place rather than
            // duplicated.
            int timestampIdx = nameValuePairs.indexOf(bnvp);
            // The timestamp is read again after the getApp response was handled, so the event
            // request carries the value stored now instead of the one sent before.
            nameValuePairs.set(timestampIdx, new BasicNameValuePair("timestamp",
                    DatabaseHelper.queryMetadata("app", "id", AppConfig.appId).getValue("timestamp")));
            //Add the event timestamp as well
            final String eventTimestamp = DatabaseHelper.queryMetadata("events", "id", eventId).getValue("timestamp");
            // This adds a second "timestamp" pair rather than replacing one: the request holds the
            // app timestamp first and the event timestamp second.
            nameValuePairs.add(new BasicNameValuePair("timestamp", eventTimestamp));
            handler.handleResponse(AppDataClient.postStream("getEvent", nameValuePairs, activity, true), eventId, false);
        }
        // Runs after both requests, and also when eventId is null.
        AppStateUpdater.updateState(activity.getApplicationContext(), eventId);

    }

}
