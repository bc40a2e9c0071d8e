package com.melvovio.app.modules.leadtracking;

import com.melvovio.app.modules.favorites.EmailDialog;

/**
 * The address asked for before mailing the leads was given: the leads are sent to it.
 */
class NeedEmailListener implements EmailDialog.EmailDialogListener {
    final LeadTrackingFragment fragment;

    NeedEmailListener(LeadTrackingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEmailConfirmed() {
        fragment.sendLeadsByEmail();
    }
}
