package com.melvovio.app.utils;

import android.database.Cursor;

/**
 * The name some screens give a stored row; it is a {@link DataRecord}.
 */
public class ConfigRecord extends DataRecord {
    public ConfigRecord() {
    }

    public ConfigRecord(Cursor c) {
        super(c);
    }
}
