package com.melvovio.app.modules.meetingrequest;

import android.os.Handler;
import android.os.Message;

/**
 * The invitee picker's handler: message 1 (the search results are stored) reloads the list.
 */
class NotificationViewHolder extends Handler {

    final InviteesFragment fragment;

    NotificationViewHolder(InviteesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            fragment.loadAttendees();
        }
    }
}
