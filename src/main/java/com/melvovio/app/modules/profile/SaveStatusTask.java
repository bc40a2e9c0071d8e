package com.melvovio.app.modules.profile;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.AttendeeParser;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the user's new status (table mood) to the server, keeps the answer as the only current
 * status and closes the status screen; the result is null on success or an error message. Other
 * edits of the profile send their call the same way, with their own values and answer.
 */
class SaveStatusTask extends AsyncTask<String, Void, String> {
	final Fragment fragment;
	private final Context context;
	private final String call;

	SaveStatusTask(final StatusFragment fragment) {
		this(fragment, "mood/save");
	}

	SaveStatusTask(final Fragment fragment, final String call) {
		this.fragment = fragment;
		this.context = fragment.getContext() == null ? null : fragment.getContext().getApplicationContext();
		this.call = call;
	}

	@Override
	protected String doInBackground(final String... params) {
		if (context == null) {
			return null;
		}
		final DataRecord registrantRecord = PreferenceHelper.getUserRecord(context);

		final ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("eventid", EventManager.getSession().getEventId()));
		postData.add(new BasicNameValuePair("registrantid", registrantRecord.getText("id")));
		addValues(postData, params);
		final String content = AppDataClient.postString(call, postData, context);
		if (content == null || content.equals("")) {
			return Localization.translateDeprecated(context, "general_alert_message_please_check_your_connection");
		}
		try {
			final JSONObject json = new JSONObject(content);
			if (!json.getString("status").equals("200")) {
				return json.getString("error");
			}
			keep(context, json.getJSONObject("data"));
			return null;
		} catch (Exception exception) {
			exception.printStackTrace();
			return "Something went wrong";
		}
	}

	/** The values sent: the status, as "name". */
	void addValues(final List<NameValuePair> postData, final String[] values) {
		postData.add(new BasicNameValuePair("name", values[0]));
	}

	/** Keeps the answer's status as the only current one. */
	void keep(final Context context, final JSONObject data) throws Exception {
		final ContentValues contentValues = new ContentValues();
		contentValues.put("isdeleted", "1");
		DatabaseHelper.update("mood", contentValues, "registrantid = ?", new String[]{PreferenceHelper.getUserId(context)});
		AttendeeParser.saveJsonArray("mood", data.getJSONArray("mood"));
	}

	@Override
	protected void onPostExecute(final String errorMessage) {
		final Activity activity = fragment.getActivity();
		if (activity == null) {
			return;
		}
		if (errorMessage == null) {
			activity.finish();
		} else {
			Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}
}
