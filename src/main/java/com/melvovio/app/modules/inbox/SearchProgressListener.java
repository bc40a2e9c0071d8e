/*
 * Tracks a registrant search for NewChatFragment. The fragment's loading dialog is shown when the
 * search starts and dismissed when it ends. Success then reloads the list through loadAllContacts,
 * while an error only dismisses the dialog.
 */
package com.melvovio.app.modules.inbox;

import com.melvovio.app.listeners.CheckinCountListener;

class SearchProgressListener implements CheckinCountListener {
    final NewChatFragment fragment;

    SearchProgressListener(NewChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCountStart() {
        // The null and isShowing checks avoid touching a missing dialog or showing one twice; the
        // later methods likewise avoid dismissing twice.
        if (fragment.loadingDialog != null && !fragment.loadingDialog.isShowing()) {
            fragment.loadingDialog.show();
        }
    }

    @Override
    public void onCountSuccess() {
        if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
            fragment.loadingDialog.dismiss();
        }

        fragment.loadAllContacts(fragment.getContext());
    }

    @Override
    public void onCountError(String errorMessage) {
        if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
            fragment.loadingDialog.dismiss();
        }
    }
}
