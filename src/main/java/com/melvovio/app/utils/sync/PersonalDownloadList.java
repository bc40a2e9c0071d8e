/*
 * Downloads personal program entries for one event into personal_download, with the response key
 * "personal" mapped to that table. The resume point is the newest stored timestamplastupdate, and
 * the sync and fallback hooks do nothing.
 */
package com.melvovio.app.utils.sync;

import android.content.Context;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceInfo;
import com.melvovio.app.utils.SyncTask;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.List;

public class PersonalDownloadList extends SyncTask {
	
	private String eventId;
	
	public PersonalDownloadList(final Context context, final String eventId) {
		super(context, "myprogram/downloadlist", "personal_download", 1000);
		
		this.eventId = eventId;
		
		addParam("eventid", eventId);
		
		addParam("lang", DeviceInfo.getLocale(context, eventId));
		
		// Response data under "personal" is stored in personal_download.
		addFieldMapping("personal", "personal_download");
		
	}
	
	@Override
	protected void onSynced() {

	}
	
	@Override
	protected void onFallback() {
			
	}
	
	@Override
	protected String getSyncTimestamp() {
		// Returns the latest timestamplastupdate for this task's event, or "0" to request
		// everything.
		List<DataRecord> syncs = DatabaseHelper.query(
				String.format(
						"SELECT timestamplastupdate FROM personal_download WHERE eventid = %1$s ORDER BY timestamplastupdate DESC LIMIT 1",
					eventId));
			
			// No stored rows for the event gives "0", and an empty timestamplastupdate also yields
			// "0".
			if (syncs.size() == 0) {
				return "0";
			}
			
			return syncs.get(0).getTextOrDefault("timestamplastupdate", "0");
		
		
	}
	

}
