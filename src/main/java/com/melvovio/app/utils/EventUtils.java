package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Intent;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.metadata.DatabaseHelper;

/**
 * Questions and steps about one event: its modules, whether the user may open it, opening it.
 */
public class EventUtils {

    public static boolean hasModule(String eventId, String moduleTypeId) {
        return ModuleNames.hasModuleLauncher(moduleTypeId, eventId);
    }

    /**
     * Makes the event the session's event when another one is open.
     */
    public static void checkEventId(String eventId) {
        if (!StringUtils.isBlank(eventId) && !eventId.equals(EventManager.getInstance().getEventId())) {
            EventManager.getInstance().setCurrentEvent(TCApplication.getAppContext(), eventId);
        }
    }

    /**
     * True when the server lists the event among those the user may not open.
     */
    public static boolean isEventBlocked(Activity activity, String eventId) {
        return DatabaseHelper.count("notaccessibleevents", "id", eventId) > 0;
    }

    /**
     * Loads and opens the session's event; the extras the app was started with go along.
     */
    public static void openEvent(Activity activity, Intent intent, EventManager session) {
        Intent open = new Intent();
        if (intent != null && intent.getExtras() != null) {
            open.putExtras(intent.getExtras());
        }
        open.putExtra("eventid", session.getEventId());
        Navigator.startActivityForResult(activity, open, Navigator.REQUEST_CODE_FORWARD, "");
    }
}
