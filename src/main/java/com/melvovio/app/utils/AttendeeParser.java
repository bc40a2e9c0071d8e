package com.melvovio.app.utils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns server JSON into rows of the local store: each object is one row, each of its keys that
 * names a column of the table is one value (as text), other keys are left out.
 */
public class AttendeeParser {

    private static final Map<String, List<String>> columns = new HashMap<>();

    /**
     * The one body: writes every object of rows into table, with the extra values given for that
     * table added to each row. With a clause, keyColumns name the row values that bind its ?
     * placeholders: a matching row is updated, else the row is inserted. Without one, a row with the
     * same key replaces the stored one.
     */
    public static void store(String table, JSONArray rows, HashMap<String, ContentValues> extra, String clause, String[] keyColumns) {
        if (rows == null) {
            return;
        }
        ContentValues extraValues = extra != null ? extra.get(table) : null;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row == null) {
                continue;
            }
            ContentValues values = toValues(table, row);
            if (extraValues != null) {
                values.putAll(extraValues);
            }
            if (values.size() == 0) {
                Log.v("FRD_PARSE", "No columns of '" + table + "' in " + row);
                continue;
            }
            if (clause != null) {
                String[] whereArgs = new String[keyColumns.length];
                for (int k = 0; k < keyColumns.length; k++) {
                    whereArgs[k] = values.getAsString(keyColumns[k]);
                }
                if (DatabaseHelper.update(table, values, clause, whereArgs) > 0) {
                    continue;
                }
            }
            DatabaseHelper.getDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    private static ContentValues toValues(String table, JSONObject row) {
        List<String> tableColumns = columnsOf(table);
        ContentValues values = new ContentValues();
        for (String column : tableColumns) {
            if (row.has(column)) {
                if (row.isNull(column)) {
                    values.putNull(column);
                } else {
                    values.put(column, String.valueOf(row.opt(column)));
                }
            }
        }
        return values;
    }

    private static synchronized List<String> columnsOf(String table) {
        List<String> names = columns.get(table);
        if (names == null || names.isEmpty()) {
            names = DatabaseHelper.columnsOf(table);
            columns.put(table, names);
        }
        return names;
    }

    // with extra values, with or without an update clause

    public static void store(String table, JSONArray rows, HashMap<String, ContentValues> extra) {
        store(table, rows, extra, null, null);
    }

    public static void parseIntoTable(String table, JSONArray rows, HashMap<String, ContentValues> extra) {
        store(table, rows, extra, null, null);
    }

    public static void parseIntoTableWithClause(String table, JSONArray rows, HashMap<String, ContentValues> extra, String clause, String[] keyColumns) {
        store(table, rows, extra, clause, keyColumns);
    }

    public static void upsertRows(String table, JSONArray rows, String clause, String[] keyColumns) {
        store(table, rows, null, clause, keyColumns);
    }

    // arrays

    public static void store(String table, JSONArray rows) {
        store(table, rows, null, null, null);
    }

    public static void parse(String table, JSONArray rows) {
        store(table, rows);
    }

    public static void save(String table, JSONArray rows) {
        store(table, rows);
    }

    public static void saveJsonArray(String table, JSONArray rows) {
        store(table, rows);
    }

    public static void insertRows(String table, JSONArray rows) {
        store(table, rows);
    }

    // single objects

    public static void storeRecord(String table, JSONObject row) {
        store(table, new JSONArray().put(row));
    }

    public static void parse(String table, JSONObject row) {
        storeRecord(table, row);
    }

    public static void save(String table, JSONObject row) {
        storeRecord(table, row);
    }

    public static void saveEntity(String table, JSONObject row) {
        storeRecord(table, row);
    }

    public static void storeObject(String table, JSONObject row) {
        storeRecord(table, row);
    }

    // entities

    /** A registrant found by a search: kept in tmp_registrant, which the search screens read. */
    public static void saveRegistrant(JSONObject registrant) {
        storeRecord("tmp_registrant", registrant);
    }

    public static void storePost(JSONObject post) {
        storeRecord("posts", post);
    }

    /**
     * Stores an attendee; meetingAttendee marks one that came with a meeting, which the attendee
     * list keeps when it drops the others.
     */
    public static void saveAttendee(JSONObject attendee, boolean meetingAttendee) {
        if (attendee == null) {
            return;
        }
        HashMap<String, ContentValues> extra = new HashMap<>();
        ContentValues values = new ContentValues();
        values.put("meetingAttendee", meetingAttendee ? "1" : "0");
        extra.put("attendees", values);
        store("attendees", new JSONArray().put(attendee), extra);
    }

    public static void parseAttendee(JSONObject attendee, boolean meetingAttendee) {
        saveAttendee(attendee, meetingAttendee);
    }
}
