package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Recounts the search screen's counters when the check-in counts were updated. */
class CheckinReceiver extends BroadcastReceiver {
    final CheckinSearchFragment fragment;

    CheckinReceiver(CheckinSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.getView() != null) {
            fragment.updateCounters();
        }
    }
}
