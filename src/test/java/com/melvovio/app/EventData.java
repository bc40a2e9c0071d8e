package com.melvovio.app;

import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.localization.LocalizationUpdater;

/**
 * For module tests: makes the event the open one and loads its data from the API stand-in the way
 * the app's silent refresh does (getApp, then getEvent), with the texts an event's load fetches
 * (getApplocalizations), on the given screen.
 */
public class EventData {

    public static void open(TCActivity activity, String eventId) {
        EventManager.getInstance().setCurrentEvent(activity, eventId);
        new AppDataLoader(activity).run();
        LocalizationUpdater.syncLocalizations(activity, eventId);
    }
}
