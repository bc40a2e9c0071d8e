package com.melvovio.app.modules.checkin;

import android.view.View;

import com.melvovio.app.modules.attendees.AttendeeDetailFragment;

/**
 * The attendee detail under the name the check-in module's listeners use: the two nested
 * scrolling views TouchScrollListener arbitrates between.
 */
public class AttendeeDetailActivity extends AttendeeDetailFragment {
    View horizontalView;
    View verticalView;
}
