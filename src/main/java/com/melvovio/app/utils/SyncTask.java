package com.melvovio.app.utils;

import android.content.Context;

/**
 * A base class to support API calls that return their data in batches.
 * responsible for:
 * Setting threshold limit and setting the key identifier part used to pull the number of records
 * returned from the API.
 * Performing a request with the last sync timestamp parameter
 * Re-call same API until the count parameter returned from the API is less then the threshold limit
 */


/**
 * A simple class created to extend a {@link RequestBuilder} in order to support synchronization
 * of data between the app and the servers.
 */
public abstract class SyncTask extends RequestBuilder {

    /**
     * The maximum number of data that can be retrieved from the API in one request (that is, if the count parameter returned
     * from the API is less then this limit, the call and parsing of data will stop)
     */
    private int threshold;

    /**
     * The key to check for the number of records returned from an API call. Used to compare against {@link #threshold};
     */
    private String key;

    /**
     * Creates a new instance of {@link SyncTask}.
     *
     * @param context  The context.
     * @param endpoint The endpoint to call.
     * @param key      The key used to store the number of rows returned from API.
     * @param limit    The maximum number of rows to retrieve at one time from the API
     */
    public SyncTask(Context context, String endpoint, String key, int limit) {
        super(context, endpoint);

        this.threshold = limit;
        this.key = key;

        // Parsing is switched on here, so the counts read after each request are filled in.
        enableParsing();
    }

    /**
     * Method to execute the current sync task. Repeats the call while the returned count reaches the threshold.
     */
    @Override
    public void executeTask() {
        // The timestamp is added again on every pass, so each batch request asks the subclass for
        // the current sync point.
        addParam("lastsynctimestamp", getSyncTimestamp());
        super.executeTask();
        // A missing count is treated as 0, which ends the loop.
        Integer value = (Integer) getCounts().get(key);
        if (value == null) {
            value = 0;
        }
        // A full batch (count >= threshold) triggers another request by recursion. The subclass
        // must move the timestamp forward, or the same batch is requested again. Deep chains grow
        // the call stack. A threshold of 0 or less never stops.
        if (value >= threshold) {
            // more rows may be pending, request the next batch
            executeTask();
        } else {
            // Exactly one of onFallback or onSynced runs, and only once the last batch is done.
            if (hasConnectionError) {
                onFallback();
            } else {
                onSynced();
            }
        }
    }

    /**
     * Method to execute the current sync task through {@link RequestBuilder#runSync()}. Repeats the call while
     * the returned count reaches the threshold.
     */
    @Override
    public void runSync() {
        // Same batching as executeTask, but each request goes through the blocking runSync path.
        addParam("lastsynctimestamp", getSyncTimestamp());
        super.runSync();
        Integer value = (Integer) getCounts().get(key);
        if (value == null) {
            value = 0;
        }
        if (value >= threshold) {
            // more rows may be pending, request the next batch
            runSync();
        } else {
            if (hasConnectionError) {
                onFallback();
            } else {
                onSynced();
            }
        }
    }

    /**
     * Method to get the last sync timestamp sent with each request. This needs to be implemented in the
     * child class.
     */
    protected abstract String getSyncTimestamp();

    /**
     * Called when the sync ended with a connection error.
     */
    protected abstract void onFallback();

    /**
     * Called when the sync finished without a connection error.
     */
    protected abstract void onSynced();
}
