package com.melvovio.app.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.modules.launcher.AdCarouselFragment;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows which screen the user is on. A screen is named by a path built from its module type,
 * its kind ("list", "detail", "help") and the item shown, e.g. "10/detail/123"; each screen shown
 * is reported to {@link Analytics}. The ads of the open event are handed out as a {@link Carousel}
 * for the screen's path.
 */
public class ContentTracker {

    /** Set once a screen has started tracking. */
    public static boolean trackingEnabled = false;
    /** The path of the screen shown last, null before the first. */
    public static String trackedValue;

    private static String launchKey;
    private static String launchId;

    // Paths

    public static String createPath(String moduleTypeId, String kind, String itemId) {
        return moduleTypeId + "/" + kind + (itemId == null ? "" : "/" + itemId);
    }

    public static String buildKey(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String buildPath(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String createEntry(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String createScreen(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String createContent(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String createRecord(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String buildTrackingData(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String buildTrackingParams(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String buildMeta(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String buildEvent(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String buildContent(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String buildTrackingId(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String buildRef(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String create(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String createEvent(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String detailKey(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String buildContentKey(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String describe(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String createItem(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String buildScreenKey(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String buildPageInfo(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String buildEventKey(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }
    public static String buildParams(String moduleTypeId, String kind, String itemId) { return createPath(moduleTypeId, kind, itemId); }

    // Screens

    /**
     * The screen of the fragment now shows path.
     */
    public static void track(Fragment fragment, String path) {
        trackedValue = path;
        if (path != null && path.length() > 0) {
            Analytics.tracker.track("view", launchKey == null ? "screen" : launchKey, path, launchId);
        }
        showAds(fragment, path);
    }

    /**
     * Hands the open event's ads for the path to the ad carousel: the fragment itself, or the one
     * on the fragment's screen.
     */
    private static void showAds(Fragment fragment, String path) {
        String eventId = EventManager.getInstance().getEventId();
        FragmentActivity activity = fragment == null ? null : fragment.getActivity();
        if (eventId == null || activity == null) {
            return;
        }
        Fragment ads = fragment instanceof AdCarouselFragment ? fragment
                : activity.getSupportFragmentManager().findFragmentById(R.id.adsDrawer);
        if (ads instanceof AdCarouselFragment) {
            ((AdCarouselFragment) ads).attachCarousel(new Carousel(eventId, path), activity);
        }
    }

    public static void trackView(Fragment fragment, String path) { track(fragment, path); }
    public static void trackScreen(Fragment fragment, String path) { track(fragment, path); }
    public static void setPath(Fragment fragment, String path) { track(fragment, path); }
    public static void setDetail(Fragment fragment, String path) { track(fragment, path); }
    public static void trackContent(Fragment fragment, String path) { track(fragment, path); }
    public static void trackFragment(Fragment fragment, String path) { track(fragment, path); }
    public static void trackPageView(Fragment fragment, String path) { track(fragment, path); }

    /**
     * What the screens shown next belong to, e.g. ("eventid", the event's id); it goes along with
     * each screen reported.
     */
    public static void trackLaunch(String key, String id) {
        launchKey = key;
        launchId = id;
    }

    public static void track(String key, String id) {
        trackLaunch(key, id);
    }

    public static boolean isTracking() {
        return trackingEnabled;
    }

    public static void startTracking(Activity activity, String name) {
        trackingEnabled = true;
    }

    // Ads

    /**
     * The ads of an event, shown on the screen with the given path.
     */
    public static class Carousel {
        private final List<Ad> ads = new ArrayList<Ad>();

        public Carousel(String eventId, String path) {
            List<DataRecord> rows = DatabaseHelper.queryList("ad", "eventid", eventId);
            for (DataRecord row : rows) {
                ads.add(new Ad(row, path));
            }
        }

        public List<Ad> getAds() {
            return ads;
        }
    }

    /** One ad: a stored row of the "ad" table. */
    public static class Ad {
        /** How long an ad stays before the next, in milliseconds, when the row names none. */
        private static final long DEFAULT_DURATION = 5000;

        private final DataRecord row;
        private final String path;

        Ad(DataRecord row, String path) {
            this.row = row;
            this.path = path;
        }

        public String getId() {
            return row.getText("id");
        }

        /** The tablet image on tablets, where there is one. */
        public String getImageUrl() {
            if (AppConfig.loaded && row.hasValue("image_ipad")) {
                return row.getText("image_ipad");
            }
            return row.getText("image");
        }

        public String getPath() {
            return path;
        }

        /** Where a tap on the ad leads ("url"), "" when nowhere. */
        public String getUrl() {
            return row.getTextOrDefault("url", "");
        }

        public long getDuration() {
            try {
                return Long.parseLong(row.getTextOrDefault("duration", String.valueOf(DEFAULT_DURATION)));
            } catch (NumberFormatException e) {
                return DEFAULT_DURATION;
            }
        }

        /** "1" once the ad was counted as seen in this session, else "0". */
        public String getLoggedFlag() {
            return row.getTextOrDefault("logged_this_session", "0");
        }

        public void markLogged(String flag) {
            row.put("logged_this_session", flag);
        }
    }
}
