/*
 * Posts the current event id and the hosting activity's "id" intent extra to attendees/get, hands
 * each object in the response's data.attendees array to AttendeeParser, then signals the
 * fragment's handler with message 0.
 */
package com.melvovio.app.modules.formleads;

import com.melvovio.app.modules.attendees.AttendeeDetailFragment;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.AttendeeParser;
import com.melvovio.app.utils.EventManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AttendeeFetcher implements Runnable {
	final AttendeeDetailFragment p;

	public AttendeeFetcher(AttendeeDetailFragment p) {
		this.p = p;
	}

	@Override
	public void run() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("eventid", EventManager.getSession().getEventId()));
		params.add(new BasicNameValuePair("attendeeid", p.getActivity().getIntent().getStringExtra("id")));

		String response = AppDataClient.postString("attendees/get", params, p.getHostContext());
		try {
			if (!response.isEmpty()) {
				JSONObject json = new JSONObject(response);
				JSONArray jAttendees = json.getJSONObject("data").getJSONArray("attendees");
		
				for (int k = 0; k < jAttendees.length(); k++) {
					// Each entry has its own try, so a malformed attendee is logged and the
					// remaining ones are still parsed.
					try {
						JSONObject jDataset = jAttendees.getJSONObject(k);
						AttendeeParser.parseAttendee(jDataset, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached after success, an empty response or any logged failure, so the fragment is
		// signalled even when nothing was loaded.
		p.handler.sendEmptyMessage(0);
	}
}
