/*
 * Shows a red status banner with the translated "no internet" text over the owner's activity
 * whenever a registered broadcast arrives. OnlineReceiver hides the same banner.
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.Strings;
import com.melvovio.app.utils.ViewStyler;

class NoInternetReceiver2 extends BroadcastReceiver {
    final Fragment owner;

    NoInternetReceiver2(Fragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The text is translated with the receiver's context, while the banner goes to the owner
        // fragment's activity.
        ViewStyler.showStatusBanner(this.owner.getActivity(), Strings.Localization.translateDeprecated(context, "checkin_label_no_internet"), Color.parseColor("#F44336"));
    }
}
