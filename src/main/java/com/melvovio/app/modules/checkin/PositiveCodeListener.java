/*
 * Positive-button handler for the code-entry dialog: it dismisses the dialog, then passes the
 * entered code to inFragment when the tabs pager is on page 0 or to outFragment on page 1; other
 * pages drop the code.
 */
package com.melvovio.app.modules.checkin;

import android.view.View;

import com.melvovio.app.views.AlertDialog2;

class PositiveCodeListener implements AlertDialog2.IPositiveButtonClickListener {
    final CheckinTabsFragment tabsFragment;

    PositiveCodeListener(CheckinTabsFragment tabsFragment) {
        this.tabsFragment = tabsFragment;
    }

    @Override
    public void onPositiveButtonClick(View view, AlertDialog2 dialog) {
        dialog.dismiss();
        switch (tabsFragment.viewPager.getCurrentItem()) {
            case 0:
                tabsFragment.inFragment.onCodeScanned(dialog.getEnteredCode());
                break;
            case 1:
                tabsFragment.outFragment.onCodeScanned(dialog.getEnteredCode());
                break;
        }
    }
}
