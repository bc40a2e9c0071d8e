package com.melvovio.app.modules.checkin.scancode;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.AttendeeParser;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.PrefsHelper;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Checks registrants in and out of one parent (an event or a session) by their scan code, and
 * counts them. With offline check-in switched on for the event, a check-in is stored on the device
 * (checkins, synced = 0) for CheckinSync to upload later, and only registrants stored on the device
 * are known; otherwise the server records it (checkin/checkin, checkin/checkout) and its row is
 * kept on the device too. Counts come from the server's checkincount rows when online, else from
 * the check-ins on the device.
 */
public class CheckinScanner {

    public static final String RESULT_CHECK_IN_SUCCESS = "RESULT_CHECK_IN_SUCCESS";
    public static final String RESULT_ALREADY_CHECK_IN = "RESULT_ALREADY_CHECK_IN";
    public static final String RESULT_CHECK_OUT_SUCCESS = "RESULT_CHECK_OUT_SUCCESS";
    public static final String RESULT_ALREADY_CHECK_OUT = "RESULT_ALREADY_CHECK_OUT";
    public static final String RESULT_INVALID_REGISTRANT = "RESULT_INVALID_REGISTRANT";
    public static final String RESULT_ACCESS_DENIED = "RESULT_ACCESS_DENIED";
    public static final String RESULT_FAILED = "RESULT_FAILED";
    public static final String RESULT_CONNECTION_ERROR = "RESULT_CONNECTION_ERROR";

    static final String INVALID_REGISTRANT = "Invalid registrant";
    static final String ACCESS_DENIED = "Permission denied! Session is restricted for this registrant.";

    /** What a scan tells: start, outcome (or error), end. */
    public interface ScanDoneCallback {
        default void onScanStart() {
        }

        default void onScanResult(String scancode, boolean alreadyDone) {
        }

        default void onScanError(String message, String code, String fullMessage) {
        }

        default void onConnectionError() {
        }

        default void onScanDone(String scancode, boolean failed) {
        }
    }

    private final Context context;
    private final String parentType;
    private final String parentId;
    private final String eventId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CheckinScanner(Context context, String parentType, String parentId) {
        this.context = context != null ? context.getApplicationContext() : null;
        this.eventId = EventManager.getInstance().getEventId();
        this.parentType = parentType == null || parentType.isEmpty() ? "event" : parentType;
        this.parentId = parentId == null || parentId.isEmpty() ? eventId : parentId;
    }

    /** Fetches the current counts from the server (skipped in offline check-in), so the counters are fresh. */
    public void prepare() {
        new CheckinCountTask(context).execute();
    }

    public void checkIn(String code, ScanDoneCallback callback) {
        scanAsync(code, "checkin", callback);
    }

    public void checkOut(String code, ScanDoneCallback callback) {
        scanAsync(code, "checkout", callback);
    }

