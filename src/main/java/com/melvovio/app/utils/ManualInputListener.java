package com.melvovio.app.utils;

import android.view.View;

/**
 * The scan screen's keyboard button: asks for the code by hand.
 */
class ManualInputListener implements View.OnClickListener {
    final ScanFragment owner;

    ManualInputListener(ScanFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.showCodeEntryDialog();
    }
}
