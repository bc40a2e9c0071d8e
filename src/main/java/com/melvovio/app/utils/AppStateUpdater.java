package com.melvovio.app.utils;

import android.content.Context;

import com.melvovio.app.utils.sync.CheckinDownloadList;
import com.melvovio.app.utils.sync.RegistrantDownloadList;

/**
 * Keeps an event's offline data (its registrants and check-ins) up to date. Runs the downloads on
 * the calling thread, so it is called off the main thread.
 */
public class AppStateUpdater {

    /**
     * After the app's data is loaded: brings the offline lists up to date where offline check-in
     * is on for the event.
     */
    public static void updateState(Context context, String eventId) {
        if (!StringUtils.isBlank(eventId) && PrefsHelper.OfflineCheckIn.isOfflineUsage(context, eventId)) {
            refresh(context, eventId);
        }
    }

    /**
     * Downloads the event's registrants and check-ins (only what changed since the last run).
     */
    public static void refresh(Context context, String eventId) {
        if (StringUtils.isBlank(eventId) || !DeviceUtils.isOnline(context)) {
            return;
        }
        new RegistrantDownloadList(context, eventId).runSync();
        new CheckinDownloadList(context, eventId).runSync();
    }
}
