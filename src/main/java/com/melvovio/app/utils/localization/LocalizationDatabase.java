/*
 * Single SQLiteOpenHelper for the localization store; its file name includes the app id. When the
 * first instance is built and no database file exists yet, the bundled asset database is copied
 * over the file the helper has just created. The schema and rows therefore come from that copy,
 * since onCreate does nothing. All reads and writes go through one SQLiteDatabase opened
 * read-write on the file path, and the upsert and transaction wrappers that sync uses run on it
 * too.
 */
package com.melvovio.app.utils.localization;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvovio.app.utils.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalizationDatabase extends SQLiteOpenHelper {

    private static LocalizationDatabase instance;
    private static final String databaseName = "localization" + AppConfig.appId + ".db";

    private String databasePath;
    private SQLiteDatabase database;

    private LocalizationDatabase(Context context) {
        super(context, context.getDatabasePath(databaseName).getPath(), null, 1);

        databasePath = context.getDatabasePath(databaseName).getPath();

        try {
            copyIfMissing(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
        onCreate(sqLiteDatabase);
    }

    // Overwrites the database file with the prepopulated copy bundled in the assets.
    private void copyFromAssets(Context context) throws IOException {
        InputStream file = context.getAssets().open("localizations/tc_localizations" + ".db");

        SQLiteDatabase db = this.getReadableDatabase();
        String path = db.getPath();
        // The helper's handle is closed before the file is overwritten, so no open connection
        // keeps using the file being replaced.
        db.close();

        OutputStream output = new FileOutputStream(path);
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1024-byte chunks until read signals the end of the stream.
        while ((length = file.read(buffer)) > 0) {
            output.write(buffer, 0, length);
        }

        output.flush();
        output.close();
        file.close();
    }

    private void copyIfMissing(Context context) {
        if (!databaseExists(context)) {
            // Opening the helper first creates the database file and its folder, so copyFromAssets
            // has a path to write to.
            this.getReadableDatabase();
            try {
                copyFromAssets(context);
                database = SQLiteDatabase.openDatabase(context.getDatabasePath(databaseName).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            } catch (IOException e) {
                // A failed copy throws Error, which the constructor's catch of Exception does not
                // catch. The Error therefore reaches whoever called getInstance.
                throw new Error("Error copying database");
            }
        }
    }

    private boolean databaseExists(Context context) {
        boolean exists = false;
        try {
            String myPath = context.getDatabasePath(databaseName).getPath();
            File f = new File(myPath);
            exists = f.exists();
        } catch (SQLiteException e) {
        }
        return exists;
    }

    /**
     * Because the method is synchronized, concurrent first calls still create exactly one
     * instance. Once it exists, the context passed in is ignored.
     */
    public synchronized static LocalizationDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new LocalizationDatabase(context);
        }

        return instance;
    }

    public void upsert(String table, ContentValues values, String where, String[] args) {
        SQLiteDatabase database = getDatabase();
        int updatedRows = database.update(table, values, where, args);
        // The update runs first, and a row is inserted only when the where clause matched none.
        // For example, the first sync of a key inserts it and later syncs update it.
        if (updatedRows == 0) {
            database.insert(table, null, values);
        }
    }


    public SQLiteDatabase getDatabase() {
        if (database == null) {
            // The database is opened lazily, unless the asset copy has already opened it.
            database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        }

        return database;
    }

    /**
     * Android binds these transactions to the calling thread, so begin, mark successful and end
     * must all run on the same thread, as syncLocalizations does.
     */
    public void beginTransaction2() {
        getDatabase().beginTransaction();
    }

    public void markTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public void endTransaction2() {
        getDatabase().endTransaction();
    }

    public Cursor query(String query, String[] args) {
        return getDatabase().rawQuery(query, args);
    }
}
