/*
 * Handler callback that dismisses the fragment's loadingDialog when a message arrives, if it
 * exists and is showing; returning false lets the Handler's own handleMessage still run.
 */
package com.melvovio.app;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

class ProgressDismissCallback implements Handler.Callback {
    final BaseFragment fragment;

    ProgressDismissCallback(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        ProgressDialog loadingDialog = fragment.loadingDialog;
        if (loadingDialog != null && loadingDialog.isShowing())
            fragment.loadingDialog.dismiss();
        return false;
    }
}
