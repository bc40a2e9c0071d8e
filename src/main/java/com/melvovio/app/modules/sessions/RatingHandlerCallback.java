/*
 * Handles the message posted when rating finishes: it closes the loading dialog, then restarts the
 * host activity by finishing it and starting its launch intent through the fragment.
 */
package com.melvovio.app.modules.sessions;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class RatingHandlerCallback implements Handler.Callback {

    final SessionDetailFragment fragment;

    RatingHandlerCallback(final SessionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
            fragment.loadingDialog.dismiss();
        }
        Activity act = fragment.getActivity();
        if (act != null) {
            final Intent intent = act.getIntent();
            if (intent != null) {
                act.finish();
                fragment.startActivity(intent);
            }
        }
        // Returning true marks the message as handled, so the Handler's own handleMessage is not
        // called.
        return true;
    }
}
