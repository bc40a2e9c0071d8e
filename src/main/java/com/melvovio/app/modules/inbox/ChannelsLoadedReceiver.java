/*
 * Hides the inbox fragment's loading bar when a broadcast arrives, then reloads the fragment's
 * conversations.
 */
package com.melvovio.app.modules.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

class ChannelsLoadedReceiver extends BroadcastReceiver {
    final InboxFragment fragment;

    ChannelsLoadedReceiver(InboxFragment inboxFragment) {
        fragment = inboxFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.getLoadingBar() != null) {
            fragment.getLoadingBar().setVisibility(View.GONE);
        }
        // Reloading only runs once the list view exists, so a broadcast that arrives earlier only
        // hides the bar.
        if (fragment.getListView() != null) {
            Log.v("FRD_REF", "channels refreshed broadcast");
            fragment.loadConversations();
        }
    }
}
