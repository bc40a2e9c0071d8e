/*
 * Handler callback that holds an event timeout object and its activity, yet consumes every message
 * by returning true without using either.
 */
package com.melvovio.app;

import android.os.Handler;
import android.os.Message;

class EventTimeoutCallback implements Handler.Callback {
    final TCActivity.EventTimeoutObject timeoutObject;
    final TCActivity activity;

    EventTimeoutCallback(TCActivity.EventTimeoutObject timeoutObject, TCActivity activity) {
        this.timeoutObject = timeoutObject;
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }
}
