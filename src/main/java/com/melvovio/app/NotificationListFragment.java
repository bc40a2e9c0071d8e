/*
 * List-based counterpart of NotificationFragment, built on AbstractListFragment, with the same
 * routing for notification taps and the same start-up work. handleNotificationClick checks whether
 * an event id, a conversation id and a messagingsettings row for both exist. If any is missing, it
 * navigates to the event's launcher of module type 101, when one exists. Otherwise it opens the
 * inbox or the notification center, depending on whether a notification title is stored.
 * onActivityCreated starts a NotificationListTask thread, tracks the "typeid" argument and opens
 * settings for it.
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

public class NotificationListFragment extends AbstractListFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewStyler.applyStyle((TCActivity) getActivity());
    }

    public void handleNotificationClick() {
        // Requires non-null arguments; without the notificationClicked flag the method does
        // nothing.
        if (getArguments().getBoolean("notificationClicked", false)) {
            String eventId = EventManager.getInstance().getEventId();
            String conversationId = null;
            if (getArguments().containsKey("conversationId")) {
                conversationId = getArguments().getString("conversationId");
            }
            // The || order means countRows only runs once both ids are non-null; any missing piece
            // or a zero count takes the launcher route.
            if (eventId == null || conversationId == null || DatabaseHelper.countRows("messagingsettings", "conversationid = ? AND eventid = ?", new String[]{conversationId, eventId}) <= 0) {
                DataRecord moduleRecord = DatabaseHelper.queryRecord("launchers", "eventid == '" + eventId + "' AND moduletypeid", "101");
                // A missing launcher row ends the method without navigation.
                if (moduleRecord != null) {
                    Intent intentNotification = new Intent();
                    intentNotification.putExtra("launcherid", moduleRecord.getText("id"));
                    intentNotification.putExtra("fromNotification", true);
                    intentNotification.putExtra("isNotification", getArguments().getBoolean("isNotification", false));
                    // The conversation id is read straight from the arguments, so it is null when
                    // the key is absent.
                    intentNotification.putExtra("conversationId", getArguments().getString("conversationId"));
                    intentNotification.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentNotification.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    Navigator.navigate(getActivity(), intentNotification, Navigator.LAUNCHER, moduleRecord.getText("title"));
                }
                return;
            }

            Intent intent = new Intent();
            // The destination is opened without up navigation.
            intent.putExtra(SHOW_HOME_AS_UP_KEY, false);
            intent.putExtra("fromNotification", true);
            intent.putExtra("isNotification", getArguments().getBoolean("isNotification", false));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // A blank or missing stored title marks the inbox as the event inbox; a non-blank
            // title opens the notification center.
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
        // The background task starts before the arguments are read, so it runs whatever typeid
        // holds.
        new Thread(new NotificationListTask(this)).start();

        Bundle bundle = getArguments();
        String typeid = bundle.getString("typeid");
        // Tracking happens before the null check, so a null typeid is tracked too.
        ContentTracker.track("eventid", typeid);

        // Without a typeid no settings screen is opened.
        if (typeid == null) return;

        SettingsLauncher.open(getActivity(), typeid);
    }
}
