/*
 * Routes a tap on a notification to a screen. On activity creation it starts a
 * NotificationFragmentTask thread, tracks the "typeid" argument and opens settings for it.
 * routeNotificationClick opens the event's launcher of module type 101 unless there is an event
 * id, a conversation id and a matching messagingsettings row. When all three are there, it opens
 * the inbox or the notification center, depending on whether a notification title is stored. Every
 * intent carries SINGLE_TOP and REORDER_TO_FRONT, so an existing screen is brought forward instead
 * of stacked.
 */
package com.melvovio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.UserUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.modules.settings.SettingsLauncher;

public class NotificationFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewStyler.applyStyle((TCActivity) getActivity());
    }

    public void routeNotificationClick() {
        // Nothing happens unless the arguments mark a notification click; getArguments() must be
        // non-null.
        if (getArguments().getBoolean("notificationClicked", false)) {
            String eventId = EventManager.getInstance().getEventId();
            String conversationId = null;
            if (getArguments().containsKey("conversationId")) {
                conversationId = getArguments().getString("conversationId");
            }
            // A null id short-circuits before countRows, so the query only runs with both ids
            // present; a count of zero also takes the launcher route.
            if (eventId == null || conversationId == null || DatabaseHelper.countRows("messagingsettings", "conversationid = ? AND eventid = ?", new String[]{conversationId, eventId}) <= 0) {
                // When no matching launcher row exists, the method returns without navigating
                // anywhere.
                DataRecord moduleRecord = DatabaseHelper.queryRecord("launchers", "eventid == '" + eventId + "' AND moduletypeid", "101");
                if (moduleRecord != null) {
                    Intent intentNotification = new Intent();
                    intentNotification.putExtra("launcherid", moduleRecord.getText("id"));
                    intentNotification.putExtra("fromNotification", true);
                    // Both notification flags and the raw conversation id are passed on so the
                    // launcher screen can tell how it was reached.
                    intentNotification.putExtra("isNotification", getArguments().getBoolean("isNotification", false));
                    intentNotification.putExtra("conversationId", getArguments().getString("conversationId"));
                    intentNotification.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentNotification.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    Navigator.navigate(getActivity(), intentNotification, Navigator.LAUNCHER, moduleRecord.getText("title"));
                }
                return;
            }

            Intent intent = new Intent();
            // The target screen opens without up navigation, because it is entered from a
            // notification.
            intent.putExtra(SHOW_HOME_AS_UP_KEY, false);
            intent.putExtra("fromNotification", true);
            intent.putExtra("isNotification", getArguments().getBoolean("isNotification", false));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // A blank stored title opens the event inbox, flagged by iseventinbox; any other title
            // opens the notification center, and both screen titles are localized.
            if (StringUtils.isBlank(UserUtils.PreferenceHelper.getNotificationTitle(getContext()))) {
                intent.putExtra("iseventinbox", true);
                Navigator.navigate(getActivity(), intent, Navigator.INBOX, Localization.translateDeprecated(getContext(), "notifications_title_inbox"));
            } else {
                Navigator.navigate(getActivity(), intent, Navigator.NOTIFICATION_CENTER, Localization.translateDeprecated(getContext(), "launcher_action_notification_center"));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started before the typeid check, so the task runs even when no settings screen is
        // opened.
        new Thread(new NotificationFragmentTask(this)).start();

        Bundle bundle = getArguments();
        String typeid = bundle.getString("typeid");
        // The value is tracked even when it is null, since tracking happens before the null check
        // returns.
        ContentTracker.track("eventid", typeid);

        if (typeid == null) {
            return;
        }

        // Only a non-null typeid reaches SettingsLauncher.
        SettingsLauncher.open(getActivity(), typeid);
    }
}
