package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.metadata.DatabaseHelper;

/**
 * The session: which event is open. The choice is kept in preferences, so a restarted app opens
 * the same event; null means no event is selected.
 */
public class EventManager {

    private static final String PREFS = "eventsession";
    private static final String KEY_EVENT_ID = "eventid";

    private static EventManager instance;

    private String eventId;

    protected EventManager() {
    }

    public static synchronized EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
            Context context = TCApplication.getAppContext();
            if (context != null) {
                instance.eventId = context.getSharedPreferences(PREFS, 0).getString(KEY_EVENT_ID, null);
            }
        }
        return instance;
    }

    public static EventManager getSession() {
        return getInstance();
    }

    public static EventManager getEventManager() {
        return getInstance();
    }

    public static EventManager getCurrentEvent() {
        return getInstance();
    }

    public static EventManager getCurrent() {
        return getInstance();
    }

    public String getEventId() {
        return eventId;
    }

    public String getCurrentEventId() {
        return getEventId();
    }

    public String getCurrentId() {
        return getEventId();
    }

    public String getId() {
        return getEventId();
    }

    /**
     * Makes the event current and keeps the choice; a blank id clears it.
     */
    public void setCurrentEvent(Context context, String eventId) {
        this.eventId = StringUtils.isBlank(eventId) ? null : eventId;
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, 0).edit();
            if (this.eventId == null) {
                editor.remove(KEY_EVENT_ID);
            } else {
                editor.putString(KEY_EVENT_ID, this.eventId);
            }
            editor.commit();
        }
    }

    public void selectEvent(Activity activity, String eventId) {
        setCurrentEvent(activity, eventId);
    }

    /**
     * Opens the session of an event the user is logged in to, and loads the user's meetings of it
     * in the background.
     */
    public void login(Context context, String eventId) {
        setCurrentEvent(context, eventId);
        new Thread(new AgendaRefreshTask(this, context.getApplicationContext(), AppConfig.appId)).start();
    }

    public String getEventName(Context context) {
        if (eventId == null) {
            return "";
        }
        return DatabaseHelper.findRecord("events", "id", eventId).getTextOrDefault("name", "");
    }

    /**
     * The language of the open event, or null when no event is open.
     */
    public String getLanguage() {
        Context context = TCApplication.getAppContext();
        if (eventId == null || context == null) {
            return null;
        }
        return DeviceInfo.getLanguage(context, eventId);
    }
}
