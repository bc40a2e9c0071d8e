package com.melvovio.app.modules.inbox;

import android.content.Intent;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.Localization;

/**
 * Opens the inbox (the user's conversations).
 */
public class InboxLauncher {
    public static void openInbox(TCActivity activity) {
        Intent intent = new Intent();
        intent.putExtra("iseventinbox", true);
        Navigator.navigate(activity, intent, Navigator.INBOX, Localization.translateDeprecated(activity, "notifications_title_inbox"));
    }
}
