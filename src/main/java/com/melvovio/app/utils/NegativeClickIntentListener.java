/*
 * When the dialog's negative button is pressed, dismisses the dialog and navigates to NAV_TARGET.
 * The intent names either the venue or the event held by the given ConfBagHelper, with the
 * helper's title.
 */
package com.melvovio.app.utils;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.views.AlertDialog2;

class NegativeClickIntentListener implements AlertDialog2.INegativeButtonClickListener {
    final ConfBagHelper helper;

    NegativeClickIntentListener(ConfBagHelper zoneMeFragment) {
        this.helper = zoneMeFragment;
    }

    @Override
    public void onNegativeClick(View view, final AlertDialog2 dg) {
        dg.dismiss();
        Intent intent = new Intent();
        // An empty eventId means a venue. For example, eventId "" and venueId "42" give type
        // "venueid" and typeid "42".
        intent.putExtra("type", this.helper.eventId.equals("") ? "venueid" : "eventid");
        String typeId = this.helper.eventId.equals("") ? this.helper.venueId : this.helper.eventId;
        intent.putExtra("typeid", typeId);
        Navigator.navigate(this.helper.host.getActivity(), intent, Navigator.NAV_TARGET, this.helper.getTitle());
    }
}
