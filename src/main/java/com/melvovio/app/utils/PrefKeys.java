package com.melvovio.app.utils;

import com.melvovio.app.TCApplication;
import com.melvovio.questsoftwareevents300001293.R;

/**
 * The name of the preferences file that holds the key values; a setting of this build.
 */
class PrefKeys {

    static String getName() {
        return TCApplication.getAppContext().getString(R.string.pref_keys_name);
    }
}
