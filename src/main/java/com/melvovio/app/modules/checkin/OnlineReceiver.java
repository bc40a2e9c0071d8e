/*
 * Hides the status banner over the owner fragment's activity whenever a registered broadcast
 * arrives, undoing NoInternetReceiver2's banner.
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.ViewStyler;

class OnlineReceiver extends BroadcastReceiver {
    final Fragment owner;

    OnlineReceiver(Fragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Needs the owner to be attached; getActivity() returns null once the fragment is
        // detached.
        ViewStyler.hideStatusBanner(this.owner.getActivity());
    }
}
