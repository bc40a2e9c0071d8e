package com.melvovio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * What the app knows about the device and the user's choices on it: the language content is
 * shown in, the device id, the distance unit. Kept in the "deviceinfo" preferences file.
 */
public class DeviceInfo {

    private static final String PREFS = "deviceinfo";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_DEVICE_ID = "deviceid";
    private static final String KEY_DISTANCE_UNIT = "distanceunit";
    private static final String KEY_DIALOG_INPUT = "dialoginput";

    /** The languages the app can show, each with the server's language id. */
    public static final Map<String, String> supportedLanguages = new LanguageCodes();

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, 0);
    }

    // Language

    /**
     * The language code content is shown in for an event (null: the app): the language the user
     * chose, else the device's, as long as the event (or app) offers it; otherwise the first
     * language it offers.
     */
    public static String getLanguage(Context context, String eventId) {
        List<String> offered = new ArrayList<String>();
        List<DataRecord> rows = eventId == null
                ? DatabaseHelper.queryList("languages", "appid", AppConfig.appId)
                : DatabaseHelper.queryList("eventlanguages", "eventid", eventId);
        for (DataRecord row : rows) {
            if (row.hasValue("language")) {
                offered.add(row.getTextOrDefault("language", ""));
            }
        }

        String chosen = getPreference(context, KEY_LANGUAGE);
        if (!StringUtils.isBlank(chosen) && (offered.isEmpty() || offered.contains(chosen))) {
            return chosen;
        }
        String device = getDeviceLanguage();
        if (offered.isEmpty() || offered.contains(device)) {
            return device;
        }
        return offered.get(0);
    }

    public static String getLocale(Context context, String eventId) {
        return getLanguage(context, eventId);
    }

    public static String getLanguageId(Context context, String eventId) {
        return getLanguage(context, eventId);
    }

    public static String getSelectedLanguage(Context context, String eventId) {
        return getLanguage(context, eventId);
    }

    public static String getEventLanguage(Context context, String eventId) {
        return getLanguage(context, eventId);
    }

    public static String getLanguageForEvent(Context context, String eventId) {
        return getLanguage(context, eventId);
    }

    /** The locale dates of the event are formatted in. */
    public static String getEventTimezone(Context context, String eventId) {
        return getLanguage(context, eventId);
    }

    public static String getTimeFormat(Context context, EventManager event) {
        return getLanguage(context, event.getEventId());
    }

    public static String getStoredValue(Context context, String eventId) {
        return getLanguage(context, eventId);
    }

    /** The device's language; Chinese keeps its script region (zh_CN, zh_TW). */
    private static String getDeviceLanguage() {
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().equals("zh")) {
            return "TW".equals(locale.getCountry()) || "HK".equals(locale.getCountry()) ? "zh_TW" : "zh_CN";
        }
        return locale.getLanguage();
    }

    // Device id

    /** The Android id, or an id made once for this install. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!StringUtils.isBlank(id)) {
            return id;
        }
        id = getPreference(context, KEY_DEVICE_ID);
        if (StringUtils.isBlank(id)) {
            id = UUID.randomUUID().toString();
            setPreference(context, KEY_DEVICE_ID, id);
        }
        return id;
    }

    // Stored values

    /** null when nothing is stored. */
    public static String getPreference(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }

    public static void setPreference(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static void setValue(Context context, String key, String value) {
        setPreference(context, key, value);
    }

    // Distance unit: the one chosen, else the device locale's

    public static void saveDistanceUnit(Context context, String unit) {
        setPreference(context, KEY_DISTANCE_UNIT, unit);
    }

    public static DistanceUnit getDistanceUnit(Context context) {
        String unit = getPreference(context, KEY_DISTANCE_UNIT);
        if (StringUtils.isBlank(unit)) {
            return DistanceUnit.fromLocale(Locale.getDefault());
        }
        return new DistanceUnit(unit);
    }

    // The text of an input dialog: kept when submitted, cleared or dropped when cancelled

    public static void saveDialogInput(Context context, String text) {
        setPreference(context, KEY_DIALOG_INPUT, text);
    }

    public static void submitDialogInput(Context context, String text) {
        saveDialogInput(context, text);
    }

    public static void cancelDialogInput(Context context) {
        getPrefs(context).edit().remove(KEY_DIALOG_INPUT).commit();
    }
}
