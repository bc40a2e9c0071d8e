/*
 * Negative-button handler for AlertDialog2 that closes the dialog and, when it was built with an
 * Activity, finishes that Activity too.
 */
package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.melvovio.app.views.AlertDialog2;

public class DismissAndFinishListener implements AlertDialog2.INegativeButtonClickListener {

    final Context context;

    public DismissAndFinishListener(Context context) {
        this.context = context;
    }

    @Override
    public void onNegativeClick(View view, AlertDialog2 dialog) {
        dialog.dismiss();
        // Other Context types, such as an application context, only get the dismiss.
        if (this.context instanceof Activity) {
            ((Activity) this.context).finish();
        }
    }
}
