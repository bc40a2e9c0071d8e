/*
 * Refreshes app data in the background each time the service is started. DownloadTask settles the
 * language and request timestamp, posts the app-data request and stores the store-update check in
 * preferences. When exactly one event is stored, it also fetches that event. The task returns an
 * integer: 1 success, 0 no response stream, -1 any exception, 2 or 3 login needed (text or
 * pincode), 4 suspended. onPostExecute turns that integer into a "<package>.update" broadcast and
 * then stops the service.
 */
package com.melvovio.app.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.ApiResponseHandler;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceInfo;
import com.melvovio.app.utils.SaltProvider;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.TextFormatter;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.UpdatePrefs;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.localization.LocalizationUpdater;
import com.melvovio.app.utils.PreferenceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateService 
extends	Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new DownloadTask().execute();
		// START_STICKY lets the system recreate the service after killing it, which calls
		// onStartCommand again and starts another download.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onDestroy() {

	}

	private class DownloadTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Set only when a single event was downloaded; onPostExecute then adds it to the login
		 * broadcast.
		 */
		private String eventId;

        /**
         * Writes all four update keys together with a synchronous commit, and does nothing when no
         * preferences are available.
         */
        private void saveUpdateSettings(String notifyUser, String shouldUpdate, String storeUrl, String version) {
            SharedPreferences mPrefs = PreferenceHelper.getPrefs(getApplicationContext());
            if (mPrefs == null)
                return;

            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString("notifyuser", notifyUser);
            editor.putString("shouldupdate", shouldUpdate);
            editor.putString("storeurl", storeUrl);
            editor.putString("version", version);
            editor.commit();
        }

		@Override
		protected void onPostExecute(Integer result) {
			Log.d("FRD", "PostExecute: "+result);

			// Results 2 and 3 tell receivers to stop and show a login screen (startnext false),
			// and 3 adds isPincode. Every other result, including 0, -1 and 4, sends startnext
			// true.
			if(result == 2 || result == 3){
				Intent intent = new Intent(getPackageName() + ".update");
				intent.putExtra("startnext", false);
				intent.putExtra("homebutton", false);
				if (!StringUtils.isBlank(eventId))
					intent.putExtra("eventid", eventId);

				if(result == 3) {
					intent.putExtra("isPincode", true);
				}

				sendBroadcast(intent);
			} else {
				Intent intent = new Intent(getPackageName() + ".update");
				intent.putExtra("startnext", true);
				sendBroadcast(intent);
			}

			// The service stops after each run, whatever the result.
			stopSelf();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try{
				Log.v("FRD_BG", "UpdateService.DownloadTask.doInBackground");

                DatabaseHelper.initialize(UpdateService.this);

				String lang = DeviceInfo.getLanguage(UpdateService.this, null);
				// Stays true unless the stored language differs from the current one; when false,
				// no stored timestamp is sent, so everything is downloaded again.
				boolean newTimestamp = true;

				// if language has changed, don't use timestamp, re-download everything
				if (DeviceInfo.getPreference(UpdateService.this, "lastLang") != null && !DeviceInfo.getPreference(UpdateService.this, "lastLang").equals(lang))
					newTimestamp = false;

				//Make sure the languages are correct (part 1)
				if(lang.equals("zh_CN"))
					lang = "zh-Hans";
				else if(lang.equals("zh_TW"))
					lang = "zh-Hant";
				else if(lang.contains("zh"))
					lang = "zh-Hans";

				// Stores the language code sent in this request for comparison on the next run.
				DeviceInfo.setPreference(UpdateService.this, "lastLang", lang);

				// After an app version change, the stored timestamps in events and app are reset
				// to "0". The current version is saved so the reset happens once per version.
				if(UpdatePrefs.hasVersionChanged(UpdateService.this)){
					ContentValues values = new ContentValues();
					values.put("timestamp", "0");
					DatabaseHelper.updateAll("events", values);
					DatabaseHelper.updateAll("app", values);

					UpdatePrefs.saveCurrentVersion(UpdateService.this);
				}

				// Seconds since the epoch, truncated to int; for example, 5,000 ms gives "5". The
				// same value goes out as currenttimestamp and into the hash.
				final String timestamp = String.valueOf((int)(System.currentTimeMillis()/1000));

				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				params2.add(new BasicNameValuePair("appid", AppConfig.appId));

				if(newTimestamp) {
					try{
						// If the app table has no row or the read fails, the exception is ignored
						// and the request goes out without a timestamp, just as after a language
						// change.
						DataRecord app = DatabaseHelper.rawQuery("SELECT timestamp as t FROM app").get(0);
						params2.add(new BasicNameValuePair("timestamp", app.getText("t")));
						Log.v("FRD_BG", "UpdateService.DownloadTask.doInBackground - app timestamp = " + DatabaseHelper.rawQuery("SELECT timestamp as t FROM app").get(0).getText("t"));
					}catch(Exception ignored){}
				}

				// Format is "android__<manufacturer> <model>__<release>".
				params2.add(new BasicNameValuePair("devicetype","android__" +Build.MANUFACTURER +" "+Build.MODEL+"__"+Build.VERSION.RELEASE));
				params2.add(new BasicNameValuePair("lang", lang));
				params2.add(new BasicNameValuePair("deviceid", DeviceInfo.getDeviceId(UpdateService.this)));
				params2.add(new BasicNameValuePair("currenttimestamp", timestamp));
				params2.add(new BasicNameValuePair("bundleid", "com.example.conferenceapp"));

				String username = PreferenceHelper.getLogin(UpdateService.this);
				// The hash covers the login, this request's timestamp, the stored salt and the
				// provider salt, concatenated in that order.
				String hash = TextFormatter.hash(username + timestamp + PreferenceHelper.getSalt(UpdateService.this) + SaltProvider.getSalt());
				params2.add(new BasicNameValuePair("login", username));
				params2.add(new BasicNameValuePair("hash", hash));

                String pckg = getPackageName();
                // Demo packages ask for pre-event data and skip the store-update check below.
                if(pckg != null && pckg.contains(".demoapp"))
                    params2.add(new BasicNameValuePair("status", "pre-event"));

				// A null stream makes the task return 0, but only after the update check below has
				// run.
				InputStream is = AppDataClient.requestAppData(params2);

                String appVersion;
                if(pckg != null && !pckg.contains(".demoapp")) {
                    appVersion = UpdatePrefs.getAppVersion(UpdateService.this);
                    // Update flags are cleared first, so a failed request or an unrecognized
                    // status never leaves stale values. Only a 200 response with a data object
                    // sets them again.
                    saveUpdateSettings("", "", "", appVersion);
                    //check for updates
                    List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
                    urlParams.add(new BasicNameValuePair("bundleid", pckg));
                    urlParams.add(new BasicNameValuePair("os", "android"));
                    urlParams.add(new BasicNameValuePair("appversion", appVersion));
                    urlParams.add(new BasicNameValuePair("osversion", Build.VERSION.RELEASE));
                    urlParams.add(new BasicNameValuePair("appid", AppConfig.appId));
                    String stringReponse = AppDataClient.fetchStringWithFlag("app/checkupdate", urlParams, UpdateService.this, false);
                    try {
                        JSONObject json = new JSONObject(stringReponse);
                        String status = json.optString("status");
                        String message = json.optString("error");
                        if (status.equals("200")) {
                            json = json.optJSONObject("data");
                            if (json != null) {
                                String shouldupdate = json.optString("shouldupdate");
                                saveUpdateSettings(json.optString("notifyuser"), shouldupdate, json.optString("storeurl"), appVersion);
                            }
                        } else if (status.equals("304")) {
                            message = json.optString("message");
                            saveUpdateSettings("","", "", appVersion);
                        }
                        else if (status.equals("400")) {
                            saveUpdateSettings("","", "", appVersion);
                        }
                    } catch(Exception e) {
                    }
                }

				if(is != null){
					ApiResponseHandler handler = new ApiResponseHandler(UpdateService.this);
					// The parsed action decides whether the event fetch runs and which result is
					// returned.
					ApiResponseHandler.Action action = handler.parse(is);

					// Localization refresh starts whatever the action is.
					LocalizationUpdater.startUpdate(UpdateService.this, null);

					if(action == ApiResponseHandler.Action.Continue){
						// The event fetch runs only when exactly one event row exists, and it is
						// wrapped in updatingEvent true and false broadcasts.
						if(DatabaseHelper.countRows("events") == 1 ){
                            Intent intent = new Intent(getPackageName() + ".update");
                            intent.putExtra("updatingEvent", true);
                            sendBroadcast(intent);
							eventId = DatabaseHelper.findFirst("events").getText("id");
							// The app request parameters are reused, with the event id and that
							// event's stored timestamp appended.
							params2.add(new BasicNameValuePair("eventid", eventId));
							params2.add(new BasicNameValuePair("timestamp", DatabaseHelper.findRecord("events", "id", eventId).getText("timestamp")));
							Log.v("FRD_BG", "UpdateService.DownloadTask.doInBackground - event timestamp = " + DatabaseHelper.findRecord("events", "id", eventId).getText("timestamp"));

							Log.d("FRD", "do getEvent");
							is = AppDataClient.postStream("getEvent", params2, UpdateService.this, true);
							// The event response replaces the app action, so the switch below
							// reflects the event result.
							action = handler.parseEvent(is, eventId);
							Log.d("FRD", "getEvent done");

							LocalizationUpdater.syncLocalizations(UpdateService.this, eventId);

							intent = new Intent(getPackageName() + ".update");
							intent.putExtra("eventid", eventId);
                            intent.putExtra("updatingEvent", false);
							sendBroadcast(intent);
						}
					}

					// Actions not listed here, Continue included, fall through to setup and return
					// 1.
					switch(action){
						case LoginText:
							return 2;
						case LoginPincode:
							return 3;
						case Suspended:
							return 4;
					}
				}else
					return 0;
				
				//Make sure the languages are correct (part 2)
				lang = DeviceInfo.getLanguage(UpdateService.this, null);
				// Setup runs only after new data is stored. A theme reset failure is printed but
				// does not change the result.
				TCApplication.setup(getBaseContext(), null);
				try{
					ThemeColors.reset(UpdateService.this);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				return 1;
			}catch(Exception e){
				e.printStackTrace();
				// Any exception in the run, including a network or database error, is reported as
				// -1. onPostExecute treats it like success and sends startnext true.
				return -1;
			}
		}
	}
}
