package com.melvovio.app.modules.attendees;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;

/**
 * Opens the target screen for the fragment's current attendee, passing its id as "attendeeid" and
 * its event as "eventid".
 */
class AttendeeLinkListener implements View.OnClickListener {

    final String target;
    final AttendeeDetailFragment fragment;

    AttendeeLinkListener(AttendeeDetailFragment fragment, String target) {
        this.fragment = fragment;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent();
        i.putExtra("attendeeid", fragment.attendee.getText("id"));
        i.putExtra("eventid", fragment.attendee.getText("eventid"));
        Navigator.navigate(fragment.getActivity(), i, Navigator.TARGET_ACTIVITY, target);
    }
}
