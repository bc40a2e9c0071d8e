/*
 * Closes the registration error dialog and then sends an empty message with what 0 to the
 * fragment's uiHandler. It reaches the fragment through the RefreshHandlerCallback that created
 * this listener.
 */
package com.melvovio.app.modules.sessions;

import android.view.View;

import com.melvovio.app.views.AlertDialog2;

class RegistrationErrorOkListener implements AlertDialog2.IPositiveButtonClickListener {

    final RefreshHandlerCallback callback;

    RegistrationErrorOkListener(final RefreshHandlerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPositiveButtonClick(View view, AlertDialog2 alertDialog) {
        alertDialog.dismiss();
        callback.fragment.uiHandler.sendEmptyMessage(0);
    }
}
