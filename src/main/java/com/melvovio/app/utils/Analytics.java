package com.melvovio.app.utils;

import android.content.Context;

import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.launcher.AnalyticsParams;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports what the user does (an action on an item of a type, with an optional value) to the
 * platform's analytics/track call, in the background; nothing is sent while offline.
 */
public class Analytics {

    public static final Analytics tracker = new Analytics();
    public static final Analytics instance = tracker;
    public static final Analytics INSTANCE = tracker;

    private Analytics() {
    }

    public void track(String action, String type) {
        send(action, type, null, null, null);
    }

    public void track(String action, String type, String id) {
        send(action, type, id, null, null);
    }

    public void track(String action, String type, String id, String value) {
        send(action, type, id, value, null);
    }

    public void trackEvent(String action, String type) {
        track(action, type);
    }

    public void trackEvent(String action, String type, String id) {
        track(action, type, id);
    }

    public void trackEventWithValue(String action, String type, String id, String value) {
        track(action, type, id, value);
    }

    public void logEvent(String action, String type) {
        track(action, type);
    }

    public void logEvent(String action, String type, String id) {
        track(action, type, id);
    }

    public void logEvent(String action, String type, String id, String value) {
        track(action, type, id, value);
    }

    public void log(String action, String type) {
        track(action, type);
    }

    public void log(String action, String type, String id) {
        track(action, type, id);
    }

    public void log(String action, String type, String id, AnalyticsParams.Entry<?> param) {
        send(action, type, id, null, param);
    }

    public void recordAction(String action, String type, String id) {
        track(action, type, id);
    }

    public void trackAction(String action, String type, String id, String value) {
        track(action, type, id, value);
    }

    public void trackView(String type, String id) {
        track("view", type, id);
    }

    public void logScreenView(String type, String id, String screen) {
        track("view", type, id, screen);
    }

    private void send(String action, String type, String id, String value, AnalyticsParams.Entry<?> param) {
        final Context context = TCApplication.getAppContext();
        if (context == null || !DeviceUtils.isOnline(context)) {
            return;
        }
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appid", AppConfig.appId));
        String eventId = EventManager.getInstance().getEventId();
        if (eventId != null) {
            params.add(new BasicNameValuePair("eventid", eventId));
        }
        params.add(new BasicNameValuePair("deviceid", DeviceInfo.getDeviceId(context)));
        params.add(new BasicNameValuePair("action", action));
        params.add(new BasicNameValuePair("type", type == null ? "" : type));
        params.add(new BasicNameValuePair("id", id == null ? "" : id));
        if (value != null) {
            params.add(new BasicNameValuePair("value", value));
        }
        if (param != null) {
            params.add(new BasicNameValuePair(param.key, String.valueOf(param.value)));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDataClient.postString("analytics/track", params, context);
            }
        }, "analytics").start();
    }
}
