/*
 * Handles the negative button of a dialog shown over CheckinTabsFragment: it dismisses the dialog,
 * sets the host's ignorePageChange flag, then moves the pager away from targetPage, to 0 when
 * targetPage is 1 and otherwise to 1.
 */
package com.melvovio.app.modules.checkin;

import android.view.View;

import com.melvovio.app.views.AlertDialog2;

class PagerSwitchListener implements AlertDialog2.INegativeButtonClickListener {
    final CheckinTabsFragment host;
    final int targetPage;

    PagerSwitchListener(CheckinTabsFragment host, int targetPage) {
        this.host = host;
        this.targetPage = targetPage;
    }

    @Override
    public void onNegativeClick(View dialogView, AlertDialog2 dialog) {
        dialog.dismiss();

        host.ignorePageChange = true;

        host.viewPager.setCurrentItem(targetPage == 1 ? 0 : 1);
    }
}
