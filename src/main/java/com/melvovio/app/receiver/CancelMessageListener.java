package com.melvovio.app.receiver;

import android.view.View;

import com.melvovio.app.views.AlertDialog2;

/**
 * Cancel of the new-message dialog: closes it and the dialog activity.
 */
class CancelMessageListener implements AlertDialog2.INegativeButtonClickListener {
    final NewMessageActivity activity;

    CancelMessageListener(NewMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNegativeClick(View view, AlertDialog2 dialog) {
        dialog.dismiss();
        activity.finish();
    }
}
