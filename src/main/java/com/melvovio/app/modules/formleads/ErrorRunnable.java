package com.melvovio.app.modules.formleads;

import com.melvovio.app.views.AlertDialogs;

import org.json.JSONObject;

/**
 * Shows the error the server gave for a lead form that was sent.
 */
class ErrorRunnable implements Runnable {
    final BackgroundSyncThread thread;
    final JSONObject answer;

    ErrorRunnable(BackgroundSyncThread thread, JSONObject answer) {
        this.thread = thread;
        this.answer = answer;
    }

    @Override
    public void run() {
        if (thread.activity != null && !thread.activity.isFinishing()) {
            AlertDialogs.showMessage(thread.activity, false, "", answer.optString("error"));
        }
    }
}
