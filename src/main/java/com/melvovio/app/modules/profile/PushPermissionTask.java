package com.melvovio.app.modules.profile;

import android.app.Activity;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.AppInfo;
import com.melvovio.app.utils.EventManager;

/**
 * The push permission of the current event, as the profile's push switch sets it.
 */
class PushPermissionTask {

	static class Result {

		/** Push is allowed: the event's push channel is enabled on the server; false when it could not be. */
		static Boolean success() {
			return AppInfo.registerChannel(TCApplication.getAppContext(), EventManager.getInstance().getEventId(), "0");
		}

		/** Push is turned off for the event; false (the switch flips back) when it could not be. */
		static Boolean failure(Activity activity) {
			return ProfileManager.ProfileRequests.disablePush(activity);
		}
	}
}
