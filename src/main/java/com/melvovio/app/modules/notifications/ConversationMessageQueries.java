package com.melvovio.app.modules.notifications;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.utils.metadata.DatabaseHelper;

/**
 * Counts of what the user has not read yet: push notifications ("push") and the messages of the
 * logged-in user ("messages", not deleted).
 */
public class ConversationMessageQueries {

    public static int countUnreadNotifications() {
        return DatabaseHelper.countRows("push", "read", "0");
    }

    public static int countUnreadMessages() {
        String userId = PreferenceHelper.getUserId(TCApplication.getAppContext());
        if (userId == null) {
            return 0;
        }
        return DatabaseHelper.count("messages", "deleted = '0' AND userid = ? AND read = '0'", new String[]{userId});
    }

    public static boolean hasUnreadNotifications() {
        return countUnreadNotifications() > 0;
    }

    public static boolean hasUnreadMessages() {
        return countUnreadMessages() > 0;
    }
}
