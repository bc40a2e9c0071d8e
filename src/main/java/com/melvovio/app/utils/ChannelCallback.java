/*
 * Handles the JSON reply for one channel. It saves a row built from the event id, the token and
 * the reply's id, with an enabled flag that inverts the reply's isdisabled value. It then starts a
 * GetChannelsTask to reload the channels for the event.
 */
package com.melvovio.app.utils;

import android.content.ContentValues;
import android.content.Context;

import com.melvovio.app.modules.channels.tasks.GetChannelsTask;

import org.json.JSONException;
import org.json.JSONObject;

final class ChannelCallback extends RequestBuilder.RequestCallback {
		final Context context;
		final String eventId;
		final String token;
		ChannelCallback(String eventId, String token, Context context) {
			this.eventId = eventId;
			this.token = token;
			this.context = context;
		}

		@Override
		public void onError(String error) {
			super.onError(error);
		}

		@Override
		protected void onJsonObject(JSONObject json) throws JSONException {
			super.onJsonObject(json);
			final ContentValues values = new ContentValues();
			values.put("eventid", eventId);
			values.put("id", json.getString("id"));			
			values.put("token",token);
			
			// The default is enabled ("1") when the reply has no isdisabled field. When the field
			// is present, an isdisabled of "1" becomes "0" and any other value becomes "1".
			String isDisabled ="1";
			
			if(json.has("isdisabled")){
				 isDisabled = json.getString("isdisabled");
				
				if(isDisabled!=null&&isDisabled.equals("1")){
					isDisabled="0";
				}else{
					isDisabled="1";
				}
				
			}
			values.put("enabled",isDisabled);//0 means not enabled
			AppInfo.saveChannel(eventId, values);

			new GetChannelsTask(context, null, eventId).execute();
		}
	}
