package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melvovio.app.BaseActivity;
import com.melvovio.questsoftwareevents300001293.R;

/**
 * Opens the app's screens. A target is the class name of a screen: a fragment is shown in a
 * BaseActivity (its "clazz" extra), or in the content box of the screen in front (OpenType
 * ContextBox); an activity is started as it is. The intent's extras are the screen's arguments,
 * the title goes in as "title". A target that is null has no screen in this build: nothing opens.
 * A target may name after '#' the table of the record its screen shows; it goes in as "table".
 * LAUNCHER opens a module of the event by its launcher row ("launcherid"), or the event ("eventid").
 */
public class Navigator {

    private static final String TAG = "Navigator";

    /** The activity in front; set by TCActivity when it resumes. */
    public static FragmentActivity currentActivity;

    public enum OpenType {
        Activity, ActivityChild, ContextBox
    }

    /** A route: the target, its arguments and its title. */
    public static class NavigationObject {
        public String target;
        public Intent arguments;
        public String options;

        public NavigationObject(String target, Intent arguments, String options) {
            this.target = target;
            this.arguments = arguments;
            this.options = options;
        }
    }

    private static final String MODULES = "com.melvovio.app.modules.";

    public static final String LAUNCHER = "launcher";

    public static final String SESSION_DETAIL = MODULES + "sessions.SessionDetailFragment";
    public static final String PARENT_DETAIL = MODULES + "checkin.CheckinDetailFragment";
    public static final String MEETING_REQUEST = MODULES + "meetingrequest.MeetingRequestFragment";
    public static final String EVENT_DETAIL = MEETING_REQUEST;
    public static final String SHOW_HOME_AS_UP_KEY = MODULES + "meetingrequest.InviteesFragment";
    public static final String MEETING_DECLINE = MODULES + "meetings.MeetingDeclineFragment";
    public static final String REQUEST_CODE = SESSION_DETAIL;

    public static final String SETTINGS = MODULES + "settings.SettingsFragment";
    public static final String STATUS = MODULES + "profile.StatusFragment";
    public static final String TRAVEL_DETAILS = MODULES + "eventdetail.TravelDetailsFragment";
    public static final String INTERESTS = MODULES + "profile.InterestsFragment";
    public static final String DETAIL = MODULES + "profile.PersonalInfoFragment";

    public static final String CHECKIN_SEARCH = MODULES + "checkin.CheckinSearchFragment";
    public static final String CHECKIN_SCAN = MODULES + "checkin.CheckinTabsFragment";
    public static final String CHECKIN_DETAIL = PARENT_DETAIL;
    public static final String DETAIL_REQUEST = PARENT_DETAIL;
    public static final String EXPLAIN = MODULES + "help.HelpFragment";
    public static final String REGISTRANT = MODULES + "attendees.AttendeeDetailFragment#registrant";
    public static final String ATTENDEE = MODULES + "leadtracking.AttendeeDetailFragment";
    public static final String LEAD = MODULES + "attendees.AttendeeDetailFragment";

    public static final String ATTENDEE_DETAIL = MODULES + "attendees.AttendeeDetailFragment";
    public static final String TARGET_ACTIVITY = MEETING_REQUEST;
    public static final String ATTENDEE_LIST = MODULES + "attendees.AttendeeListFragment";
    public static final String GROUP = MODULES + "groups.GroupItemsFragment";
    public static final String EXHIBITOR = ATTENDEE_DETAIL + "#exhibitors";
    public static final String CATALOG = ATTENDEE_DETAIL + "#catalog";
    public static final String SPEAKER = ATTENDEE_DETAIL + "#speakers";
    public static final String PLACE_DETAIL = MODULES + "places.PlaceDetailFragment";
    public static final String PLACE = PLACE_DETAIL;
    public static final String FLOORPLAN = MODULES + "floorplan.FloorplanFragment";
    public static final String FLOORPLAN_GROUP = FLOORPLAN;
    public static final String FLOORPLAN_MAP = FLOORPLAN;
    public static final String CATEGORIES = MODULES + "groups.CategoryListFragment";
    public static final String CATEGORY_LIST = CATEGORIES;
    public static final String EXHIBITOR_PICKER = MODULES + "floorplan.ExhibitorPickerFragment";

