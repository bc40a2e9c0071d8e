/*
 * Dismisses the alert whose negative button was pressed and shows the same EmailDialog again, so
 * the user can retry entering an email.
 */
package com.melvovio.app.modules.favorites;

import android.view.View;

import com.melvovio.app.views.AlertDialog2;

class RetryEmailListener implements AlertDialog2.INegativeButtonClickListener {
    final EmailDialog dialog;

    RetryEmailListener(EmailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onNegativeClick(View view, AlertDialog2 dialog1) {
        dialog1.dismiss();
        dialog.show();
    }
}
