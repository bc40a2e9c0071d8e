/*
 * Handles the dialog's positive button: dismisses the dialog, then passes the dialog's result to
 * the owning ScanFragment through finishWithResult.
 */
package com.melvovio.app.utils;

import android.view.View;

import com.melvovio.app.views.AlertDialog2;

class PositiveClickAdapter implements AlertDialog2.IPositiveButtonClickListener {

    final ScanFragment owner;

    PositiveClickAdapter(ScanFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onPositiveButtonClick(View v, AlertDialog2 dialog) {
        dialog.dismiss();
        owner.finishWithResult(dialog.getResult());
    }

}
