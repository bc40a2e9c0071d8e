/*
 * Deletes one interest on the server and mirrors the deletion locally. doInBackground posts the
 * event, registrant and interest ids to "interest/delete" and returns null for success or a
 * message to show. onPostExecute runs on the main thread: it closes the owner's loading dialog,
 * then either marks the interest row deleted in the local database and reloads the owner, or
 * toasts the message. The InterestEntry supplies both the owner and the record whose id keys the
 * local row.
 */
package com.melvovio.app.modules.profile;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.PreferenceHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class DeleteInterestTask extends AsyncTask<DataRecord, Void, String> {
	final InterestEntry outer;
	
	DeleteInterestTask(final InterestEntry outer) {
		super();
		this.outer = outer;
	}

	@Override
	protected String doInBackground(final DataRecord... params) {
		final Context context = this.outer.owner.getContext();

		// Returning null skips the request, but onPostExecute treats null as success, so the local
		// row is still flagged as deleted.
		if (context == null) {
			return null;
		}
		
		String result = null;

		final DataRecord registrantRecord = PreferenceHelper.getUserRecord(context);

		final ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("eventid", EventManager.getSession().getEventId()));
		postData.add(new BasicNameValuePair("registrantid", registrantRecord.getText("id")));
		postData.add(new BasicNameValuePair("interestid", params[0].getTextOrDefault("id", "")));
		String content = AppDataClient.postString("interest/delete", postData, context);
		// An empty response is treated as no connection and yields the localized connection alert.
		if (content.equals("")) {
			result = Localization.translateDeprecated(context, "general_alert_message_please_check_your_connection");
		} else {
			try {
				JSONObject json = new JSONObject(content);

				// Only a status of "200" succeeds. Any other status returns the server's "error"
				// text, and unparsable JSON or a missing key falls to the catch with a generic
				// message.
				if (json.getString("status").equals("200")) {
					Analytics.tracker.track("removeinterest", "registrant",  registrantRecord.getText("id"), params[0].getTextOrDefault("name", ""));
				} else {
					result = json.getString("error");
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				result = "Something went wrong";
			}
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(final String errorMessage) {
		super.onPostExecute(errorMessage);

		if (this.outer.owner.loadingDialog != null && this.outer.owner.loadingDialog.isShowing()) {
			this.outer.owner.loadingDialog.dismiss();
		}

		if (errorMessage == null) {
			final ContentValues contentValues = new ContentValues();
			contentValues.put("isdeleted", "1");
			DatabaseHelper.update("interests", contentValues, "id = '" + this.outer.record.getText("id") + "'");
			this.outer.owner.reloadContent();
		} else if (this.outer.owner.getContext() != null) {
			Toast.makeText(this.outer.owner.getContext(), errorMessage, Toast.LENGTH_SHORT).show();
		}
	}
}
