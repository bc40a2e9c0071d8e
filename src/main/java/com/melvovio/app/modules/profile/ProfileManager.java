package com.melvovio.app.modules.profile;

import android.content.Context;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.AppInfo;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.PreferenceHelper;

/**
 * The requests about the user's profile.
 */
public class ProfileManager {

    public static class ProfileRequests {

        /** Hears how a profile request ended. */
        public interface ProfileRequestListener {
            void onRequestFinished(boolean success);
        }

        public static boolean isLoggedIn() {
            return PreferenceHelper.isLoggedIn(TCApplication.getAppContext());
        }

        /** Turns push messages of the current event off on the server; false when it could not be. */
        public static boolean disablePush(Context context) {
            return AppInfo.registerChannel(context, EventManager.getInstance().getEventId(), "1");
        }
    }
}
