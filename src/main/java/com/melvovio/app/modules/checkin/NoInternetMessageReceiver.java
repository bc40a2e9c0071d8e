package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.Strings;

/**
 * On each broadcast it shows the translated no-internet message in red (#F44336) in the fragment's
 * host.
 */
class NoInternetMessageReceiver extends BroadcastReceiver {
    final CheckinListFragment fragment;

    NoInternetMessageReceiver(CheckinListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // fragment.getActivity() is evaluated at receive time, so the fragment must still be attached when
        // the broadcast arrives.
        ViewStyler.showMessage(fragment.getActivity(), Strings.translateDeprecated(context, "checkin_label_no_internet"), Color.parseColor("#F44336"));
    }
}
