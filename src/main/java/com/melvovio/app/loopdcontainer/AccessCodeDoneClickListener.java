/*
 * Click handler for the access-code done button; each click calls submitAccessCode on the given
 * activity.
 */
package com.melvovio.app.loopdcontainer;

import android.view.View;

class AccessCodeDoneClickListener implements View.OnClickListener {
    final LoopdAccessCodeActivity activity;

    AccessCodeDoneClickListener(LoopdAccessCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitAccessCode();
    }
}