    public static final String postDetail = MODULES + "activityfeedposts.PostDetailFragment";
    public static final String newPost = MODULES + "activityFeed1.AddPostFragment";
    public static final String requestCode = newPost;
    public static final String COMMENTS = newPost;
    public static final String LIKED_BY = MODULES + "activityFeed1.FeedHostFragment";
    public static final String IMAGE_VIEWER = MODULES + "activityFeed1.FullScreenImageFragment";
    public static final String SHARE_SCREEN = MODULES + "activityFeed1.ShareFragment";
    public static final String TARGET_SELECT_TOPICS = MODULES + "activityFeed1.SelectTopicsFragment";
    public static final String TARGET_ACTIVITY_FEED = MODULES + "activityFeed1.ActivityFeedFragment";

    public static final String INBOX = MODULES + "inbox.InboxFragment";
    public static final String MESSAGES = INBOX;
    public static final String NOTIFICATION_CENTER = MODULES + "notifications.NotificationCenterFragment";
    public static final String NEW_CHAT_TARGET = MODULES + "inbox.NewChatFragment";
    public static final String CONVERSATION_TARGET = MODULES + "inbox.ConversationDetailFragment";
    public static final String CONVERSATION = CONVERSATION_TARGET;
    public static final String ADD_PARTICIPANTS = MODULES + "inbox.ParticipantListFragment";
    public static final String PARTICIPANT_SELECT = MODULES + "inbox.ConversationEditDialog";
    public static final String detailActivityClass = MODULES + "notifications.MessageDetailFragment";
    public static final String REQUEST_CODE_FORWARD = MODULES + "eventloader.LoadEventFragment";

    public static final String speakerDetail = MODULES + "askaquestion.AskAQuestionFragment";
    public static final String DETAIL_ACTIVITY = MODULES + "askaquestion.QuestionDetailFragment";
    public static final String NOTES = MODULES + "notes.NotesFragment";
    public static final String WEB = "com.melvovio.app.utils.WebFragment";
    public static final String destination = MODULES + "favorites.FavoritesFragment";
    public static final String NAV_TARGET = "com.melvovio.app.utils.ConfBagListFragment";

    // ---- open a screen -------------------------------------------------------------------

    public static void open(Context context, Intent intent, String target, String title,
                            OpenType openType, boolean keepHistory, boolean newTask) {
        if (target == null) {
            Log.w(TAG, "No screen for \"" + title + "\" in this build");
            return;
        }
        if (intent == null) {
            intent = new Intent();
        }
        if (target.equals(LAUNCHER)) {
            openLauncher(context, intent, title, openType, keepHistory);
            return;
        }
        int table = target.indexOf('#');
        if (table > 0) {
            intent.putExtra("table", target.substring(table + 1));
            target = target.substring(0, table);
        }
        Class<?> screen;
        try {
            screen = Class.forName(target);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "No screen " + target);
            return;
        }
        intent.putExtra("title", title);

        if (openType == OpenType.ContextBox && Fragment.class.isAssignableFrom(screen)
                && context instanceof FragmentActivity
                && ((FragmentActivity) context).findViewById(R.id.contentbox1) != null) {
            FragmentActivity activity = (FragmentActivity) context;
            Bundle args = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            Fragment fragment = Fragment.instantiate(activity, target, args);
            androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager()
                    .beginTransaction().replace(R.id.contentbox1, fragment);
            if (keepHistory) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
            return;
        }

