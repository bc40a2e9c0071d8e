/*
 * Reloads the detail fragment when a broadcast names the conversation it is showing; broadcasts
 * for other conversations are ignored.
 */
package com.melvovio.app.modules.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConversationIdReceiver extends BroadcastReceiver {
    final ConversationDetailFragment owner;

    ConversationIdReceiver(ConversationDetailFragment conversationDetailFragment) {
        owner = conversationDetailFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The hasExtra test runs first, so a broadcast without the extra never reaches the
        // comparison.
        if (intent.hasExtra("conversationid") && intent.getStringExtra("conversationid").equals(owner.conversationId)) {
            owner.reloadConversation();
        }
    }
}
