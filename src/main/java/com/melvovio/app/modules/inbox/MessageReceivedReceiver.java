package com.melvovio.app.modules.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A message came in or was sent: the inbox lists the conversations again.
 */
class MessageReceivedReceiver extends BroadcastReceiver {
    final InboxFragment fragment;

    MessageReceivedReceiver(InboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.getListView() != null) {
            fragment.loadConversations();
        }
    }
}
