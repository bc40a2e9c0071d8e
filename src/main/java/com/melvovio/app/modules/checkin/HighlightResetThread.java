package com.melvovio.app.modules.checkin;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/** Clears a row's result highlight again after two seconds. */
class HighlightResetThread extends Thread {
    final View row;
    final Activity activity;

    HighlightResetThread(ScanFeedbackCallback callback) {
        this(callback.itemView, callback.clickListener.owner.getActivity());
    }

    HighlightResetThread(View itemView, Activity activity) {
        this.row = (View) itemView.getParent();
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        if (activity == null || row == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                row.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }
}
