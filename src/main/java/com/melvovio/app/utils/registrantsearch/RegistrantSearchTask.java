/*
 * Runs a registrant search against the server off the main thread and stores the results in the
 * local database. onPreExecute tells the listener a run has started and clears tmp_registrant.
 * doInBackground posts the current event id, the search text and any extra pairs, then saves
 * registrants and their related rows from the reply. onPostExecute maps a null result to
 * onCountSuccess and any string to onCountError. Results reach the database, not the listener.
 */
package com.melvovio.app.utils.registrantsearch;

import android.app.Activity;
import android.os.AsyncTask;

import com.melvovio.app.listeners.CheckinCountListener;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.AttendeeParser;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Set a {@link CheckinCountListener} as a listener.
 */
public class RegistrantSearchTask extends AsyncTask<String, Void, String> {

	/**
	 * Endpoint path and extra request pairs; both stay null when the task is built with the
	 * two-argument constructor.
	 */
	private String path;
	private List<BasicNameValuePair> params;
	CheckinCountListener listener;
	Activity activity;

	public RegistrantSearchTask(CheckinCountListener listener, Activity activity) {
		this.listener = listener;
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... search) {

		// This local list shadows the params field, and the field's pairs are appended after
		// eventid and search; for example, search "smith" with one extra pair gives three pairs.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("eventid", EventSession.getInstance()
				.getEventId()));
		params.add(new BasicNameValuePair("search", search[0]));

		if (this.params != null)
			for (BasicNameValuePair param : this.params)
				params.add(param);

		try {
			if (activity != null) {
				// A blank path falls back to "registrant/search", so the two-argument constructor
				// always uses that endpoint.
				if (StringUtils.isBlank(path))
					path = "registrant" + "/search";

				String json = AppDataClient.postString(
						path, params, activity);

				JSONObject jobj = new JSONObject(json);

				// Status "200" saves the data and returns null for success, "400" returns the
				// server's error text, and any other status falls through to the generic message.
				if (jobj.getString("status").equals("200")) {

					Object data = jobj.get("data");

					// The data may be an object holding registrants plus related tables, or a bare
					// array of registrants.
					if (data instanceof JSONObject) {

						JSONObject jdata = jobj.getJSONObject("data");

						if (jdata.has("registrants")
								&& jdata.get("registrants") instanceof JSONArray) {

							JSONArray jregistrants = jdata
									.getJSONArray("registrants");

							for (int i = 0; i < jregistrants.length(); i++)
								AttendeeParser.saveRegistrant(
										jregistrants.getJSONObject(i));

						}

						if (jdata.has("registrantcategories")) {

							// Rows are matched on the selection, with the key column names listed
							// in the same order as its placeholders.
							AttendeeParser
									.upsertRows("registrantcategory",
											jdata.getJSONArray("registrantcategories"),
											"registrantid =? AND categoryid =?",
											new String[] {
													"registrantid",
													"categoryid"
											});

						}

						if (jdata.has("registrantmetavalues")) {

							AttendeeParser
									.insertRows("registrantmetavalue", jdata
											.getJSONArray("registrantmetavalues"));

						}
						if (jdata.has("registranteseatingdata")) {

							AttendeeParser
									.upsertRows("registranteseatingdata",
											jdata.getJSONArray("registranteseatingdata"),
											"registrantid =? AND tableid =? AND seatnumber=?",
											new String[] {
													"registrantid",
													"tableid",
													"seatnumber"
											});

						}

					} else if (data instanceof JSONArray) {

						JSONArray jregistrants = jobj.getJSONArray("data");

						for (int i = 0; i < jregistrants.length(); i++)
							AttendeeParser.saveRegistrant(
									jregistrants.getJSONObject(i));
					}

					return null;

				} else if (jobj.getString("status").equals("400"))
					return jobj.getString("error");

			}

			// Reached when activity is null or the status is neither "200" nor "400".
			return "Something went wrong";

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, from the request or from JSON parsing, returns the exception's
			// localized message.
			return e.getLocalizedMessage();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		listener.onCountStart();

		DatabaseHelper.delete("tmp_registrant", null,
				null);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null)
			listener.onCountSuccess();
		else
			listener.onCountError(result);
	}

	public RegistrantSearchTask(CheckinCountListener checkinCountListener,
			Activity activity, String path, List<BasicNameValuePair> params) {
		this.listener = checkinCountListener;
		this.activity = activity;
		this.path = path;
		this.params = params;
	}

}
