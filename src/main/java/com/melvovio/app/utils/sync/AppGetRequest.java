/*
 * Builds an app/get request for one app id, and the nested callback stores the response locally.
 * The constructor sends the app id, the stored app timestamp when one exists, and a pre-event
 * status for demo package names. On success the callback parses the app, events, not-accessible
 * events, venues, languages and any embedded login response, then starts an appearance fetch and
 * calls onLoaded. A no-content-change reply skips the parsing but ends the same way, and errors
 * are split into a login failure or a general failure.
 */
package com.melvovio.app.utils.sync;

import android.content.Context;
import android.util.JsonReader;

import com.melvovio.app.loopdcontainer.AppearanceFetcher;
import com.melvovio.app.utils.ApiResponseHandler;
import com.melvovio.app.utils.AttendeeParser;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.RequestBuilder;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs an /app/get request.
 * 
 */
public class AppGetRequest extends RequestBuilder {
	
	public AppGetRequest(final Context context, final String appId) {
		super(context, "app/get");
		
		this.context = context;
		
		addParam("appid", appId);

		// The timestamp parameter is sent only when the locally stored app record has one;
		// otherwise it is left out.
		DataRecord record = DatabaseHelper.getRecord("app", "id", appId);
		
		if (record.hasValue("timestamp")) {
			addParam("timestamp", record.getText("timestamp"));
		}
		
		if (context != null) {
			String bundleId = context.getPackageName();
			// A null context or package name skips this check, while a package name containing
			// ".demoapp" anywhere adds status=pre-event.
			if (bundleId != null && bundleId.contains(".demoapp")) {
				addParam("status", "pre-event");
			}
		}
	}
	
	private interface AppGetRequestCallbackInterface {
	}
	
	public static abstract class AppGetRequestCallback extends RequestCallback implements AppGetRequestCallbackInterface {
		
		Context context;
		
		private String appId;
		
		public AppGetRequestCallback(final Context context, final String appId) {
			this.context = context;
			this.appId = appId;
		}
		
		@Override
		public void onError(final String message) {
			super.onError(message);
			
			// This is an exact, case-sensitive match that runs after the base handler; every other
			// message goes to onFailed.
			if (message.equals("Incorrect login")) {
				onLoginFailed();
			} else {
				onFailed(message);
			}
		}
		
		@Override
		protected void onNoContentChange() {
			super.onNoContentChange();
			
			// This appId is the one given to the constructor, and onLoaded runs even when the
			// fetch is skipped.
			if (context != null && appId != null) {
				AppearanceFetcher.fetchAppearance(context, appId, new AppearanceFetcher.GetAppearanceCallback());
			}
			
			onLoaded(appId);
		}
		
		@Override
	    public void onJsonObject(final JSONObject json) throws JSONException {
	        super.onJsonObject(json);
	        
	        String apiappid = null;
	        if (json.has("app")) {
	        	AttendeeParser.parse("app", json.getJSONArray("app"));
	        	
	        	try {
					JSONArray appdata = json.getJSONArray("app");
					// apiappid ends as the id of the last element that has one; if none does, or
					// reading throws, it stays null for the steps below.
					for(int i = 0; i < appdata.length(); i++) {
						JSONObject obj = appdata.getJSONObject(i);
						if(obj.has("id")) {
							apiappid = obj.getString("id");
						}
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
				
	        }

	        if (json.has("events")) {
	        	String environment = null;
	        	
	        	// The environment is read from the record the app parse above just stored, so the
	        	// app block must run before the events block.
	        	if (apiappid != null) {
	        		DataRecord app = DatabaseHelper.getRecord("app", "id", apiappid);
	        		environment = app.getTextOrDefault("environment", null);
	        	}
	        	
	        	JSONArray array = json.getJSONArray("events");
	        	for (int i = 0; i < array.length(); i++) {
	        		// getString("id") is outside any try, so an event without an id throws out of
	        		// onJsonObject and stops the remaining steps.
	        		JSONObject event = array.getJSONObject(i);
	        		
	        		// Remove the event from the not-accessible list.
	        		DatabaseHelper.deleteWhere("notaccessibleevents", "id", event.getString("id"));
	        		
	        		if (environment != null) {
	        			event.put("environment", environment);
	        		}
	        		
	        		AttendeeParser.parse("events", event);
	        	}
			}

	        // This is parsed after the events loop, so an id listed in both places is stored as
	        // not accessible again.
	        if (json.has("notaccessibleevents")) {
	        	AttendeeParser.parse("notaccessibleevents", json.getJSONArray("notaccessibleevents"));
	        }
	        
	        if (json.has("venues")) {
	        	AttendeeParser.parse("venues", json.getJSONArray("venues"));
	        }
	        
	        if (json.has("languages")) {
	        	AttendeeParser.parse("languages", json.getJSONArray("languages"));
	        }
	        
	        if (json.has("checklogin")) {
	        	// The checklogin object is turned back into text so processLogin can read it
	        	// through a JsonReader; failures are printed and swallowed.
	        	try {
	        		// The response contains a checklogin response
	        		JSONObject data = json.getJSONObject("checklogin");
					StringReader r = new StringReader(data.toString());
					JsonReader reader = new JsonReader(r);
					
					ApiResponseHandler.processLogin(context, reader);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        
	        if (context != null && apiappid != null) {
	        	AppearanceFetcher.fetchAppearance(context, apiappid, new AppearanceFetcher.GetAppearanceCallback());
			}
	        
	        onLoaded(apiappid);
		}
		
		// When the app is loaded and is permanently stored in the database.
		public abstract void onLoaded(final String appId);
		public abstract void onLoginFailed();
		public abstract void onFailed(final String errorMessage);
	}
}
