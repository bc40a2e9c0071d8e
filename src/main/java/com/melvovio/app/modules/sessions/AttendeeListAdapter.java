package com.melvovio.app.modules.sessions;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Navigator;

import java.util.List;

/**
 * The invitees cell of a meeting: picks one invitee the way the speakers cell does and opens the
 * attendee's detail.
 */
class AttendeeListAdapter extends SpeakerListAdapter {

    AttendeeListAdapter(final SessionDetailFragment fragment, final List<DataRecord> attendees) {
        super(fragment, attendees, Navigator.ATTENDEE_DETAIL, "attendee_title_detail");
    }
}
