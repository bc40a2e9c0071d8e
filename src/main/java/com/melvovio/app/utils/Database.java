package com.melvovio.app.utils;

/**
 * Other names callers use for the app's store; each is {@link com.melvovio.app.utils.metadata.DatabaseHelper}.
 */
public class Database extends com.melvovio.app.utils.metadata.DatabaseHelper {
    public static class DatabaseHelper extends com.melvovio.app.utils.metadata.DatabaseHelper {
    }

    public static class Helper extends com.melvovio.app.utils.metadata.DatabaseHelper {
    }
}
