package com.melvovio.app.modules.attendees;

/** The attendee card: the attendee's detail screen under the name its LinkedIn link used. */
public class AttendeeCardFragment extends AttendeeDetailFragment {
}
