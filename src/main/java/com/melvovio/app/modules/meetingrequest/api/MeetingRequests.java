package com.melvovio.app.modules.meetingrequest.api;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.localization.Localization;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a meeting request to the event platform (meeting/add, with the user's login): the title,
 * message, start and end ("yyyy-MM-dd HH:mm:ss"), location and the invitees' attendee ids
 * (comma-separated). The listener hears the outcome on the UI thread.
 */
public class MeetingRequests {

    public interface MeetingRequestRequestListener {
        void onError(String errorMessage);

        void onSuccess();
    }

    public static void send(final FragmentActivity activity, final MeetingRequestRequestListener listener, String eventId,
                            String title, String message, String start, String end, String location, String inviteeIds) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("eventid", eventId));
        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("message", message));
        params.add(new BasicNameValuePair("startdate", start));
        params.add(new BasicNameValuePair("enddate", end));
        params.add(new BasicNameValuePair("location", location));
        params.add(new BasicNameValuePair("invitees", inviteeIds));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String error = errorOf(AppDataClient.postString("meeting/add", params, activity));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            listener.onSuccess();
                        } else {
                            listener.onError(error);
                        }
                    }
                });
            }
        }).start();
    }

    /** Null when the answer is a success, else the error to show; no answer is a connection error. */
    static String errorOf(String answer) {
        try {
            JSONObject response = new JSONObject(answer);
            if ("200".equals(response.optString("status")) && response.optString("error").isEmpty()) {
                return null;
            }
            return response.optString("error");
        } catch (Exception e) {
            return Localization.translate("general_alert_message_please_check_your_connection");
        }
    }
}
