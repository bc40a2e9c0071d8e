package com.melvovio.app.modules.sessions;

import com.melvovio.app.utils.DataRecord;

import java.util.List;

/** The invitees cell with status icons; it opens them as the invitees cell does. */
class AttendeesClickListener extends AttendeeListAdapter {

    AttendeesClickListener(final SessionDetailFragment fragment, final List<DataRecord> attendees) {
        super(fragment, attendees);
    }
}
