package com.melvovio.app.callback;

/**
 * Hears the body of an answer fetched in the background.
 */
public interface ResultCallback {
    void onResult(String result);
}
