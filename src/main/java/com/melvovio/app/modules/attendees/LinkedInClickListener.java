/*
 * On click, hands the current attendee's "linkedin" value to the share helper with an empty second
 * text, and records no analytics event.
 */
package com.melvovio.app.modules.attendees;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.ShareUtils;

class LinkedInClickListener implements View.OnClickListener {

    final AttendeeDetailFragment fragment;

    LinkedInClickListener(AttendeeDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ShareUtils.share((Fragment) fragment, fragment.attendee.getText("linkedin"), "");
    }
}
