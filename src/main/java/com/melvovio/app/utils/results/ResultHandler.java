package com.melvovio.app.utils.results;

import android.content.Intent;

/**
 * Takes the result of an activity started for one.
 */
public interface ResultHandler {
    void handleResult(int requestCode, int resultCode, Intent data);
}
