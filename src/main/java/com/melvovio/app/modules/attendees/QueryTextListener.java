package com.melvovio.app.modules.attendees;

import androidx.appcompat.widget.SearchView;

import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.AttendeeParser;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Search of an online attendee list: typing filters the rows shown; a submitted query asks the
 * server (attendees/search) for the event's attendees that match it, keeps them in place of the
 * earlier results (meeting attendees stay) and has the handler reload the list (message 1).
 */
class QueryTextListener implements SearchView.OnQueryTextListener {

    final AttendeeListFragment fragment;

    QueryTextListener(AttendeeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        if (fragment.loadingDialog2 != null) {
            fragment.loadingDialog2.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("eventid", fragment.eventId));
                params.add(new BasicNameValuePair("search", query));
                String response = AppDataClient.postString("attendees/search", params, fragment.getActivity());
                try {
                    JSONObject json = new JSONObject(response);
                    if ("200".equals(json.optString("status"))) {
                        JSONArray found = json.getJSONObject("data").getJSONArray("attendees");
                        DatabaseHelper.getDatabase().delete("attendees", "meetingAttendee =? OR meetingAttendee IS NULL", new String[]{"0"});
                        for (int i = 0; i < found.length(); i++) {
                            AttendeeParser.parseAttendee(found.getJSONObject(i), false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fragment.handler5.sendEmptyMessage(1);
            }
        }).start();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (fragment.adapter != null) {
            fragment.adapter.getFilter().filter(newText);
        }
        return true;
    }
}
