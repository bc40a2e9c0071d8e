package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.PrefsHelper;

/**
 * Without a connection the search button goes away, since searching asks the server; with offline
 * check-in the registrants are on the device and it stays.
 */
class SearchButtonAnimator extends BroadcastReceiver {
    final CheckinDetailFragment fragment;
    final View searchButton;

    SearchButtonAnimator(CheckinDetailFragment fragment, View searchButton) {
        this.fragment = fragment;
        this.searchButton = searchButton;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean offlineUsage = PrefsHelper.OfflineCheckIn.isOfflineUsage(context, EventManager.getInstance().getEventId());
        searchButton.setVisibility(offlineUsage ? View.VISIBLE : View.GONE);
    }
}
