package com.melvovio.app.modules.voting;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** One poll of a session (a votingpolls row): its name and the page where it is voted on. */
public class PollObject {

    public String id;
    public String eventId;
    public String sessionId;
    public String name;
    public String url;

    /** The polls of the cursor's rows; the cursor is read to its end and left open. */
    public List<PollObject> fromCursor(Cursor cursor) {
        List<PollObject> polls = new ArrayList<>();
        while (cursor.moveToNext()) {
            PollObject poll = new PollObject();
            poll.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
            poll.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventid"));
            poll.sessionId = cursor.getString(cursor.getColumnIndexOrThrow("sessionid"));
            poll.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            poll.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
            polls.add(poll);
        }
        return polls;
    }
}
