/*
 * Click handler that starts the access code scan screen for a result, so its outcome comes back to
 * the access code activity's result handling.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Intent;
import android.view.View;

class ScanAccessCodeClickListener implements View.OnClickListener {
    final LoopdAccessCodeActivity activity;

    ScanAccessCodeClickListener(LoopdAccessCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(new Intent(activity.getApplicationContext(), LoopdScanAccessCodeActivity.class), AccessCodeActivity.requestCode);
    }
}
