package com.melvovio.app.modules.scavengerhunt;

import android.app.Activity;
import android.content.ContentValues;

import com.melvovio.app.utils.metadata.DatabaseHelper;

/**
 * Tells the server that an item of the hunt was found: the scan is queued (scavengerhunt_queue)
 * and sent by PostSyncTasks, which drops it once taken; offline it waits for the next connection.
 */
class ScanLogger {

	static void logScan(Activity activity, String eventId, String itemId) {
		String launcherId = activity.getIntent().getStringExtra("launcherid");
		ContentValues values = new ContentValues();
		values.put("eventid", eventId);
		values.put("launcherid", launcherId == null ? "" : launcherId);
		values.put("value", itemId);
		DatabaseHelper.insert("scavengerhunt_queue", values);
		PostSyncTasks.run(activity.getApplicationContext());
	}
}
