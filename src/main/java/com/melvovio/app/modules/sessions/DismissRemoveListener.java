package com.melvovio.app.modules.sessions;

import android.view.View;

import com.melvovio.app.views.AlertDialog2;

/** "No" to replacing clashing sessions: nothing changes, the loading bar goes. */
class DismissRemoveListener implements AlertDialog2.INegativeButtonClickListener {

    final SessionDetailFragment fragment;

    DismissRemoveListener(final SessionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNegativeClick(View view, AlertDialog2 dialog) {
        if (dialog != null) {
            dialog.dismiss();
            fragment.loadingBar.setVisibility(View.GONE);
        }
    }
}