    private void scanAsync(final String code, final String action, final ScanDoneCallback callback) {
        callback.onScanStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final DataRecord result = scan(code, action);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(code, result, callback);
                        // The counts are fetched again and the screens told (the task broadcasts the update).
                        new CheckinCountTask(context).execute();
                    }
                });
            }
        }, "checkin-scan").start();
    }

    private static void deliver(String code, DataRecord result, ScanDoneCallback callback) {
        String outcome = result.getTextOrDefault("result", RESULT_FAILED);
        switch (outcome) {
            case RESULT_CHECK_IN_SUCCESS:
            case RESULT_CHECK_OUT_SUCCESS:
                callback.onScanResult(code, false);
                callback.onScanDone(code, false);
                break;
            case RESULT_ALREADY_CHECK_IN:
            case RESULT_ALREADY_CHECK_OUT:
                callback.onScanResult(code, true);
                callback.onScanDone(code, false);
                break;
            case RESULT_CONNECTION_ERROR:
                callback.onConnectionError();
                callback.onScanDone(code, true);
                break;
            default:
                String error = result.getTextOrDefault("error", "");
                callback.onScanError(error, code, error);
                callback.onScanDone(code, true);
                break;
        }
    }

    /**
     * Checks the code in or out (action "checkin" or "checkout") and waits for the outcome: a record
     * with "result" (one of the RESULT_ values), "error" for a refusal, and the registrant's "id".
     */
    public DataRecord scan(String code, String action) {
        DataRecord outcome = new DataRecord();
        boolean checkIn = "checkin".equals(action);
        if (PrefsHelper.OfflineCheckIn.isOfflineUsage(context, eventId)) {
            DataRecord registrant = findRegistrant(code);
            if (!registrant.hasValue("id")) {
                outcome.put("result", RESULT_INVALID_REGISTRANT);
                outcome.put("error", INVALID_REGISTRANT);
                return outcome;
            }
            outcome.put("id", registrant.getText("id"));
            String last = lastAction(registrant.getText("id"));
            if (checkIn && "checkin".equals(last)) {
                outcome.put("result", RESULT_ALREADY_CHECK_IN);
                return outcome;
            }
            if (!checkIn && !"checkin".equals(last)) {
                outcome.put("result", RESULT_ALREADY_CHECK_OUT);
                return outcome;
            }
            storeLocal(registrant, code, action);
            outcome.put("result", checkIn ? RESULT_CHECK_IN_SUCCESS : RESULT_CHECK_OUT_SUCCESS);
            return outcome;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("eventid", eventId));
        params.add(new BasicNameValuePair("parenttype", parentType));
        params.add(new BasicNameValuePair("parentid", parentId));
        params.add(new BasicNameValuePair("scancode", code));
        params.add(new BasicNameValuePair("timestamp", now()));
        String response = AppDataClient.postString("checkin/" + action, params, context);
        try {
            JSONObject json = new JSONObject(response);
            if ("200".equals(json.optString("status"))) {
                JSONObject data = json.getJSONObject("data");
                JSONArray registrants = data.optJSONArray("registrant");
                if (registrants != null && registrants.length() > 0) {
                    outcome.put("id", registrants.getJSONObject(0).optString("id"));
                    if (!findRegistrant(code).hasValue("id")) {
                        AttendeeParser.parse("tmp_registrant", registrants);
                    }
                }
                storeSynced(data.optJSONArray("checkins"));
                boolean already = "1".equals(data.optString("already"));
                outcome.put("result", checkIn ? (already ? RESULT_ALREADY_CHECK_IN : RESULT_CHECK_IN_SUCCESS)
                        : (already ? RESULT_ALREADY_CHECK_OUT : RESULT_CHECK_OUT_SUCCESS));
            } else {
                String error = json.optString("error");
                outcome.put("error", error);
                outcome.put("result", INVALID_REGISTRANT.equals(error) ? RESULT_INVALID_REGISTRANT
                        : ACCESS_DENIED.equalsIgnoreCase(error) ? RESULT_ACCESS_DENIED : RESULT_FAILED);
            }
        } catch (Exception e) {
            outcome.put("result", RESULT_CONNECTION_ERROR);
        }
        return outcome;
    }

    /** Stores check-in rows the server answered with, as synced. */
    private static void storeSynced(JSONArray rows) {
        if (rows == null) {
            return;
        }
        HashMap<String, ContentValues> extra = new HashMap<>();
        ContentValues synced = new ContentValues();
        synced.put("synced", "1");
        extra.put("checkins", synced);
        AttendeeParser.store("checkins", rows, extra);
    }

    /** Checks out everyone currently in; on the device in offline check-in, else on the server. */
    public void checkOutAll() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (PrefsHelper.OfflineCheckIn.isOfflineUsage(context, eventId)) {
                    for (String registrantId : currentlyIn()) {
                        DataRecord registrant = DatabaseHelper.findRecord("registrant", "id", registrantId);
                        if (!registrant.hasValue("id")) {
                            registrant = DatabaseHelper.findRecord("tmp_registrant", "id", registrantId);
                        }
                        storeLocal(registrant, null, "checkout");
                    }
                } else {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("eventid", eventId));
                    params.add(new BasicNameValuePair("parenttype", parentType));
                    params.add(new BasicNameValuePair("parentid", parentId));
                    params.add(new BasicNameValuePair("timestamp", now()));
                    String response = AppDataClient.postString("checkin/checkoutall", params, context);
                    try {
                        JSONObject json = new JSONObject(response);
                        if ("200".equals(json.optString("status"))) {
                            storeSynced(json.getJSONObject("data").optJSONArray("checkins"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Refreshes the counts (and tells the screens, which listen for the count update).
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new CheckinCountTask(context).execute();
                    }
                });
            }
        }, "checkin-checkout-all").start();
    }

    /** Whether the registrant with this code is checked in here now (their last check-in action is a check-in). */
    public boolean isCheckedIn(String code) {
        if (code == null) {
            return false;
        }
        DataRecord registrant = findRegistrant(code);
        if (registrant.hasValue("id")) {
            return "checkin".equals(lastAction(registrant.getText("id")));
        }
        List<String> last = column("SELECT action FROM checkins WHERE scancode = ? AND parenttype = ? AND parentid = ?"
                + " ORDER BY timestamp DESC LIMIT 1", code, parentType, parentId);
        return !last.isEmpty() && "checkin".equals(last.get(0));
    }

    // ---- counts

    /** Registrants checked in at least once. */
    public int getTotalCount() {
        DataRecord server = serverCount();
        if (server != null) {
            return number(server.getText("count"));
        }
        return column("SELECT DISTINCT registrantid FROM checkins WHERE action = 'checkin' AND parenttype = ? AND parentid = ?",
                parentType, parentId).size();
    }

    public int getCheckedInCount() {
        return getTotalCount();
    }

    /** Registrants whose last action was a check-out. */
    public int getCheckedOutCount() {
        DataRecord server = serverCount();
        if (server != null) {
            return number(server.getText("checkedout"));
        }
        return lastActions("checkout").size();
    }

    public int getOutCount() {
        return getCheckedOutCount();
    }

    /** Registrants whose last action was a check-in. */
    public int getCurrentlyInCount() {
        DataRecord server = serverCount();
        if (server != null) {
            return number(server.getText("currentlyin"));
        }
        return currentlyIn().size();
    }

    public int getInCount() {
        return getCurrentlyInCount();
    }

    /** The start of today, in the form check-ins are stamped with. */
    public static String getPeriodStart() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        return format(day.getTime());
    }

    /** The end of today. */
    public static String getPeriodEnd() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        day.set(Calendar.SECOND, 59);
        return format(day.getTime());
    }

    // ---- the device's data

    private DataRecord serverCount() {
        if (PrefsHelper.OfflineCheckIn.isOfflineUsage(context, eventId)) {
            return null;
        }
        DataRecord row = DatabaseHelper.queryFirstRow("checkincount", "eventid = ? AND parenttype = ? AND parentid = ?",
                new String[]{eventId, parentType, parentId});
        return row.hasValue("count") ? row : null;
    }

    /** The registrant with this code (bare, or with a usr/USR prefix), from registrant, else tmp_registrant. */
    static DataRecord findRegistrant(String code) {
        String bare = code;
        if (bare.startsWith("usr") || bare.startsWith("USR")) {
            bare = bare.substring(3);
        }
        String[] args = {code, bare, "usr" + bare, "USR" + bare};
        String where = "scancode = ? OR scancode = ? OR scancode = ? OR scancode = ?";
        DataRecord registrant = DatabaseHelper.queryFirstRow("registrant", where, args);
        if (!registrant.hasValue("id")) {
            registrant = DatabaseHelper.queryFirstRow("tmp_registrant", where, args);
        }
        return registrant;
    }

    private String lastAction(String registrantId) {
        List<String> last = column("SELECT action FROM checkins WHERE registrantid = ? AND parenttype = ? AND parentid = ?"
                + " ORDER BY timestamp DESC, ctime DESC LIMIT 1", registrantId, parentType, parentId);
        return last.isEmpty() ? null : last.get(0);
    }

    private List<String> currentlyIn() {
        return lastActions("checkin");
    }

    /** Registrants whose latest action for this parent is the given one. */
    private List<String> lastActions(String action) {
        return column("SELECT c.registrantid FROM checkins c WHERE c.parenttype = ? AND c.parentid = ? AND c.action = ?"
                + " AND c.timestamp = (SELECT MAX(d.timestamp) FROM checkins d WHERE d.registrantid = c.registrantid"
                + " AND d.parenttype = c.parenttype AND d.parentid = c.parentid) GROUP BY c.registrantid",
                parentType, parentId, action);
    }

    private void storeLocal(DataRecord registrant, String code, String action) {
        ContentValues values = new ContentValues();
        String timestamp = now();
        values.put("id", UUID.randomUUID().toString());
        values.put("registrantid", registrant.getText("id"));
        values.put("scancode", code != null ? code : registrant.getText("scancode"));
        values.put("parenttype", parentType);
        values.put("parentid", parentId);
        values.put("action", action);
        values.put("eventid", eventId);
        values.put("synced", "0");
        values.put("ctime", timestamp);
        values.put("timestamp", timestamp);
        DatabaseHelper.insert("checkins", values);
    }

    private static List<String> column(String sql, String... args) {
        List<String> values = new ArrayList<>();
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return values;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String now() {
        return format(new Date());
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }
}
