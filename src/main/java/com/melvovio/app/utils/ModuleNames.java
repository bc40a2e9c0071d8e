/*
 * Maps module names to module type ids and answers questions about rows of the launchers table:
 * whether an event has a launcher of a type, and that launcher's id or title. Name-based methods
 * first translate the name through moduleIds, while the others take a type id directly. The
 * current-event variants read the event id from EventManager.getInstance(). Id and title lookups
 * fall back to an empty string through getTextOrDefault. withSessionIds writes into the map it
 * receives, so calls that pass moduleIds change that shared static map for every later caller.
 */
package com.melvovio.app.utils;

import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.HashMap;

public class ModuleNames {

    /**
     * Module name keys for moduleIds and fallbackModuleIds; the upper-case aliases below hold the
     * same strings.
     */
    public static String news = "news";
    public static String exhibitors = "exhibitors";
    public static String sessions = "sessions";
    public static String attendees = "attendees";
    public static String catalog = "catalog";
    public static String sponsors = "sponsors";
    public static String notes = "notes";
    public static String speakers = "speakers";
    public static String places = "places";
    public static String favorites = "favorites";
    public static String favoritesV2 = "favoritesv2";
    public static String myProfile = "myprofile";
    public static String activityFeed = "activityfeed";
    public static String meetingRequest = "meetingrequest";
    public static String checkin = "checkin";
    public static String SESSIONS = sessions;
    public static String ACTIVITY_FEED = activityFeed;


    // Ids
    public static HashMap<String, String> moduleIds = new HashMap<String, String>() {{
        // Module type ids by name. favorites, myProfile and meetingRequest have no entry, so
        // lookups for them give null. The sessions value may be replaced by withSessionIds.
        put(news, "1");
        put(exhibitors, "2");
        put(sessions, "10");
        put(attendees, "8");
        put(catalog, "16");
        put(sponsors, "3");
        put(notes, "35");
        put(speakers, "7");
        put(places, "4");
        put(checkin, "93");
        put(favoritesV2, "74");
        put(activityFeed, "94");
    }};

    /**
     * Read only by getFallbackLauncherId; any key other than sponsors maps to null.
     */
    private static HashMap<String, String> fallbackModuleIds = new HashMap<String, String>() {{
        put(sponsors, "37");
    }};

    @Deprecated
    public static String getTitleForKey(String key, String eventId) {
        // Translates through moduleIds directly, without the sessions rewrite that
        // hasLauncherForKey and getLauncherIdForKey apply.
        return getLauncherTitle(moduleIds.get(key), eventId);
    }

    @Deprecated
    public static boolean hasLauncherForKey(String key, String eventId) {
        return DatabaseHelper.countRows(
                "launchers",
                "eventid == '" + eventId + "' AND moduletypeid",
                withSessionIds(moduleIds).get(key)) > 0;
    }

    /**
     * Adds the updated id's for sessions to the map of module id's.
     *
     * @return the updated map.
     */
    public static HashMap<String, String> withSessionIds(HashMap modulemap) {
        // Checks the current event from EventManager, whatever event the caller is asking about.
        // Example: if the current event has a launcher of type 107, sessions maps to 107,
        // otherwise back to 10.
        if (ModuleNames.hasLauncherInCurrentEvent("107")) {
            modulemap.put("sessions", "107");
        } else {
            modulemap.put("sessions", "10");
        }
        return modulemap;
    }

    public static boolean hasSocialShare(String key, String eventid) {
        if (!StringUtils.isBlank(key) && !StringUtils.isBlank(eventid)) {
            // key is a module type id; the first launcher of that type for the event supplies the
            // launcher id, and the result is true when at least one socialshare row references it.
            // A blank argument or no launcher row with an id gives false.
            DataRecord dr = DatabaseHelper.queryFirstRow("launchers", "moduletypeid =? AND eventid =?", new String[]{key, eventid});
            if (dr != null && dr.hasValue("id")) {
                return DatabaseHelper.queryCount("socialshare", "eventid =? AND launcherid =?", new String[]{eventid, dr.getText("id")}) > 0;
            }
        }
        return false;
    }

