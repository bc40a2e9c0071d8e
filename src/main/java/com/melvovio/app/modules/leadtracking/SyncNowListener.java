package com.melvovio.app.modules.leadtracking;

import android.view.View;

import com.melvovio.app.modules.leadtracking.api.LeadApi;
import com.melvovio.app.views.AlertDialog2;

/**
 * "Sync now" on the not-synced alert: sends the unsynced leads while the progress shows.
 */
class SyncNowListener implements AlertDialog2.IPositiveButtonClickListener {
    final LeadTrackingFragment fragment;

    SyncNowListener(LeadTrackingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositiveButtonClick(View view, AlertDialog2 dialog) {
        dialog.dismiss();
        fragment.progressDialog.show();
        LeadApi.syncLeads(fragment.getActivity(), fragment.syncListener, 64);
    }
}
