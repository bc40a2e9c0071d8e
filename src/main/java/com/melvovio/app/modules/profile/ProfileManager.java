package com.melvovio.app.modules.profile;

import android.content.ContentValues;
import android.content.Context;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.utils.metadata.DatabaseHelper;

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

        /** Turns push messages of the current event off; false when there is no event. */
        public static boolean disablePush(Context context) {
            String eventId = EventManager.getInstance().getEventId();
            if (eventId == null) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("enabled", "0");
            DatabaseHelper.update("pushchannels", values, "eventid = ?", new String[]{eventId});
            return true;
        }
    }
}
