package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/** With a connection the search button shows. */
class SearchButtonHelper extends BroadcastReceiver {
    final CheckinDetailFragment fragment;
    final View searchButton;

    SearchButtonHelper(CheckinDetailFragment fragment, View searchButton) {
        this.fragment = fragment;
        this.searchButton = searchButton;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        searchButton.setVisibility(View.VISIBLE);
    }
}
