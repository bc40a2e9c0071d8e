package com.melvovio.app.modules.attendees;


import android.content.Context;

import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the attendee list in name order with a separator row for each first letter: by last name
 * while the menu offers the first-name sort (sortByFirstName), else by first name. Only the
 * attendees of the session (sessionid argument), and of the categories chosen on the categories
 * screen (prefs multiplechoice/selecteditems, ",group:id,..."), are listed. The handler shows it.
 */
class SectionLoadTask implements Runnable {

    final AttendeeListFragment fragment;

    SectionLoadTask(AttendeeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        String key = fragment.sortByFirstName ? "name" : "firstname";
        List<DataRecord> rows = query(fragment, key + " COLLATE NOCASE, " + (fragment.sortByFirstName ? "firstname" : "name") + " COLLATE NOCASE");
        List<Object> items = new ArrayList<>();
        String section = null;
        for (DataRecord row : rows) {
            String value = row.getTextOrDefault(key, "").trim();
            String letter = value.isEmpty() ? "#" : value.substring(0, 1).toUpperCase();
            if (!letter.equals(section)) {
                section = letter;
                items.add(letter);
            }
            items.add(toAttendee(row));
        }
        publish(fragment, items, true);
    }

    /** The event's attendees the list shows (see the class comment), in this order. */
    static List<DataRecord> query(AttendeeListFragment fragment, String orderBy) {
        String eventId = fragment.eventId != null ? fragment.eventId : EventManager.getInstance().getEventId();
        StringBuilder sql = new StringBuilder("SELECT * FROM attendees WHERE eventid = ?");
        List<String> args = new ArrayList<>();
        args.add(eventId);
        if (fragment.sessionId != null) {
            sql.append(" AND (id IN (SELECT attendeeid FROM persprog WHERE sessionid = ?)"
                    + " OR registrantid IN (SELECT registrantid FROM persprog WHERE sessionid = ?))");
            args.add(fragment.sessionId);
            args.add(fragment.sessionId);
        }
        Context context = fragment.getActivity();
        if (context == null) {
            return new ArrayList<>();
        }
        String selected = context.getSharedPreferences("multiplechoice", 0).getString("selecteditems", "");
        List<String> groups = new ArrayList<>();
        for (String item : selected.split(",")) {
            String id = item.replace("group:", "").trim();
            if (!id.isEmpty()) {
                groups.add(id);
            }
        }
        if (!groups.isEmpty()) {
            sql.append(" AND id IN (SELECT itemid FROM groupitems WHERE itemtable = 'attendees' AND groupid IN (");
            for (int i = 0; i < groups.size(); i++) {
                sql.append(i > 0 ? ",?" : "?");
                args.add(groups.get(i));
            }
            sql.append("))");
        }
        sql.append(" ORDER BY ").append(orderBy);
        return DatabaseHelper.rawQuery(sql.toString(), args.toArray(new String[0]));
    }

    /** A row of the list: first name, last name, company, function, picture. */
    static Attendee toAttendee(DataRecord row) {
        Attendee attendee = new Attendee(row.getText("id"), row.getText("firstname"), row.getText("name"),
                row.getText("company"), row.getText("function"), row.getTextOrDefault("imageurl", ""));
        attendee.setSearchText(row.getTextOrDefault("name", "") + " " + row.getTextOrDefault("company", ""));
        return attendee;
    }

    /** Hands the rows to the screen: a new adapter, then message 0 to its handler. */
    static void publish(AttendeeListFragment fragment, List<Object> items, boolean sectioned) {
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.adapter = fragment.new PersonAdapter(fragment.getActivity(), items, R.drawable.icon_attendee, sectioned);
        fragment.handler5.sendEmptyMessage(0);
    }
}
