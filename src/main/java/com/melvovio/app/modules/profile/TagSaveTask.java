package com.melvovio.app.modules.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.AttendeeParser;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.utils.localization.Localization;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Adds one interest (tag) on the server and keeps the answer's row; on success the tag field is
 * cleared and the interests are shown again. The result is null on success or an error message.
 */
class TagSaveTask extends AsyncTask<String, Void, String> {
	final TagEditorActionListener listener;
	final TextView textView;

	TagSaveTask(final TagEditorActionListener listener, final TextView textView) {
		this.listener = listener;
		this.textView = textView;
	}

	@Override
	protected String doInBackground(final String... params) {
		final Context context = this.textView.getContext().getApplicationContext();
		final DataRecord registrantRecord = PreferenceHelper.getUserRecord(context);

		final ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("eventid", EventManager.getSession().getEventId()));
		postData.add(new BasicNameValuePair("registrantid", registrantRecord.getText("id")));
		postData.add(new BasicNameValuePair("name", params[0]));
		final String content = AppDataClient.postString("interest/add", postData, context);
		if (content == null || content.equals("")) {
			return Localization.translateDeprecated(context, "general_alert_message_please_check_your_connection");
		}
		try {
			final JSONObject json = new JSONObject(content);
			if (!json.getString("status").equals("200")) {
				return json.getString("error");
			}
			AttendeeParser.saveJsonArray("interests", json.getJSONObject("data").getJSONArray("interests"));
			return null;
		} catch (Exception exception) {
			exception.printStackTrace();
			return "Something went wrong";
		}
	}

	@Override
	protected void onPostExecute(final String errorMessage) {
		if (errorMessage == null) {
			this.textView.setText("");
			this.listener.owner.owner.reloadContent();
		} else {
			Toast.makeText(this.textView.getContext(), errorMessage, Toast.LENGTH_SHORT).show();
		}
	}
}
