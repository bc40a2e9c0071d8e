package com.melvovio.app.utils.timeout;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.utils.AppConstants;
import com.melvovio.app.utils.ConfigRecord;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.PrefsHelper;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.PreferenceHelper;

/**
 * Utility class that handles timeout sessions.<br/>
 * <br/>
 * There are two methods that can be called.<br/>
 * Either the method {@link #checkAllTimeouts(Context)} is called, which will
 * perform a timeout for all events that have timeouts enabled.<br/>
 * <br/>
 * The other method is {@link #checkTimeout(Context, String)}, which will only
 * perform a timeout for the given eventId.
 * 
 */
public class SessionTimeout {

	/**
	 * Perform a timeout for every event that has timeouts enabled in the
	 * login settings.
	 * 
	 * @param context
	 *            The context that will be used to carry out the timeout.
	 */
	public static void checkAllTimeouts(Context context) {
		// Each enabled row expires its own event's data. Only the event open in the session
		// triggers navigation.
		for (ConfigRecord row : DatabaseHelper.getRows("loginsettings",
				"timeoutenabled ", "1")) {
			if (row.hasValue("eventid")) {
				expireEvent(context, row.getText("eventid"));
				onEventTimeout(context, row.getText("eventid"));
			}
		}
	}

	private static void expireEvent(Context context, String eventId) {
		final ConfigRecord event = DatabaseHelper.getFirstRow(
				"events", "id", eventId);

		// Resets the app's timestamp to "0" so its data counts as expired. Event data is cleared
		// even when there is no appid.
		if (event.hasValue("appid")) {
			// Expire data
			ContentValues values = new ContentValues();
			values.put("timestamp", "0");
			DatabaseHelper.update("app", values, "id = ?",
					new String[] { event.getText("appid") });
		}
		// Remove any other data for a certain event
		PreferenceHelper.clearEventData(context, eventId);
	}

	/**
	 * This method is called on every timeout that occurred.
	 * 
	 * @param context
	 *            The context when the method is called.
	 * @param eventId
	 *            The eventId on which the timeout occurred.
	 */
	private static void onEventTimeout(Context context, String eventId) {
		AppConstants.Dev.logWithTag("FRD_TIMEOUT EVENT ID : ", eventId);

		if (EventSession.getInstance().getEventId() != null) {
			AppConstants.Dev.logWithTag(
					"FRD_TIMEOUT EVENT ID INSTANCE : ",
					EventSession.getInstance().getEventId());
		}
		// A timeout for an event other than the one in the session only expires data. It does not
		// navigate. The comparison ignores case.
		if (!eventId.equalsIgnoreCase(EventSession.getInstance().getEventId())) {
			return;
		}

		// A single-event app leaves the event at once. A launcher reopens the splash screen. Any
		// other activity finishes with result code 415 so that its caller can react.
		if (TCApplication.isSingleEventApp()) {
			if (context instanceof BaseLauncher) {
				BaseLauncher tmp = (BaseLauncher) context;
				tmp.openSplash(null);
			} else if (context instanceof Activity) {
				Activity tmp = (Activity) context;
				tmp.setResult(415);
				tmp.finish();
			}
		} else {
			// Show timeout logout information on event selector
			PrefsHelper.TimeoutUtil.setTimeoutLogout(context, eventId, true);
		}
	}

	/**
	 * Perform a timeout on the given event id.
	 * 
	 * @param context
	 *            The context that will be used to carry out the timeout.
	 * @param eventId
	 *            The eventId of the event to perform a timeout on.
	 */
	public static void checkTimeout(Context context, String eventId) {
		if (eventId == null)
			return;

		expireEvent(context, eventId);
		onEventTimeout(context, eventId);
	}

}
