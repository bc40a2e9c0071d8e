package com.melvovio.app.modules.leadtracking;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ScanFragment;
import com.melvovio.app.utils.localization.Localization;

/**
 * The scan button of the lead list: opens the scan screen, whose code comes back to the list in
 * onActivityResult (request 650, extra SCAN_RESULT).
 */
class ScanClickListener implements View.OnClickListener {
    final LeadTrackingFragment fragment;

    ScanClickListener(LeadTrackingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Navigator.startForResult(fragment.getActivity(), new Intent(), ScanFragment.class.getName(),
                Localization.translateDeprecated(fragment.getActivity(), "general_action_scan"), 650);
    }
}
