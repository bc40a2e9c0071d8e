package com.melvovio.app.modules.leadtracking;

import com.melvovio.app.modules.leadtracking.api.LeadApi;

/**
 * Hears the answer to a lead sync: the progress shown for a sync asked for by the user goes away.
 */
class LeadSyncListener implements LeadApi.LeadRequestListener {
    final LeadTrackingFragment fragment;

    LeadSyncListener(LeadTrackingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
    }
}
