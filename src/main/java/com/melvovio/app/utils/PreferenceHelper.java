package com.melvovio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The signed-in user and the app's preferences. The login answer is kept in the "user" file:
 * "login", "secret", "email", "eventid" (the event the login was made for, blank for the app) and
 * "user" (the user's own record as a JSON object, its "id" being the registrant id). App-wide
 * values live in the "preferences" file, per-event values in "preferences_" plus the event id.
 */
public class PreferenceHelper {

    public static final String USER_PREFS = "user";
    public static final String KEY_LOGIN = "login";
    public static final String KEY_SECRET = "secret";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_EVENT_ID = "eventid";
    public static final String KEY_USER = "user";

    private static final String APP_PREFS = "preferences";

    private static SharedPreferences getUserPrefs(Context context) {
        return context.getSharedPreferences(USER_PREFS, 0);
    }

    // Logged in

    public static boolean isLoggedIn(Context context) {
        return context != null && !StringUtils.isBlank(getLogin(context));
    }

    /**
     * True when logged in for this event, or with an app-wide login.
     */
    public static boolean isLoggedIn(Context context, String eventId) {
        if (!isLoggedIn(context)) {
            return false;
        }
        String loginEvent = getUserPrefs(context).getString(KEY_EVENT_ID, "");
        return StringUtils.isBlank(loginEvent) || loginEvent.equals(eventId);
    }

    public static boolean hasAccount(Context context) {
        return isLoggedIn(context);
    }

    // Own record: an empty record when nobody is logged in

    public static DataRecord getUserRecord(Context context) {
        DataRecord record = new DataRecord();
        if (!isLoggedIn(context)) {
            return record;
        }
        String json = getUserPrefs(context).getString(KEY_USER, null);
        if (StringUtils.isBlank(json)) {
            return record;
        }
        try {
            JSONObject user = new JSONObject(json);
            Iterator<String> keys = user.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                record.put(key, user.isNull(key) ? null : user.get(key).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return record;
    }

    public static DataRecord getCurrentUser(Context context) {
        return getUserRecord(context);
    }

    public static DataRecord getUser(Context context) {
        return getUserRecord(context);
    }

    public static DataRecord getProfile(Context context) {
        return getUserRecord(context);
    }

    public static DataRecord getUserData(Context context) {
        return getUserRecord(context);
    }

    // Ids: the user's registrant id, null when nobody is logged in

    public static String getUserId(Context context) {
        return getUserRecord(context).getText("id");
    }

    public static String getStoredUserId(Context context) {
        return getUserId(context);
    }

    public static String getAttendeeId(Context context) {
        return getUserId(context);
    }

    public static String getRegistrantId(Context context) {
        return getUserId(context);
    }

    // Credentials

    public static String getLogin(Context context) {
        return getUserPrefs(context).getString(KEY_LOGIN, "");
    }

    public static String getSecret(Context context) {
        return getUserPrefs(context).getString(KEY_SECRET, "");
    }

    public static String getSalt(Context context) {
        return getSecret(context);
    }

    /**
     * The address given for mails (confbag, leads), else the user's own.
     */
    public static String getEmail(Context context) {
        String email = getUserPrefs(context).getString(KEY_EMAIL, "");
        if (StringUtils.isBlank(email)) {
            email = getUserRecord(context).getTextOrDefault("email", "");
        }
        return email;
    }

    /** Keeps the login given on the login screen and its secret (the password's digest); "" logs out. */
    public static void setLogin(Context context, String login, String secret) {
        getUserPrefs(context).edit().putString(KEY_LOGIN, login).putString(KEY_SECRET, secret).commit();
    }

    public static void setEmail(Context context, String email) {
        getUserPrefs(context).edit().putString(KEY_EMAIL, email).commit();
    }

    /**
     * The login, its request hash and the time, as the server checks them; empty when logged out.
     */
    public static List<NameValuePair> getAuthParams(Context context) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (!isLoggedIn(context)) {
            return params;
        }
        String login = getLogin(context);
        String timeStamp = String.valueOf((int) (System.currentTimeMillis() / 1000));
        params.add(new BasicNameValuePair("login", login));
        params.add(new BasicNameValuePair("hash", TextFormatter.encode(login + timeStamp + getSecret(context) + SaltProvider.getSalt())));
        params.add(new BasicNameValuePair("currenttimestamp", timeStamp));
        return params;
    }

    public static List<NameValuePair> getUserParams(Context context) {
        return getAuthParams(context);
    }

    public static List<NameValuePair> getParams(Context context) {
        return getAuthParams(context);
    }

    // Login mode of the open event ("loginenabled", "private", ...), "" when not set

    public static String getLoginMode(Context context) {
        String eventId = EventManager.getInstance().getEventId();
        if (eventId == null) {
            return "";
        }
        return DatabaseHelper.findRecord("loginsettings", "eventid", eventId).getTextOrDefault("loginmode", "");
    }

    public static String getLoginSetting(Context context) {
        return getLoginMode(context);
    }

    // Preferences

    public static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(APP_PREFS, 0);
    }

    public static SharedPreferences getPreferences(Context context) {
        return getPrefs(context);
    }

    public static SharedPreferences getPreferences(Context context, String eventId) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(APP_PREFS + "_" + eventId, 0);
    }

    public static SharedPreferences getEventPreferences(Context context, String eventId) {
        return getPreferences(context, eventId);
    }

    /**
     * The open event's id, "" when none is open.
     */
    public static String getSelectedEventId(Context context) {
        String eventId = EventManager.getInstance().getEventId();
        return eventId == null ? "" : eventId;
    }

    public static String getNotificationTitle(Context context) {
        return getSelectedEventId(context);
    }

    // Clearing

    /**
     * Logs out and wipes the app-wide preferences.
     */
    public static void clear(Context context) {
        getUserPrefs(context).edit().clear().commit();
        getPrefs(context).edit().clear().commit();
    }

    public static void clearUser(Context context) {
        clear(context);
    }

    /**
     * Drops an event's preferences, and the login when it was made for that event or the app.
     */
    public static void clearEventData(Context context, String eventId) {
        getPreferences(context, eventId).edit().clear().commit();
        String loginEvent = getUserPrefs(context).getString(KEY_EVENT_ID, "");
        if (StringUtils.isBlank(loginEvent) || loginEvent.equals(eventId)) {
            getUserPrefs(context).edit().clear().commit();
        }
    }

    // Rights: acting on questions and starting a chat need a signed-in user

    public static boolean canModerate(Context context) {
        return isLoggedIn(context);
    }

    public static boolean canStartChat(Context context) {
        return isLoggedIn(context);
    }
}
