/*
 * Runs one attendee search on a worker thread. It posts the event id, the query, the event
 * language and the stored user id to the "attendees/search" endpoint, then saves each attendee in
 * the response's data.attendees array through AttendeeStore. Whether parsing succeeds or fails, it
 * ends by sending empty message 1 to the invitees fragment's handler4.
 */
package com.melvovio.app.modules.meetingrequest;

import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.AttendeeStore;
import com.melvovio.app.utils.DeviceInfo;
import com.melvovio.app.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

class AttendeeSearchTask implements Runnable {
    final InviteesSearchListener listener;
    final String query;

    AttendeeSearchTask(InviteesSearchListener listener, String query) {
        this.listener = listener;
        this.query = query;
    }

    @Override
    public void run() {
        List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
        httpParams.add(new BasicNameValuePair("eventid", listener.fragment.eventId));
        httpParams.add(new BasicNameValuePair("search", query));
        httpParams.add(new BasicNameValuePair("lang", DeviceInfo.getLanguageForEvent(listener.fragment.getContext(), listener.fragment.eventId)));
        httpParams.add(new BasicNameValuePair("userid", PreferenceHelper.getStoredUserId(listener.fragment.getContext())));
        // The event id and context are read through the listener's fragment, so that fragment must
        // still be attached while this call runs.
        final String json = AppDataClient.postString("attendees/search", httpParams, listener.fragment.getContext());

        try {
            // An empty response skips parsing but still reaches the handler message below.
            if (!json.isEmpty()) {
                JSONArray attendees = new JSONObject(json).getJSONObject("data").getJSONArray("attendees");
                for (int i = 0; i < attendees.length(); i++) {
                    // Each record is caught on its own, so one bad entry does not drop the
                    // attendees after it.
                    try {
                        final JSONObject attendee = attendees.getJSONObject(i);
                        AttendeeStore.saveAttendee(attendee, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is outside both try blocks, so the fragment is signalled after success, an empty
        // reply or a parse failure alike.
        listener.fragment.handler4.sendEmptyMessage(1);
    }
}
