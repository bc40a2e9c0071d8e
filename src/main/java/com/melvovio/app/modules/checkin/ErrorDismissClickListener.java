package com.melvovio.app.modules.checkin;

import android.view.View;

/** Hides a row's error panel. */
class ErrorDismissClickListener implements View.OnClickListener {
    final Object callback;
    final View errorView;

    ErrorDismissClickListener(Object callback, View errorView) {
        this.callback = callback;
        this.errorView = errorView;
    }

    @Override
    public void onClick(View v) {
        errorView.setVisibility(View.GONE);
    }
}
