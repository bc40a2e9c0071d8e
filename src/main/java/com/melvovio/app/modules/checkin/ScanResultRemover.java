/*
 * Runs off the UI thread so the wait does not block the screen.
 */
package com.melvovio.app.modules.checkin;

import android.app.Activity;
import android.widget.TextView;

// Removes a scan result popup again after a short delay.
class ScanResultRemover extends Thread {

    final TextView resultView;
    final ScanResultHandler handler;

    ScanResultRemover(ScanResultHandler handler, TextView resultView) {
        this.handler = handler;
        this.resultView = resultView;
    }

    @Override
    public void run() {
        try {
            // An interrupt only cuts the 4000 ms wait short and the removal still goes ahead.
            Thread.sleep(4000);
        } catch (InterruptedException e) {}

        Activity activity = this.handler.fragment.getActivity();
        // The fragment may have been detached or lost its container during the wait.
        if (activity == null
                || this.handler.fragment.resultContainer == null
                || this.resultView == null) {
            return;
        }

        // View changes must run on the UI thread, so the removal is posted there rather than done
        // on this thread.
        activity.runOnUiThread(new RemoveViewRunnable(this));
    }
}
