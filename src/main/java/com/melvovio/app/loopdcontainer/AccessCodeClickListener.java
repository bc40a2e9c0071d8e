/*
 * Handles a click by asking the access code activity to open its lost access code flow.
 */
package com.melvovio.app.loopdcontainer;

import android.view.View;

class AccessCodeClickListener implements View.OnClickListener {
    final LoopdAccessCodeActivity activity;

    AccessCodeClickListener(LoopdAccessCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openLostAccessCode();
    }
}
