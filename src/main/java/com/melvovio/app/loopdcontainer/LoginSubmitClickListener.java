/*
 * Forwards a click on the login submit button to the login activity, passing along the clicked
 * view.
 */
package com.melvovio.app.loopdcontainer;

import android.view.View;

class LoginSubmitClickListener implements View.OnClickListener {
    final LoopdLoginActivity activity;

    LoginSubmitClickListener(LoopdLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitButtonClicked(v);
    }
}
