package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.ScreenNavigator;
import com.melvovio.app.utils.Strings;

/**
 * Opens the checked-out list (mode 2) for the list fragment's own parent type and id, titled
 * "checked out".
 */
class CheckedOutClickListener implements View.OnClickListener {
    final RegistrantListFragment listFragment;

    CheckedOutClickListener(RegistrantListFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onClick(View v) {
        final String title = Strings.translateDeprecated(listFragment.getHostContext(), "checkin_label_checked_out");

        final Intent intent = CheckinListFragment2.newIntent(2, listFragment.parentType, listFragment.parentId);
        ScreenNavigator.start(listFragment.b(), intent, CheckinListFragment2.class, title);
    }
}
