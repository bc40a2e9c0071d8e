package com.melvovio.app.modules.meetings.api;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.modules.meetingrequest.api.MeetingRequestRequest;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.EventManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's answer to a meeting invitation (meeting/respond: the meeting's session id and
 * accept 1 or 0), with the user's login; the listener hears the outcome on the UI thread.
 */
public class MeetingApi {

    public static void respond(final FragmentActivity activity, final MeetingRequestRequest.MeetingRequestRequestListener listener,
                               String sessionId, boolean accept) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("eventid", EventManager.getInstance().getEventId()));
        params.add(new BasicNameValuePair("sessionid", sessionId));
        params.add(new BasicNameValuePair("accept", accept ? "1" : "0"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    JSONObject response = new JSONObject(AppDataClient.postString("meeting/respond", params, activity));
                    error = "200".equals(response.optString("status")) && response.optString("error").isEmpty() ? null : response.optString("error");
                } catch (Exception e) {
                    error = e.getMessage() == null ? "" : e.getMessage();
                }
                final String message = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            listener.onSuccess();
                        } else {
                            listener.onError(message);
                        }
                    }
                });
            }
        }).start();
    }
}
