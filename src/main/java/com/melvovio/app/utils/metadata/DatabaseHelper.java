package com.melvovio.app.utils.metadata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvovio.app.utils.ConfigRecord;
import com.melvovio.app.utils.DataRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store. Every method is static and works on one database file whose tables are
 * those of {@link Tables}, created when the file is first made.
 * <p>
 * The (table, colExpr, value) forms read colExpr as an SQL fragment that ends in a column and match
 * rows where that column equals value, e.g. ("launchers", "eventid == '1' AND moduletypeid", "94").
 * The (table, where, String[]) forms take a whole where clause with ? placeholders.
 * A single-row lookup that finds nothing gives an empty record, a list lookup an empty list, a
 * count 0.
 */
public class DatabaseHelper {

    private static final String DATABASE_NAME = "appdata.db";
    private static final int DATABASE_VERSION = 1;

    private static Context context;
    private static Opener opener;

    protected DatabaseHelper() {
    }

    private static class Opener extends SQLiteOpenHelper {
        Opener(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (List<String> statements : Tables.tables.values()) {
                for (String statement : statements) {
                    db.execSQL(statement);
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Gives the store the application context it opens its file with.
     */
    public static synchronized void initialize(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (app != context) {
            if (opener != null) {
                opener.close();
                opener = null;
            }
            context = app;
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (opener == null) {
            if (context == null) {
                throw new IllegalStateException("DatabaseHelper used before initialize(Context)");
            }
            opener = new Opener(context);
        }
        return opener.getWritableDatabase();
    }

    public static SQLiteDatabase getDb() {
        return getDatabase();
    }

    // ---- transactions ----

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    // ---- reading ----

    private static String where(String colExpr) {
        return colExpr == null ? null : colExpr + " = ?";
    }

    private static String[] args(Object value) {
        return new String[]{String.valueOf(value)};
    }

    private static String select(String table, String where, String orderBy) {
        return "SELECT * FROM " + table
                + (where != null ? " WHERE " + where : "")
                + (orderBy != null ? " ORDER BY " + orderBy : "");
    }

    /** Runs the statement and gives every row it returns. */
    private static <T extends DataRecord> ArrayList<T> list(String sql, String[] args) {
        return list(sql, args, true);
    }

    /** As above, the rows as ConfigRecords, or as plain DataRecords when config is false. */
    @SuppressWarnings("unchecked")
    private static <T extends DataRecord> ArrayList<T> list(String sql, String[] args, boolean config) {
        ArrayList<T> records = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                records.add((T) (config ? new ConfigRecord(cursor) : new DataRecord(cursor)));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    private static ConfigRecord first(String sql, String[] args) {
        List<ConfigRecord> records = list(sql + " LIMIT 1", args);
        return records.isEmpty() ? new ConfigRecord() : records.get(0);
    }

    // first row (table, colExpr, value)

    public static ConfigRecord findRecord(String table, String colExpr, Object value) {
        return first(select(table, where(colExpr), null), args(value));
    }

    public static ConfigRecord getRecord(String table, String colExpr, Object value) {
        return findRecord(table, colExpr, value);
    }

    public static ConfigRecord findFirst(String table, String colExpr, Object value) {
        return findRecord(table, colExpr, value);
    }

    public static ConfigRecord queryFirst(String table, String colExpr, Object value) {
        return findRecord(table, colExpr, value);
    }

    public static ConfigRecord selectFirst(String table, String colExpr, Object value) {
        return findRecord(table, colExpr, value);
    }

    public static ConfigRecord queryRecord(String table, String colExpr, Object value) {
        return findRecord(table, colExpr, value);
    }

    public static ConfigRecord getFirstRecord(String table, String colExpr, Object value) {
        return findRecord(table, colExpr, value);
    }

    public static ConfigRecord getFirst(String table, String colExpr, Object value) {
        return findRecord(table, colExpr, value);
    }

    public static ConfigRecord getFirstRow(String table, String colExpr, Object value) {
        return findRecord(table, colExpr, value);
    }

    public static ConfigRecord queryByColumn(String table, String colExpr, Object value) {
        return findRecord(table, colExpr, value);
    }

    public static ConfigRecord queryMetadata(String table, String colExpr, Object value) {
        return findRecord(table, colExpr, value);
    }

    public static ConfigRecord getFirstWhere(String table, String colExpr, Object value) {
        return findRecord(table, colExpr, value);
    }

    public static ConfigRecord getFirstFromDb(String table, String colExpr, Object value) {
        return findRecord(table, colExpr, value);
    }

    // first row (table) / (table, where, args) / (table, orderBy)

    public static ConfigRecord getFirstRecord(String table) {
        return first(select(table, null, null), null);
    }

    public static ConfigRecord findFirst(String table) {
        return getFirstRecord(table);
    }

    public static ConfigRecord getRecord(String table) {
        return getFirstRecord(table);
    }

    public static ConfigRecord query(String table, String where, String[] whereArgs) {
        return first(select(table, where, null), whereArgs);
    }

    public static ConfigRecord queryFirstRow(String table, String where, String[] whereArgs) {
        return query(table, where, whereArgs);
    }

    public static ConfigRecord queryRecord(String table, String where, String[] whereArgs) {
        return query(table, where, whereArgs);
    }

    public static ConfigRecord queryFirstOrdered(String table, String orderBy) {
        return first(select(table, null, orderBy), null);
    }

    // list by SQL

    public static <T extends DataRecord> ArrayList<T> rawQuery(String sql) {
        return list(sql, null);
    }

    public static <T extends DataRecord> ArrayList<T> rawQuery(String sql, String[] args) {
        return list(sql, args);
    }

    public static <T extends DataRecord> ArrayList<T> query(String sql) {
        return rawQuery(sql);
    }

    public static <T extends DataRecord> ArrayList<T> queryList(String sql) {
        return rawQuery(sql);
    }

    public static <T extends DataRecord> ArrayList<T> search(String sql) {
        return rawQuery(sql);
    }

    /** A table name gives all its rows; anything else is run as a statement. */
    public static <T extends DataRecord> ArrayList<T> queryRecords(String tableOrSql) {
        return tableOrSql.trim().contains(" ") ? rawQuery(tableOrSql) : queryAll(tableOrSql);
    }

    // list (table)

    public static <T extends DataRecord> ArrayList<T> queryAll(String table) {
        return list(select(table, null, null), null);
    }

    public static <T extends DataRecord> ArrayList<T> queryTable(String table) {
        return queryAll(table);
    }

    // list (table, colExpr, value)

    public static <T extends DataRecord> ArrayList<T> queryWhere(String table, String colExpr, Object value) {
        return list(select(table, where(colExpr), null), args(value));
    }

    public static <T extends DataRecord> ArrayList<T> queryList(String table, String colExpr, Object value) {
        return queryWhere(table, colExpr, value);
    }

    public static <T extends DataRecord> ArrayList<T> query(String table, String colExpr, Object value) {
        return queryWhere(table, colExpr, value);
    }

    public static <T extends DataRecord> ArrayList<T> getListFromDb(String table, String colExpr, Object value) {
        return queryWhere(table, colExpr, value);
    }

    public static <T extends DataRecord> ArrayList<T> queryAll(String table, String colExpr, Object value) {
        return queryWhere(table, colExpr, value);
    }

    public static <T extends DataRecord> ArrayList<T> queryRecords(String table, String colExpr, Object value) {
        return queryWhere(table, colExpr, value);
    }

    public static <T extends DataRecord> ArrayList<T> queryRows(String table, String colExpr, Object value) {
        return queryWhere(table, colExpr, value);
    }

    public static <T extends DataRecord> ArrayList<T> queryListByColumn(String table, String colExpr, Object value) {
        return queryWhere(table, colExpr, value);
    }

    public static <T extends DataRecord> ArrayList<T> selectAll(String table, String colExpr, Object value) {
        return queryWhere(table, colExpr, value);
    }

    public static ArrayList<ConfigRecord> getRows(String table, String colExpr, Object value) {
        return queryWhere(table, colExpr, value);
    }

    public static <T extends DataRecord> ArrayList<T> findAll(String table, String colExpr, Object value) {
        return queryWhere(table, colExpr, value);
    }

    // list (table, where, args)

    public static <T extends DataRecord> ArrayList<T> queryList(String table, String where, String[] whereArgs) {
        return list(select(table, where, null), whereArgs);
    }

    // list (table, colExpr, value, orderBy)

    public static <T extends DataRecord> ArrayList<T> query(String table, String colExpr, Object value, String orderBy) {
        return list(select(table, where(colExpr), orderBy), args(value));
    }

    public static <T extends DataRecord> ArrayList<T> queryList(String table, String colExpr, Object value, String orderBy) {
        return query(table, colExpr, value, orderBy);
    }

    /** The launcher drawer's modules: plain DataRecords, the class its rows are told apart by. */
    public static <T extends DataRecord> ArrayList<T> queryRecords(String table, String colExpr, Object value, String orderBy) {
        return list(select(table, where(colExpr), orderBy), args(value), false);
    }

    public static <T extends DataRecord> ArrayList<T> queryTable(String table, String colExpr, Object value, String orderBy) {
        return query(table, colExpr, value, orderBy);
    }

    public static <T extends DataRecord> ArrayList<T> getList(String table, String colExpr, Object value, String orderBy) {
        return query(table, colExpr, value, orderBy);
    }

    public static <T extends DataRecord> ArrayList<T> selectRecords(String table, String colExpr, Object value, String orderBy) {
        return query(table, colExpr, value, orderBy);
    }

    public static <T extends DataRecord> ArrayList<T> getListForParent(String table, String colExpr, Object value, String orderBy) {
        return query(table, colExpr, value, orderBy);
    }

    public static <T extends DataRecord> ArrayList<T> selectWhere(String table, String colExpr, Object value, String orderBy) {
        return query(table, colExpr, value, orderBy);
    }

    public static <T extends DataRecord> ArrayList<T> findAllOrdered(String table, String colExpr, Object value, String orderBy) {
        return query(table, colExpr, value, orderBy);
    }

    // ---- counting ----

    private static int countOf(String tableAndWhere, String[] whereArgs) {
        Cursor cursor = getDatabase().rawQuery("SELECT COUNT(*) FROM " + tableAndWhere, whereArgs);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** The argument is a table name, optionally followed by a WHERE tail. */
    public static int count(String tableAndWhere) {
        return countOf(tableAndWhere, null);
    }

    public static int countRows(String table) {
        return count(table);
    }

    public static int countTable(String table) {
        return count(table);
    }

    public static int getCount(String table) {
        return count(table);
    }

    public static int getRowCount(String table) {
        return count(table);
    }

    public static int count(String table, String colExpr, Object value) {
        return countOf(table + " WHERE " + where(colExpr), args(value));
    }

    public static int countRows(String table, String colExpr, Object value) {
        return count(table, colExpr, value);
    }

    public static int countWhere(String table, String colExpr, Object value) {
        return count(table, colExpr, value);
    }

    public static int getCountWhere(String table, String colExpr, Object value) {
        return count(table, colExpr, value);
    }

    public static int countMatching(String table, String colExpr, Object value) {
        return count(table, colExpr, value);
    }

    public static int countRecords(String table, String colExpr, Object value) {
        return count(table, colExpr, value);
    }

    public static int count(String table, String where, String[] whereArgs) {
        return countOf(table + " WHERE " + where, whereArgs);
    }

    public static int countRows(String table, String where, String[] whereArgs) {
        return count(table, where, whereArgs);
    }

    public static int queryCount(String table, String where, String[] whereArgs) {
        return count(table, where, whereArgs);
    }

    // ---- writing ----

    public static long insert(String table, ContentValues values) {
        return getDatabase().insert(table, null, values);
    }

    public static long insertRecord(String table, ContentValues values) {
        return insert(table, values);
    }

    public static int update(String table, ContentValues values, String where, String[] whereArgs) {
        return getDatabase().update(table, values, where, whereArgs);
    }

    public static int update(String table, ContentValues values, String where) {
        return update(table, values, where, null);
    }

    public static int updateRecordsWithArgs(String table, ContentValues values, String where, String[] whereArgs) {
        return update(table, values, where, whereArgs);
    }

    public static int updateWhere(String table, ContentValues values, String where) {
        return update(table, values, where, null);
    }

    public static int updateAll(String table, ContentValues values) {
        return update(table, values, null, null);
    }

    /** Sets one column to value in the rows where whereColumn equals whereValue. */
    public static int updateValue(String table, String column, String value, String whereColumn, Object whereValue) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return update(table, values, where(whereColumn), args(whereValue));
    }

    // ---- deleting ----

    /** A null where clause deletes every row. */
    public static int delete(String table, String where, String[] whereArgs) {
        return getDatabase().delete(table, where, whereArgs);
    }

    /** A null colExpr deletes every row. */
    public static int delete(String table, String colExpr, Object value) {
        return delete(table, where(colExpr), colExpr == null ? null : args(value));
    }

    public static int deleteWhere(String table, String colExpr, Object value) {
        return delete(table, colExpr, value);
    }

    public static int deleteRows(String table, String colExpr, Object value) {
        return delete(table, colExpr, value);
    }

    public static int deleteRecords(String table, String colExpr, Object value) {
        return delete(table, colExpr, value);
    }

    public static int clearTable(String table) {
        return delete(table, null, (String[]) null);
    }

    /**
     * Drops what is stored for one event (its rows in every table with an eventid column and its
     * events row) and the app's timestamp, so the next load fetches everything again.
     */
    public static void resetForEvent(String appId, String eventId) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (String table : Tables.tables.keySet()) {
                if (columnsOf(table).contains("eventid")) {
                    db.delete(table, "eventid = ?", new String[]{eventId});
                }
            }
            db.delete("events", "id = ?", new String[]{eventId});
            ContentValues values = new ContentValues();
            values.putNull("timestamp");
            db.update("app", values, "id = ?", new String[]{appId});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The column names of a table, as the file holds it. */
    public static List<String> columnsOf(String table) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }
}
