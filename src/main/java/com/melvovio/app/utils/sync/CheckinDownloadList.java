/*
 * Downloads the check-ins of one event through SyncTask and tags each stored row as downloaded and
 * synced. getSyncTimestamp gives the newest downloaded ctime as the starting point, and onSynced
 * records the sync time in preferences.
 */
package com.melvovio.app.utils.sync;

import android.content.Context;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceInfo;
import com.melvovio.app.utils.PrefsHelper;
import com.melvovio.app.utils.SyncTask;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.List;

/**
 * Synchronizes the list of offline check-ins.
 * 
 */
public class CheckinDownloadList extends SyncTask {

	private String eventId;
	
	public CheckinDownloadList(final Context context, final String eventId) {
		super(context, "checkin/downloadlist", "checkin", 1000);
		
		this.eventId = eventId;
		
		addParam("eventid", eventId);
		
		addParam("lang", DeviceInfo.getLocale(context, eventId));
		
		// These tags let getSyncTimestamp count only downloaded rows.
		addContentValue("checkins", "from_downloader", "1");
		addContentValue("checkins", "synced", "1");
	}
	
	@Override
	protected void onSynced() {
		// Remember the last sync timestamp
		PrefsHelper.OfflineCheckIn.updateSyncTimestamp(context, eventId);
	}
	
	@Override
	protected void onFallback() {
	}
	
	@Override
	protected String getSyncTimestamp() {
		// The newest downloaded ctime for this task's event becomes the next request's
		// starting point.
		List<DataRecord> checkins = DatabaseHelper.query(
			String.format(
				"SELECT ctime FROM checkins WHERE from_downloader = '1' AND eventid = %1$s ORDER BY ctime DESC LIMIT 1",
				eventId
			)
		);
		// With no downloaded check-ins for the event, "0" is returned; a row whose ctime is empty
		// also yields "0".
		if (checkins.size() == 0) {
			return "0";
		}
		
		return checkins.get(0).getTextOrDefault("ctime", "0");
	}
}
