package com.melvovio.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.JsonReader;

import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.metadata.Tables;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the answers of getApp and getEvent and stores them. The answer is
 * {"status":"200","error":"","data":{...}}: every array in data goes into the table of its name
 * (or of its singular), and "checklogin" says whether the server lets the user in. An answer of
 * {"httpstatus":"304"} (nothing changed since the timestamp sent) and a request that got no answer
 * keep what is stored.
 */
public class ApiResponseHandler {

    /**
     * What the app does next: go on, or ask for a login (a text login or a pincode), or leave an
     * event the user may not (NoAccess) or no longer (Suspended) open.
     */
    public enum Action {
        Continue,
        NoAccess,
        Suspended,
        LoginText,
        LoginPincode
    }

    private final Context context;
    /** The tables the app uploads: rows the server sends for them are already synced. */
    private final SyncTableList uploadTables = new SyncTableList(this);

    public ApiResponseHandler(Context context) {
        this.context = context;
    }

    /**
     * Stores one answer. With appData the answer is the app's (getApp): its events get the app's
     * environment when they have none of their own; eventId names the event of a getEvent answer.
     */
    public Action handleResponse(InputStream in, String eventId, boolean appData) {
        if (in == null) {
            return Action.Continue;
        }
        JSONObject json = UrlUtil.parseJsonStream(in);
        if (json == null || "304".equals(json.optString("httpstatus"))) {
            return Action.Continue;
        }
        JSONObject data = json.optJSONObject("data");
        Action action = Action.Continue;
        if (data != null && data.optJSONObject("checklogin") != null) {
            try {
                action = processLogin(context, new JsonReader(new StringReader(data.getJSONObject("checklogin").toString())));
            } catch (Exception e) {
                AppConstants.Dev.logWithTag("FRD_PARSE", "Unreadable checklogin : " + e.getMessage());
            }
        }
        if (!"200".equals(json.optString("status")) || data == null) {
            AppConstants.Dev.logWithTag("FRD_PARSE", "Answer for " + (eventId == null ? "the app" : "event " + eventId) + " not stored : " + json.optString("error"));
            return action;
        }

        String environment = null;
        JSONArray apps = data.optJSONArray("app");
        if (appData && apps != null && apps.optJSONObject(0) != null) {
            environment = apps.optJSONObject(0).optString("environment", null);
        }

        DatabaseHelper.beginTransaction();
        try {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray rows = data.optJSONArray(key);
                if (rows == null) {
                    continue;
                }
                String table = key;
                if (!Tables.tables.containsKey(table)) {
                    table = StringUtils.singularize(key);
                }
                if (!Tables.tables.containsKey(table)) {
                    AppConstants.Dev.logWithTag("FRD_PARSE", "Unable to parse " + key);
                    continue;
                }
                if (table.equals("events") && environment != null) {
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject event = rows.getJSONObject(i);
                        if (!event.has("environment")) {
                            event.put("environment", environment);
                        }
                    }
                }
                String[] keyColumns = hasPrimaryKey(table) ? null : sharedColumns(table, rows);
                if (keyColumns == null || keyColumns.length == 0) {
                    AttendeeParser.store(table, rows, syncedValues(table));
                } else {
                    StringBuilder clause = new StringBuilder();
                    for (String column : keyColumns) {
                        clause.append(clause.length() > 0 ? " AND " : "").append(column).append(" = ?");
                    }
                    AttendeeParser.store(table, rows, syncedValues(table), clause.toString(), keyColumns);
                }
            }
            DatabaseHelper.setTransactionSuccessful();
        } catch (JSONException e) {
            AppConstants.Dev.logWithTag("FRD_PARSE", "Answer not stored : " + e.getMessage());
        } finally {
            DatabaseHelper.endTransaction();
        }
        // The answer may have brought the app's or the event's theme: the next read takes the stored rows.
        ThemeColors.reset(context);
        return action;
    }

    private static boolean hasPrimaryKey(String table) {
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndexOrThrow("pk")) > 0) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    /**
     * The table's columns every row has: for a table without a key (a link table such as
     * speaker_session), a row equal in these to a stored one updates it instead of adding a copy.
     */
    private static String[] sharedColumns(String table, JSONArray rows) {
        List<String> columns = new ArrayList<String>(DatabaseHelper.columnsOf(table));
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            for (int c = columns.size() - 1; c >= 0; c--) {
                if (row == null || !row.has(columns.get(c)) || row.isNull(columns.get(c))) {
                    columns.remove(c);
                }
            }
        }
        return columns.toArray(new String[0]);
    }

    /**
     * For an upload table, the flag that marks its rows as synced; none for the others.
     */
    private HashMap<String, ContentValues> syncedValues(String table) {
        HashMap<String, ContentValues> extra = new HashMap<String, ContentValues>();
        if (uploadTables.contains(table)) {
            ContentValues values = new ContentValues();
            for (String column : DatabaseHelper.columnsOf(table)) {
                if (column.equals("synced") || column.equals("isSynced")) {
                    values.put(column, "1");
                }
            }
            extra.put(table, values);
        }
        return extra;
    }

    public Action handleResponse(InputStream in, boolean appData) {
        return handleResponse(in, null, appData);
    }

    public Action handleResponse(InputStream in, String eventId) {
        return handleResponse(in, eventId, false);
    }

    public Action parse(InputStream in) {
        return handleResponse(in, null, true);
    }

    public Action parseEvent(InputStream in, String eventId) {
        return handleResponse(in, eventId, false);
    }

    public Action sync(InputStream in, String eventId) {
        return handleResponse(in, eventId, false);
    }

    /**
     * Reads a checklogin object: "access" is granted, login, pincode, noaccess or suspended
     * (granted when absent); "user" is the signed-in user's own record, kept with the login;
     * "settings" are the user's module settings.
     */
    public static Action processLogin(Context context, JsonReader reader) throws IOException {
        Action action = Action.Continue;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("access")) {
                String access = reader.nextString();
                if (access.equals("login")) {
                    action = Action.LoginText;
                } else if (access.equals("pincode")) {
                    action = Action.LoginPincode;
                } else if (access.equals("noaccess")) {
                    action = Action.NoAccess;
                } else if (access.equals("suspended")) {
                    action = Action.Suspended;
                }
            } else if (name.equals("user") && context != null) {
                context.getSharedPreferences(PreferenceHelper.USER_PREFS, 0).edit()
                        .putString(PreferenceHelper.KEY_USER, readObject(reader).toString()).commit();
            } else if (name.equals("settings")) {
                AttendeeParser.storeObject("usermodulesettings", readObject(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return action;
    }

    /** Reads one object whose values are plain values (a record). */
    private static JSONObject readObject(JsonReader reader) throws IOException {
        JSONObject object = new JSONObject();
        reader.beginObject();
        try {
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (reader.peek()) {
                    case NULL:
                        reader.nextNull();
                        object.put(name, JSONObject.NULL);
                        break;
                    case BOOLEAN:
                        object.put(name, reader.nextBoolean());
                        break;
                    case STRING:
                    case NUMBER:
                        object.put(name, reader.nextString());
                        break;
                    default:
                        reader.skipValue();
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        reader.endObject();
        return object;
    }
}
