package com.melvovio.app.modules.settings;

import android.app.Activity;
import android.content.Intent;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceInfo;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.List;
import java.util.Locale;

/**
 * Opens the settings of an event when the user has to choose there: the event offers several
 * languages, none of them is the device's, and none has been chosen yet.
 */
public class SettingsLauncher {

    public static void open(Activity activity, String eventId) {
        if (activity == null) {
            return;
        }
        List<DataRecord> languages = DatabaseHelper.queryList("eventlanguages", "eventid", eventId);
        if (languages.size() < 2 || !StringUtils.isBlank(DeviceInfo.getPreference(activity, "language"))) {
            return;
        }
        String device = Locale.getDefault().getLanguage();
        for (DataRecord language : languages) {
            if (device.equals(language.getText("language"))) {
                return;
            }
        }
        Navigator.navigate(activity, new Intent(), Navigator.SETTINGS,
                Localization.translateDeprecated(activity, "settings_title_page"));
    }
}
