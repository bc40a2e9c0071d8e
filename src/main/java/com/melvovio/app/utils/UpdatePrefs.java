/*
 * Reads and writes app-update flags in the preferences returned by UserUtils.PreferenceHelper.
 * "shouldupdate" and "notifyuser" count as set only when they hold "1", ignoring case.
 * "updateDialogShown" is a plain boolean. "version" holds the last saved version name, which is
 * compared with the installed one. The combined checks AND these reads together, and each read
 * gives false when no preferences are available.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class UpdatePrefs {

    public static boolean isUpdateRequired(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // A missing key reads as "", so the flag is false.
        if (prefs != null)
            return "1".equalsIgnoreCase(prefs.getString("shouldupdate", ""));

        return false;
    }

    public static SharedPreferences getPrefs(Context context) {
        return UserUtils.PreferenceHelper.getPrefs(context);
    }

    public static String getAppVersion(Context context) {
        // "0" is returned if the package info lookup fails.
        String version = "0";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static boolean isUserNotified(Context context) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null)
            return "1".equalsIgnoreCase(prefs.getString("notifyuser", ""));

        return false;
    }

    public static boolean isUpdateDialogShown(Context context) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null)
            return prefs.getBoolean("updateDialogShown", false);

        return false;
    }

    public static boolean hasVersionChanged(Context context) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            // Before any save, oldVersion is "". For example, "" compared with "2.1" reports a
            // change, so a first run counts as changed.
            String oldVersion = prefs.getString("version", "");
            String currentVersion = getAppVersion(context);
            return !currentVersion.equalsIgnoreCase(oldVersion);
        }

        return false;
    }

    public static boolean canShowUpdateDialog(Context context) {
        // Short-circuits, so the dialog flag is read only when both other flags are "1".
        return isUpdateRequired(context) && isUserNotified(context) && isUpdateDialogShown(context);
    }

    public static boolean shouldNotifyUser(Context context) {
        return isUpdateRequired(context) && isUserNotified(context);
    }

    public static void saveCurrentVersion(Context context) {
        SharedPreferences prefs = getPrefs(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("version", getAppVersion(context));
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        editor.commit();
    }
}
