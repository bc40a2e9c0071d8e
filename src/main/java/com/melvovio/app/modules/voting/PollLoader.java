package com.melvovio.app.modules.voting;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.modules.sessions.SessionDetailFragment;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.AttendeeParser;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the polls of the session on screen from the event platform (voting/get), keeps them in
 * votingpolls in place of the stored ones, and has the screen show them again.
 */
public class PollLoader {

    final SessionDetailFragment fragment;

    public PollLoader(SessionDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void load() {
        final FragmentActivity activity = fragment.getActivity();
        final String eventId = EventManager.getInstance().getEventId();
        final String sessionId = fragment.getArguments().getString("id");
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("eventid", eventId));
        params.add(new BasicNameValuePair("sessionid", sessionId));
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray polls = null;
                try {
                    JSONObject response = new JSONObject(AppDataClient.postString("voting/get", params, activity));
                    if ("200".equals(response.optString("status")) && response.optJSONObject("data") != null) {
                        polls = response.optJSONObject("data").optJSONArray("votingpolls");
                    }
                } catch (Exception e) {
                    return;
                }
                if (polls == null) {
                    return;
                }
                DatabaseHelper.delete("votingpolls", "eventid = ? AND sessionid = ?", new String[]{eventId, sessionId});
                for (int i = 0; i < polls.length(); i++) {
                    AttendeeParser.saveEntity("votingpolls", polls.optJSONObject(i));
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.refreshPolls();
                    }
                });
            }
        }).start();
    }
}
