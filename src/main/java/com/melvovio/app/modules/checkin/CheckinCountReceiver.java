package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Recounts the check-in list's counters when the check-in counts were updated. */
class CheckinCountReceiver extends BroadcastReceiver {
    final CheckinListFragment fragment;

    CheckinCountReceiver(CheckinListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.updateCounts();
    }
}
