/*
 * Broadcast receiver that dismisses the message shown in the list fragment's current activity on
 * every broadcast it receives, regardless of the intent's contents.
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvovio.app.utils.ViewStyler;

class DismissMessageReceiver extends BroadcastReceiver {
    final CheckinListFragment fragment;

    DismissMessageReceiver(CheckinListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ViewStyler.dismissMessage(fragment.getActivity());
    }
}
