package com.melvovio.app.modules.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;

import com.melvovio.app.utils.ApiResponseHandler;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.PreferenceHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Fetches the user's own record from the server (checklogin gives it as "user"), keeps it with the
 * login and shows the profile again; without a login or a readable answer the cached profile stays.
 */
class ProfileFetchTask extends AsyncTask<Void, Void, Boolean> {
	final ProfileFragment fragment;
	private final Context context;

	ProfileFetchTask(final ProfileFragment fragment) {
		this.fragment = fragment;
		this.context = fragment.getContext() == null ? null : fragment.getContext().getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(final Void... params) {
		if (context == null || !PreferenceHelper.isLoggedIn(context)) {
			return false;
		}
		final ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("eventid", fragment.getArguments().getString("eventid", "")));
		final String content = AppDataClient.postString("checklogin", postData, context);
		try {
			final JSONObject json = new JSONObject(content);
			final JSONObject data = json.optJSONObject("data");
			if (!"200".equals(json.optString("status")) || data == null || data.optJSONObject("checklogin") == null) {
				return false;
			}
			ApiResponseHandler.processLogin(context, new JsonReader(new StringReader(data.getJSONObject("checklogin").toString())));
			return true;
		} catch (Exception exception) {
			exception.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(final Boolean fetched) {
		if (fetched && fragment.isAdded() && fragment.getView() != null) {
			fragment.populateProfile();
		}
	}
}
