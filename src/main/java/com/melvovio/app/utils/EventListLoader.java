package com.melvovio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The list of events the user keeps (the container app's recent events).
 */
public class EventListLoader {

    /** Result extra asking the event list to load again. */
    public static final String EXTRA_RELOAD = "reload";

    private static final String PREFS = "eventlist";
    private static final String KEY_FAVORITES = "favorites";

    public static void setFavorite(Context context, String eventId, boolean favorite) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        Set<String> favorites = new HashSet<String>(prefs.getStringSet(KEY_FAVORITES, new HashSet<String>()));
        if (favorite) {
            favorites.add(eventId);
        } else {
            favorites.remove(eventId);
        }
        prefs.edit().putStringSet(KEY_FAVORITES, favorites).commit();
    }
}
