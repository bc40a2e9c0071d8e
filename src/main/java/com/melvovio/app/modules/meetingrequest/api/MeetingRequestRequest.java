package com.melvovio.app.modules.meetingrequest.api;

/** The name the meeting responses use for the meeting request API (MeetingRequests). */
public class MeetingRequestRequest extends MeetingRequests {
}
