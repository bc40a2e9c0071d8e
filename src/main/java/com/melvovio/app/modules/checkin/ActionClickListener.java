/*
 * Forwards a click on the attached view to the owning tabs fragment, which then shows its
 * enter-code dialog.
 */
package com.melvovio.app.modules.checkin;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final CheckinTabsFragment owner;

    ActionClickListener(CheckinTabsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.showEnterCodeDialog();
    }
}
