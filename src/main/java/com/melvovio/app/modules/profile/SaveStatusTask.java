package com.melvovio.app.modules.profile;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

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

/**
 * Sends the user's new status (table mood) to the server, keeps the answer as the only current
 * status and closes the status screen; the result is null on success or an error message.
 */
class SaveStatusTask extends AsyncTask<String, Void, String> {
	final StatusFragment fragment;
	private final Context context;

	SaveStatusTask(final StatusFragment fragment) {
		this.fragment = fragment;
		this.context = fragment.getContext() == null ? null : fragment.getContext().getApplicationContext();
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
		postData.add(new BasicNameValuePair("name", params[0]));
		final String content = AppDataClient.postString("mood/save", postData, context);
		if (content == null || content.equals("")) {
			return Localization.translateDeprecated(context, "general_alert_message_please_check_your_connection");
		}
		try {
			final JSONObject json = new JSONObject(content);
			if (!json.getString("status").equals("200")) {
				return json.getString("error");
			}
			final ContentValues contentValues = new ContentValues();
			contentValues.put("isdeleted", "1");
			DatabaseHelper.update("mood", contentValues, "registrantid = ?", new String[]{registrantRecord.getText("id")});
			AttendeeParser.saveJsonArray("mood", json.getJSONObject("data").getJSONArray("mood"));
			return null;
		} catch (Exception exception) {
			exception.printStackTrace();
			return "Something went wrong";
		}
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