    static boolean hasModuleLauncher(String key, String eventId) {
        // True when countRows finds any launchers row for this event and module type id.
        return DatabaseHelper.countRows(
                "launchers",
                "eventid == '" + eventId + "' AND moduletypeid",
                key) > 0;
    }

    public static String getLauncherTitleById(String id, String eventId) {
        // Looks up by launcher id rather than by module type id.
        return DatabaseHelper.getFirstRow(
                "launchers",
                "eventid == '" + eventId + "' AND id",
                id).getTextOrDefault("title", "");
    }

    /**
     * Returns the launcher id for the key using the fallback module type ids.
     */
    @Deprecated
    public static String getFallbackLauncherId(String key, String eventId) {
        return DatabaseHelper.getFirstRow("launchers", "eventid == '" + eventId + "' AND moduletypeid", fallbackModuleIds.get(key)).getTextOrDefault("id", "");
    }

    public static String getLauncherId(String key, String eventId) {
        return DatabaseHelper.getFirstRow("launchers", "eventid == '" + eventId + "' AND moduletypeid", key).getTextOrDefault("id", "");
    }

    public static String getLauncherTitle(String key, String eventId) {
        return DatabaseHelper.getFirstRow("launchers", "eventid == '" + eventId + "' AND moduletypeid", key).getTextOrDefault("title", "");
    }

    @Deprecated
    public static String getLauncherIdForKey(String key, String eventId) {
        return DatabaseHelper.getFirstRow("launchers", "eventid == '" + eventId + "' AND moduletypeid", withSessionIds(moduleIds).get(key)).getTextOrDefault("id", "");
    }

    @Deprecated
    public static boolean isModuleEnabled(String key) {
        return hasLauncherForKey(key, EventManager.getInstance().getCurrentEventId());
    }

    /**
     * findLauncherId, getTitle and isActive only forward to the deprecated name-based methods.
     */
    public static String findLauncherId(String key, String eventId) {
        return getLauncherIdForKey(key, eventId);
    }

    public static String getTitle(String key, String eventId) {
        return getTitleForKey(key, eventId);
    }

    public static boolean isActive(String key, String eventId) {
        return hasLauncherForKey(key, eventId);
    }

    /** Whether the event has a launcher of this module type. */
    public static boolean isAvailable(String moduleTypeId, String eventId) {
        return hasModuleLauncher(moduleTypeId, eventId);
    }

    /** Whether the current event has a launcher of this module type. */
    public static boolean isEnabled(String moduleTypeId) {
        return hasLauncherInCurrentEvent(moduleTypeId);
    }

    public static boolean hasLauncherInCurrentEvent(String key) {
        return hasModuleLauncher(key, EventManager.getInstance().getCurrentEventId());
    }

    public static boolean hasNotesForLauncher(String key) {
        //check if module is enabled first.
        if (!hasLauncherInCurrentEvent("35")) {
            return false;
        }
        // The 35 checked above is the notes type id in moduleIds. The count is of notes rows whose
        // launcherid equals the id that getLauncherId returns for this type in the current event.
        long amt = DatabaseHelper.countRows("notes", "launcherid", getLauncherId(key, EventManager.getInstance().getCurrentEventId()));
        return amt != 0;
    }

    public static String getCurrentEventKey() {
        // Appending an empty string turns the id into its string form before LinkResolver.resolve.
        return LinkResolver.resolve(EventLauncher.getId() + "");
    }

    public static boolean usesOnlineAttendees(String eventId) {
        DataRecord localDr = DatabaseHelper.getFirstRow("attendeessettings", "eventid", eventId);
        // False when the event's attendeessettings row has no offlineattendees value; otherwise
        // true only when the value is not "1", so "0" gives true and "1" gives false.
        if (!localDr.hasValue("offlineattendees"))
            return false;
        return !localDr.getTextOrDefault("offlineattendees", "1").equals("1");
    }
}
