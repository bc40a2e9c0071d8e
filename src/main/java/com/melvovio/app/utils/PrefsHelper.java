/*
 * Groups SharedPreferences access by feature into nested static classes, each with its own file
 * name and keys: the last camera, offline registrant and check-in sync state, the fingerprint
 * flags, per-event fingerprint credentials and the per-event timeout logout flag. Per-event data
 * goes into files named with the event id, so each event is read and cleared on its own.
 * Credential strings pass through EncryptionUtils on write and are decrypted on read, and every
 * write uses commit, which saves before returning. Only the paths through getPrefs and getEditor
 * allow a null context.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.melvovio.questsoftwareevents300001293.R;

import java.util.Date;

public class PrefsHelper {

    /**
     * Stores "front" or "back" in the file named fingerprint, so its key must stay distinct from
     * the Fingerprint flags kept in that file.
     */
    public static class Camera {
        public static String getLastUsedCamera(final Context context) {
            String camera = "back";
            final SharedPreferences prefs = getPrefs(context, "fingerprint");
            if (prefs != null) {
                camera = prefs.getString("last_used_camera", camera);
            }
            return camera;
        }

        /**
         * Any stored value other than "front", the default "back" included, switches to "front".
         */
        public static void toggleCamera(final Context context) {
            final String lastUsed = getLastUsedCamera(context);
            if (lastUsed.equals("front")) {
                setLastUsedCamera(context, "back");
            } else {
                setLastUsedCamera(context, "front");
            }
        }

        public static void setLastUsedCamera(final Context context, final String camera) {
            SharedPreferences.Editor editor = getEditor(context, "fingerprint");
            if (editor != null) {
                editor.putString("last_used_camera", camera);
                editor.commit();
            }
        }
    }

    /**
     * Keeps a single sync timestamp for all events, not one per event.
     */
    public static class OfflineRegistrants {
        public static void markSynced(final Context context) {
            final Date current = new Date(System.currentTimeMillis());
            // Formatted with formatDateTime, while the per-event check-in timestamp uses
            // formatEventDateTime, so the two strings can differ in shape.
            final String formattedDateTime = AppDateFormatter.formatDateTime(context, current);
            SharedPreferences.Editor editor = getEditor(context, "registrants_offline");
            if (editor != null) {
                editor.putString("sync_timestamp", formattedDateTime);
                editor.commit();
            }
        }
    }

    public static class OfflineCheckIn {
        /**
         * Calls PrefsHelper.getPrefs by full name because an unqualified call would recurse into
         * this method. Event "12" maps to the file checkin_offline_12.
         */
        private static SharedPreferences getPrefs(final Context context, final String eventId) {
            return PrefsHelper.getPrefs(context, "checkin_offline_" + eventId);
        }

        public static boolean isOfflineUsage(final Context context, final String eventId) {
            SharedPreferences prefs = getPrefs(context, eventId);
            if (prefs == null) {
                return false;
            }

            // The flag is stored as the string "1" or "0"; only an exact "1" counts as enabled,
            // and a missing key reads as "0".
            return prefs.getString("offline_usage", "0").equals("1");
        }

        public static String getSyncTimestamp(final Context context, final String eventId) {
            SharedPreferences prefs = getPrefs(context, eventId);
            return prefs == null ? "" : prefs.getString("sync_timestamp", "");
        }

        public static void setOfflineUsage(final Context context, final String eventId, final boolean enabled) {
            SharedPreferences prefs = getPrefs(context, eventId);
            if (prefs == null) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            if (editor == null) {
                return;
            }
            editor.putString("offline_usage", enabled ? "1" : "0");
            // Turning offline usage off also drops the timestamp, so getSyncTimestamp returns ""
            // until the next updateSyncTimestamp.
            if (!enabled) {
                editor.remove("sync_timestamp");
            }
            editor.commit();
        }

        public static void updateSyncTimestamp(final Context context, final String eventId) {
            final Date current = new Date(System.currentTimeMillis());
            final String formattedDateTime = AppDateFormatter.formatEventDateTime(context, current);
            SharedPreferences prefs = getPrefs(context, eventId);
            if (prefs == null) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            if (editor == null) {
                return;
            }
            editor.putString("sync_timestamp", formattedDateTime);
            editor.commit();
        }
    }

    public static class Fingerprint {

        /**
         * Returns true when fingerprints can't be used: below API 23, with no manager, with no
         * hardware, or with nothing enrolled. With a usable sensor it returns the stored
         * fingerprint_prompt_shown flag, which defaults to false.
         */
        public static boolean shouldShowPrompt(final Context context) {
            boolean hasFingerprint = false;
            if (Build.VERSION.SDK_INT >= 23) { //Android v6.0 or above supports fingerprint
                FingerprintManager manager = (FingerprintManager)context.getSystemService( Context.FINGERPRINT_SERVICE );
                if (manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints()) {
                    hasFingerprint = true;
                }
            }
            if (!hasFingerprint) {
                return true;
            }

            return context.getSharedPreferences("fingerprint", 0).getBoolean("fingerprint_prompt_shown", false);
        }

        public static boolean isFingerprintEnabled(final Context context) {
            return context.getSharedPreferences("fingerprint", 0).getBoolean("fingerprint_enabled", false);
        }

        /**
         * Needs both the global enabled flag and a non-blank stored login for this event and user.
         */
        public static boolean canLoginWithFingerprint(final Context context, final String eventId, final String uniqueId) {
            if (!isFingerprintEnabled(context)) {
                return false;
            }
            return FingerprintLogin.getLogin(context, eventId, uniqueId) != null;
        }

        public static void setPromptShown(final Context context, final boolean activated) {
            SharedPreferences.Editor editor = context.getSharedPreferences("fingerprint", 0).edit();
            editor.putBoolean("fingerprint_prompt_shown", activated);
            editor.commit();
        }

        public static void setFingerprintEnabled(final Context context, final boolean activated) {
            SharedPreferences.Editor editor = context.getSharedPreferences("fingerprint", 0).edit();
            editor.putBoolean("fingerprint_enabled", activated);
            editor.commit();
        }
    }

    public static class FingerprintLogin {

        /**
         * A null uniqueId becomes "", which getPrefsName treats as blank, so this lookup uses the
         * same file as getPasshash.
         */
        public static String getLogin(final Context context, final String eventId, final String uniqueId) {
            SharedPreferences prefs = context.getSharedPreferences(getPrefsName(context, eventId, uniqueId == null ? "" : uniqueId), 0);
            if (prefs == null) {
                return "";
            }
            String login = prefs.getString("login", "");
            // A blank or missing stored login returns null, the value canLoginWithFingerprint
            // checks for.
            if (StringUtils.isBlank(login)) {
                return null;
            }
            return EncryptionUtils.decrypt(context, login, login);
        }
        public static String getPasshash(final Context context, final String eventId, final String uniqueId) {
            // Uses readPref's secure path, so a blank stored hash gives the null default and any
            // other value is decrypted.
            return readPref(context, getPrefsName(context, eventId, uniqueId), "passhash", null, true);
        }

        /**
         * Kept in its own file, not in the per-event credential files.
         */
        public static void setSkipNextLogout(final Context context, final Boolean skip) {
            SharedPreferences.Editor editor = context.getSharedPreferences("fingerprint_skip_logout", 0).edit();
            editor.putBoolean("skipNextLogout", skip);
            editor.commit();
        }

        /**
         * The login and hash are encrypted separately and written in one commit, so both land
         * together.
         */
        public static void saveCredentials(final Context context, final String eventId, final String uniqueId, final String login, final String passhash) {
            String prefsName = getPrefsName(context, eventId, uniqueId);
            final SharedPreferences.Editor edit = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
            final String encryptedLogin = EncryptionUtils.encrypt(context, login, login);
            edit.putString("login", encryptedLogin);
            final String encryptedPass = EncryptionUtils.encrypt(context, passhash, passhash);
            edit.putString("passhash", encryptedPass);
            edit.commit();
        }

        public static void clearCredentials(final Context context, final String eventId, final String uniqueId) {
            String prefsName = getPrefsName(context, eventId, uniqueId);

            // API 24 and up deletes the file itself; older versions clear all its keys instead.
            if (Build.VERSION.SDK_INT >= 24) {
                context.deleteSharedPreferences(prefsName);
            } else {
                final SharedPreferences.Editor edit = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
                edit.clear();
                edit.commit();
            }
        }

        /**
         * When the loopdapp resource flag is true and uniqueId isn't blank, the user id is added:
         * event "12" with user "u7" gives fingerprint_login_12_u7, otherwise fingerprint_login_12.
         */
        private static String getPrefsName(final Context context, final String eventId, final String uniqueId) {
            String prefsName = "fingerprint_login_" + eventId;
            if (context.getResources().getBoolean(R.bool.loopdapp) && !StringUtils.isBlank(uniqueId)) {
                prefsName += "_" + uniqueId;
            }
            return prefsName;
        }

    }

    public static class TimeoutUtil {

        /**
         * One file per event, so a timeout recorded for one event doesn't affect another.
         */
        public static void setTimeoutLogout(final Context context, final String eventId, final Boolean timeout) {
            final SharedPreferences.Editor edit = context.getSharedPreferences("timeout_logout_" + eventId, Context.MODE_PRIVATE).edit();
            edit.putBoolean("logout", timeout);
            edit.commit();
        }

        public static boolean isTimeoutLogout(final Context context, final String eventId) {
            return context.getSharedPreferences("timeout_logout_" + eventId, Context.MODE_PRIVATE).getBoolean("logout", false);
        }

    }

    /**
     * With isSecure set, a blank stored value returns def without decrypting; otherwise the value
     * is decrypted. Without it, the raw string or def is returned.
     */
    private static final String readPref(final Context context, final String prefName, final String key, final String def, boolean isSecure) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, 0);
        if (isSecure) {
            String stoUsername = prefs.getString(key, "");
            if (StringUtils.isBlank(stoUsername)) {
                return def;
            }
            return EncryptionUtils.decrypt(context, stoUsername, stoUsername);
        } else {
            return prefs.getString(key, def);
        }
    }

    /**
     * Returns null only for a null context, which lets the nested helpers skip their work instead
     * of throwing.
     */
    public static SharedPreferences getPrefs(final Context context, final String file) {
        if (context == null) return null;
        return context.getSharedPreferences(file, 0);
    }

    /**
     * Callers test the result for null before writing.
     */
    public static SharedPreferences.Editor getEditor(final Context context, final String file) {
        if (context == null) { return null; }
        final SharedPreferences prefs = getPrefs(context, file);
        if (prefs != null) {
            return prefs.edit();
        }
        return null;
    }

    public static final void savePref(final Context context, final String prefName, final String key, final String value) {
        writePref(context, prefName, key, value, false);
    }

    public static final String getPref(Context context, final String prefName, final String key, final String def) {
        return readPref(context, prefName, key, def, false);
    }

    /**
     * Used only with isSecure false here, so savePref stores the value as given.
     */
    private static final void writePref(final Context context, final String prefName, final String key, final String value, boolean isSecure) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, 0);
        String storeValue = isSecure ? EncryptionUtils.encrypt(context, value, value) : value;
        prefs.edit().putString(key, storeValue).commit();
    }
}
