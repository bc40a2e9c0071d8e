/*
 * Builds a getEvent request from the app id, the event id, a locale, the current time in seconds,
 * the stored event timestamp, the package name and the device id. executeTask runs a background
 * task that posts the request, hands the stream to ApiResponseHandler and syncs localizations.
 * Unless the action is NoAccess or Suspended, it then queues image URLs from the appearance, event
 * appearance, ad and launcher tables into an ImageLoader. Back on the main thread, callback2 gets
 * onContinue for Continue and onNoAccess otherwise, so setCallback must be called before
 * executeTask.
 */
package com.melvovio.app.utils.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.melvovio.app.utils.ApiClient;
import com.melvovio.app.utils.ApiResponseHandler;
import com.melvovio.app.utils.ApiResponseHandler.Action;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceInfo;
import com.melvovio.app.utils.RequestBuilder;
import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.app.utils.localization.LocalizationUpdater;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.io.InputStream;
import java.util.List;

/**
 * Performs a getEvent call and loads the images.
 * 
 */
public class EventRequest extends RequestBuilder {
	
	private String eventId;
	
	public EventRequest(final Context context, final String eventId) {
		super(context, "getEvent");
		
		this.eventId = eventId;
		
		System.currentTimeMillis();
		
		// The time is in whole seconds, so 1700000000123 ms becomes "1700000000".
		String currentTimestamp = String.valueOf((int)(System.currentTimeMillis() / 1000));
		// "0" is sent when the event has no stored timestamp.
		String timestamp = DatabaseHelper.getRecord("events", "id", eventId).getTextOrDefault("timestamp", "0");
		
		String locale = DeviceInfo.getLocale(context, eventId);
		
		// Map the Chinese locale variants to their script tags.
		if (locale.equals("zh_CN")) {
			locale = "zh-Hans";
		} else if (locale.equals("zh_TW")) {
			locale = "zh-Hant";
		}
		
		addParam("appid", AppConfig.appId);
		addParam("eventid", eventId);
		addParam("lang", locale);
		addParam("currenttimestamp", currentTimestamp);
		addParam("timestamp", timestamp);
		addParam("bundleid", context.getPackageName());
		addParam("deviceid", DeviceInfo.getDeviceId(context));
	}
	
	private interface GetEventRequestCallbackInterface {
	}
		
	public static abstract class GetEventRequestCallback extends RequestCallback implements GetEventRequestCallbackInterface {
		public abstract void onNoAccess();
		public abstract void onContinue();
	}
	
	private GetEventRequestCallback callback2;
	
	/**
	 * A null callback is accepted, and results are then dropped; the method returns this so calls
	 * can be chained.
	 */
	public EventRequest setCallback(final GetEventRequestCallback callback2) {
		this.callback2=callback2;
		if(callback2!=null)
			callback2.setRequest(this);
		return this;
	}
	
	@Override
	public void executeTask() {

		 // A new task is created on each call because an AsyncTask instance can execute only once.
		 new GetEventRequestAsyncTask().execute();
	}
	
	private class GetEventRequestAsyncTask extends AsyncTask<Void, String, Action>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Action result) {
			// Every action other than Continue, including Suspended, is reported as onNoAccess.
			if (callback2 != null) {
				if (result == Action.Continue) {
					callback2.onContinue();
				} else {
					callback2.onNoAccess();
				}
			}
		}

		@Override
		protected Action doInBackground(Void... params) {
			ApiResponseHandler handler = new ApiResponseHandler(context);
            InputStream input = ApiClient.postStream("getEvent", getParamList(), context, !useCache);
			Action action = handler.handleResponse(input, eventId);
            
            // Download localization data
            LocalizationUpdater.syncLocalizations(context, eventId);
 
            // Localization sync has already run above, so it happens even for NoAccess or
            // Suspended; only the image queuing is skipped.
            if (action == Action.NoAccess || action == Action.Suspended) {
            	return action;
            }
            
            // Load images in the background
            ImageLoader loader = new ImageLoader(context);
            
            // Background image
            List<DataRecord> backgrounds = DatabaseHelper.queryWhere("appearance", "type = 'image' AND appid", AppConfig.appId);
            for (DataRecord record: backgrounds) {
            	if (record.hasValue("value")) {
            		loader.add(record.getTextOrDefault("value", ""));
            	}
            }

            // Event background image
            List<DataRecord> appearances = DatabaseHelper.queryWhere("eventappearance", "type", "image");
            for (DataRecord record: appearances) {
            	if (record.hasValue("value")) {
            		loader.add(record.getTextOrDefault("value", ""));
            	}
            }

            // Ad images
            List<DataRecord> ads = DatabaseHelper.queryTable("ad");
            
        	for (DataRecord record : ads) {
            	if (record.hasValue("image")) {
            		loader.add(record.getText("image"));
            	}
            	
            	// iPad ad images are queued only when AppConfig.loaded is true.
            	if (AppConfig.loaded && record.hasValue("image_ipad")) {
            		loader.add(record.getText("image_ipad"));
            	}
            }

            List<DataRecord> launchers = DatabaseHelper.queryTable("launchers");
            for (DataRecord record: launchers) {
            	if (record.hasValue("icon")) {
            		loader.add(record.getText("icon"));
            	}
            }
            
            return action;
		}
	}
}
