package com.melvovio.app.modules.profile;

import android.app.Activity;
import android.content.ContentValues;

import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.metadata.DatabaseHelper;

/**
 * The push permission of the current event, as the profile's push switch sets it.
 */
class PushPermissionTask {

	static class Result {

		/** Push stays allowed: the event's push channel is marked enabled; false when there is no event. */
		static Boolean success() {
			String eventId = EventManager.getInstance().getEventId();
			if (eventId == null) {
				return false;
			}
			ContentValues values = new ContentValues();
			values.put("enabled", "1");
			DatabaseHelper.update("pushchannels", values, "eventid = ?", new String[]{eventId});
			return true;
		}

		/** Push is turned off for the event; false (the switch flips back) when it could not be. */
		static Boolean failure(Activity activity) {
			return ProfileManager.ProfileRequests.disablePush(activity);
		}
	}
}
