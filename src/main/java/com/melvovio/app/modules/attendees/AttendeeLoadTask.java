package com.melvovio.app.modules.attendees;

import com.melvovio.app.utils.DataRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the attendee list for the company sort (sortMode 1): grouped under a separator row per
 * company while company order is on (sortByCompany false), else by last name with a separator per
 * letter. The same attendees as SectionLoadTask; a load for the name sort is left to that task.
 */
class AttendeeLoadTask implements Runnable {

    final AttendeeListFragment fragment;

    AttendeeLoadTask(AttendeeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.sortMode != 1) {
            return;
        }
        boolean byCompany = !fragment.sortByCompany;
        String key = byCompany ? "company" : "name";
        List<DataRecord> rows = SectionLoadTask.query(fragment, key + " COLLATE NOCASE, name COLLATE NOCASE, firstname COLLATE NOCASE");
        List<Object> items = new ArrayList<>();
        String section = null;
        for (DataRecord row : rows) {
            String value = row.getTextOrDefault(key, "").trim();
            String header = value.isEmpty() ? "#" : byCompany ? value : value.substring(0, 1).toUpperCase();
            if (!header.equals(section)) {
                section = header;
                items.add(header);
            }
            items.add(SectionLoadTask.toAttendee(row));
        }
        SectionLoadTask.publish(fragment, items, true);
    }
}
