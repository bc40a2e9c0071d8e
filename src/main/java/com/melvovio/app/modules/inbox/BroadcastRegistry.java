package com.melvovio.app.modules.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.channels.tasks.GetChannelsTask;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.LocalBroadcastUtils;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.utils.StringUtils;

/**
 * Ties the chat screens to the PubNub broadcasts: register hears an action under the app's
 * prefix ("package." + action, as PubNubHelper sends them); attach loads the event's channels for
 * the screen, so their news is broadcast.
 */
class BroadcastRegistry {

    static void register(Context context, String action, BroadcastReceiver receiver) {
        LocalBroadcastUtils.registerLocalReceiver(context, context.getPackageName() + "." + action, receiver);
    }

    static void attach(TCActivity activity) {
        String eventId = EventManager.getEventManager().getEventId();
        if (!StringUtils.isBlank(eventId) && PreferenceHelper.isLoggedIn(activity)) {
            new GetChannelsTask(activity.getApplicationContext(), null, eventId).execute();
        }
    }
}
