/*
 * On click, hands the current attendee's "facebook" value to the share helper with an empty second
 * text. It then records an analytics event tagged with the attendee id and that same value.
 */
package com.melvovio.app.modules.attendees;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.ShareUtils;

class FacebookClickListener implements View.OnClickListener {

    final AttendeeDetailFragment fragment;

    FacebookClickListener(AttendeeDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ShareUtils.share((Fragment) fragment, fragment.attendee.getText("facebook"), "");
        Analytics.tracker.track("facebook", "attendees", fragment.attendeeId, fragment.attendee.getText("facebook"));
    }
}
