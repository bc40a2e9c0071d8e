package com.melvovio.app.modules.startup;

import android.app.Application;

/**
 * The app's constants as the start sets them up; see {@link com.melvovio.app.modules.common.AppConstants}.
 */
public class AppConstants extends com.melvovio.app.modules.common.AppConstants {

    public static void initialize(Application application) {
        initializeContext(application);
    }
}
