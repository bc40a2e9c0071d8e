/*
 * Background check with the server on whether this app build should update, with the answer kept
 * in shared preferences. doInBackground sends the package name, platform, stored app version and
 * OS release to app/checkupdate. A 200 reply stores the data fields notifyuser, shouldupdate and
 * storeurl, while 304 and 400 blank them; each of these statuses also records the version that was
 * checked. onPostExecute then broadcasts an appUpdate intent in every case.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.melvovio.app.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateChecker extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	public UpdateChecker(Context context) {
		this.context=context;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String appid = context.getPackageName();
		// Package names containing .demoapp skip the request entirely, but the task still returns
		// true, so the broadcast is still sent.
		if(appid!=null&&!appid.contains(".demoapp"))
		{

			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("bundleid", appid));
			list.add(new BasicNameValuePair("os", "android"));
			String appversion = UpdatePrefs.getAppVersion(context);
			
			SharedPreferences prefs = PreferenceHelper.getPreferences(context);
			
			list.add(new BasicNameValuePair("appversion", appversion));
			list.add(new BasicNameValuePair("osversion", Build.VERSION.RELEASE));

			String response=AppDataClient.fetchStringWithFlag("app/checkupdate",list,context,false);

			JSONObject json = null;
			// Any exception from parsing or handling the reply is caught and ignored, leaving the
			// preferences as they were.
			try {
				json = new JSONObject(response);

				String status = json.optString("status");
				String error = json.optString("error");

				// Statuses are compared as strings. Any status other than 200, 304 or 400 leaves
				// the preferences untouched.
				if(status.equals("200")){

					JSONObject data = json.optJSONObject("data");
					if(data!=null){

						String shouldupdate=data.optString("shouldupdate");
						String notifyuser=data.optString("notifyuser");
						String storeurl=data.optString("storeurl");
						if(prefs!=null){
							SharedPreferences.Editor editor=prefs.edit();
							editor.putString("notifyuser", notifyuser);
							editor.putString("shouldupdate", shouldupdate);
							editor.putString("storeurl", storeurl);
							editor.putString("version", appversion);

							editor.commit();
						}
					}

				} else if(status.equals("304")){

					String message = json.optString("message");

					if(prefs!=null){
						SharedPreferences.Editor editor=prefs.edit();
						editor.putString("notifyuser", "");
						editor.putString("shouldupdate", "");
						editor.putString("storeurl", "");
						editor.putString("version", appversion);

						editor.commit();
					}

				} else if(status.equals("400")){

					if(prefs!=null){
						SharedPreferences.Editor editor=prefs.edit();
						editor.putString("notifyuser", "");
						editor.putString("shouldupdate", "");
						editor.putString("storeurl", "");
						editor.putString("version", appversion);

						editor.commit();
					}

				}



			} catch (Exception e) {}
		}

		// The result is always true, whatever the outcome of the check.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		Intent intent = new Intent("appUpdate");
		context.sendBroadcast(intent);
			
	}


}
