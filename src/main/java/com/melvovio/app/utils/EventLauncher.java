package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.melvovio.app.modules.notifications.ConversationMessageQueries;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.HashMap;

/**
 * An event's modules: which screen a module (a row of "launchers", by its moduletypeid) opens,
 * opening a module by its launcher row, and opening an event in its launcher screen.
 */
public class EventLauncher {

    private static final String TAG = "EventLauncher";
    private static final String MODULES = "com.melvovio.app.modules.";
    private static final String LAUNCHERS = MODULES + "launcher.";

    /** Module type id to the screen it opens. */
    private static final HashMap<String, String> SCREENS = new HashMap<String, String>() {{
        put("2", Navigator.GROUP);
        put("4", MODULES + "places.PlacesMapFragment");
        put("54", MODULES + "places.PlacesListFragment");
        put("5", Navigator.FLOORPLAN);
        put("72", Navigator.FLOORPLAN);
        put("74", MODULES + "favorites.FavoritesFragment");
        put("39", MODULES + "facebookshare.FacebookShareFragment");
        put("8", Navigator.ATTENDEE_LIST);
        put("14", Navigator.ATTENDEE_LIST);
        put("10", MODULES + "agenda.AgendaFragment");
        put("107", MODULES + "agenda.AgendaFragment");
        put("43", MODULES + "personalprogram.PersonalProgramFragment");
        put("49", Navigator.SETTINGS);
        put("60", MODULES + "formleads.FormFragment");
        put("61", MODULES + "formleads.FormFragment");
        put("62", MODULES + "formleads.FormFragment");
        put("99", MODULES + "formleads.FormFragment");
        put("70", Navigator.INBOX);
        put("101", Navigator.MESSAGES);
        put("90", MODULES + "profile.ProfileFragment");
        put("91", MODULES + "leadtracking.LeadTrackingFragment");
        put("92", MODULES + "scavengerhunt.ScavengerHuntFragment");
        put("93", Navigator.PARENT_DETAIL);
        put("94", MODULES + "activityfeedposts.FeedTabsFragment");
        put("95", MODULES + "agenda.PendingMeetingsFragment");
        put("102", Navigator.speakerDetail);
        put("103", MODULES + "activityFeed1.SelectSpeakerFragment");
        put("106", Navigator.speakerDetail);
    }};

    /** The screen the module of this launcher row opens, null when this build has none. */
    static String screenOf(DataRecord launcher) {
        String screen = SCREENS.get(launcher.getTextOrDefault("moduletypeid", ""));
        try {
            return screen == null ? null : Class.forName(screen).getName();
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** A launcher row is listed when its module has a screen to open. */
    public static boolean isVisible(DataRecord launcher) {
        return screenOf(launcher) != null;
    }

    public static boolean isLauncherVisible(DataRecord launcher) {
        return isVisible(launcher);
    }

    // ---- open a module -------------------------------------------------------------------

    /**
     * Opens the module of the launcher row with this id; the extras of intent go along.
     */
    static void open(Context context, String launcherId, Intent intent, Navigator.OpenType openType, boolean keepHistory) {
        DataRecord launcher = DatabaseHelper.findRecord("launchers", "id", launcherId);
        String screen = screenOf(launcher);
        if (screen == null) {
            Log.w(TAG, "No screen for module " + launcher.getTextOrDefault("moduletypeid", "") + " (launcher " + launcherId + ")");
            return;
        }
        intent.putExtra("launcherid", launcherId);
        intent.putExtra("eventid", launcher.getText("eventid"));
        intent.putExtra("moduletypeid", launcher.getText("moduletypeid"));
        intent.putExtra("type", "eventid");
        intent.putExtra("typeid", launcher.getText("eventid"));
        if (launcher.hasValue("groupid")) {
            intent.putExtra("groupid", launcher.getText("groupid"));
        }
        Navigator.open(context, intent, screen, launcher.getTextOrDefault("title", ""), openType, keepHistory);
    }

    public static void openLauncher(Activity activity, String launcherId, Navigator.OpenType openType, boolean keepHistory) {
        open(activity, launcherId, new Intent(), openType, keepHistory);
    }

    public static void openEvent(Activity activity, String launcherId, Navigator.OpenType openType, boolean keepHistory) {
        openLauncher(activity, launcherId, openType, keepHistory);
    }

    public static void open(Activity activity, String launcherId) {
        openLauncher(activity, launcherId, Navigator.OpenType.Activity, true);
    }

    // ---- open an event -------------------------------------------------------------------

    /** The launcher screen an event is shown in (events.launcherview). */
    static String launcherOf(String eventId) {
        String view = DatabaseHelper.findRecord("events", "id", eventId).getTextOrDefault("launcherview", "");
        if (view.equals("slidein")) {
            return LAUNCHERS + "LauncherDrawer";
        } else if (view.equals("list")) {
            return LAUNCHERS + "LauncherList";
        } else if (view.equals("listleft")) {
            return LAUNCHERS + "LauncherListLeft";
        }
        return LAUNCHERS + "Launcher";
    }

    /** Starts the launcher screen of the event, with the modules of the event. */
    static void startLauncher(Context context, String eventId, Intent intent) {
        intent.setClassName(context, launcherOf(eventId));
        intent.putExtra("type", "eventid");
        intent.putExtra("typeid", eventId);
        intent.putExtra("eventid", eventId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the loaded event in its launcher screen; finish closes the screen that loaded it
     * (false while that screen still has an intent to pass on).
     */
    public static void launch(Fragment fragment, String eventId, boolean finish) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        startLauncher(activity, eventId, new Intent());
        if (finish) {
            activity.finish();
        }
    }

    public static void launchEvent(Fragment fragment, String eventId, boolean finish) {
        launch(fragment, eventId, finish);
    }

    // ---- texts ---------------------------------------------------------------------------

    /** The badge of a module in the launcher: the unread messages of the messages module (101). */
    public static String getBadgeText(Context context, String moduleTypeId) {
        if ("101".equals(moduleTypeId)) {
            int unread = ConversationMessageQueries.countUnreadMessages();
            return unread > 0 ? String.valueOf(unread) : "";
        }
        return "";
    }

    /** The title of the module the screen was opened for. */
    public static String getLauncherTitle(Activity activity) {
        Intent intent = activity.getIntent();
        String launcherId = intent.getStringExtra("launcherid");
        if (!StringUtils.isBlank(launcherId)) {
            return DatabaseHelper.findRecord("launchers", "id", launcherId).getTextOrDefault("title", "");
        }
        String title = intent.getStringExtra("title");
        return title == null ? "" : title;
    }

    public static String getFilterTitle(Activity activity) {
        return getLauncherTitle(activity);
    }

    /** The open event. */
    public static String getId() {
        return EventManager.getInstance().getEventId();
    }
}