        if (Activity.class.isAssignableFrom(screen)) {
            intent.setClass(context, screen);
        } else {
            intent.setClass(context, BaseActivity.class);
            intent.putExtra("clazz", target);
        }
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // request code 0: the result goes back to the opener's screen (BaseActivity hands it on)
            ((Activity) context).startActivityForResult(intent, 0);
        }
    }

    public static void open(Context context, Intent intent, String target, String title,
                            OpenType openType, boolean keepHistory) {
        open(context, intent, target, title, openType, keepHistory, false);
    }

    public static void open(Context context, Intent intent, String target, String title) {
        open(context, intent, target, title, OpenType.Activity, true, false);
    }

    public static void open(Context context, Intent intent, Class<?> target, String title) {
        open(context, intent, target.getCanonicalName(), title);
    }

    public static void navigate(Context context, Intent intent, String target, String title) {
        open(context, intent, target, title);
    }

    public static void navigate(Context context, Intent intent, Class<?> target, String title) {
        open(context, intent, target, title);
    }

    public static void navigate(Context context, String target, Intent arguments, String options) {
        open(context, arguments, target, options);
    }

    public static void openScreen(Context context, Intent intent, String target, String title) {
        open(context, intent, target, title);
    }

    public static void openScreen(Context context, Intent intent, String target, String title,
                                  OpenType openType, boolean keepHistory) {
        open(context, intent, target, title, openType, keepHistory);
    }

    public static void navigateTo(Context context, Intent intent, String target, String title) {
        open(context, intent, target, title);
    }

    public static void startActivity(Context context, Intent intent, String target, String title) {
        open(context, intent, target, title);
    }

    public static void openFragment(Context context, Intent intent, Class<?> target, String title) {
        open(context, intent, target, title);
    }

    // ---- for a result --------------------------------------------------------------------

    public static void startForResult(Activity activity, Intent intent, String target, String title, int request) {
        if (target == null) {
            Log.w(TAG, "No screen for \"" + title + "\" in this build");
            return;
        }
        int table = target.indexOf('#');
        if (table > 0) {
            intent.putExtra("table", target.substring(table + 1));
            target = target.substring(0, table);
        }
        intent.putExtra("title", title);
        intent.putExtra("clazz", target);
        intent.setClass(activity, BaseActivity.class);
        activity.startActivityForResult(intent, request);
    }

    public static void openForResult(Activity activity, Intent intent, String target, String title, int request) {
        startForResult(activity, intent, target, title, request);
    }

    public static void openPageForResult(Activity activity, Intent intent, String target, String title) {
        startForResult(activity, intent, target, title, 0);
    }

    public static void startActivityForResult(Activity activity, Intent intent, String target, String title) {
        startForResult(activity, intent, target, title, 0);
    }

    // ---- close and refresh ---------------------------------------------------------------

    /**
     * Closes the screen: a screen alone in its BaseActivity closes with it; one in a content box
     * is taken away.
     */
    public static void close(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof BaseActivity) {
            activity.finish();
        } else {
            FragmentManager fm = fragment.getFragmentManager();
            if (fm != null) {
                fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    public static void closeFragment(Fragment fragment) {
        close(fragment);
    }

    public static void dismiss(DialogInterface dialog) {
        dialog.dismiss();
    }

    public static void dismiss(androidx.fragment.app.DialogFragment dialog) {
        dialog.dismissAllowingStateLoss();
    }

    /** Builds the screen anew from its arguments. */
    public static void refresh(Activity activity, Fragment fragment) {
        FragmentManager fm = fragment.getFragmentManager();
        if (activity == null || fm == null) {
            return;
        }
        // A new instance: screens keep their root view across view rebuilds, which a detached and
        // re-attached instance would hand back without a parent.
        Fragment fresh = Fragment.instantiate(activity, fragment.getClass().getName(), fragment.getArguments());
        fm.beginTransaction().replace(fragment.getId(), fresh, fragment.getTag()).commit();
    }

    public static void reload(Activity activity, Fragment fragment) {
        refresh(activity, fragment);
    }

    /** Shows the screen's no-content view. */
    public static void showEmptyView(Fragment fragment) {
        View root = fragment.getView();
        if (root != null) {
            View empty = root.findViewById(R.id.no_content);
            if (empty != null) {
                empty.setVisibility(View.VISIBLE);
            }
        }
    }

    // ---- LAUNCHER ------------------------------------------------------------------------

    private static void openLauncher(Context context, Intent intent, String title, OpenType openType, boolean keepHistory) {
        String launcherId = intent.getStringExtra("launcherid");
        if (!StringUtils.isBlank(launcherId)) {
            EventLauncher.open(context, launcherId, intent, openType, keepHistory);
        } else if (!StringUtils.isBlank(intent.getStringExtra("eventid"))) {
            EventLauncher.startLauncher(context, intent.getStringExtra("eventid"), intent);
        } else {
            Log.w(TAG, "No module for \"" + title + "\"");
        }
    }
}
