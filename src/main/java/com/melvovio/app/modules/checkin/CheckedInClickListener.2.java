package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.ScreenNavigator;
import com.melvovio.app.utils.Strings;

/**
 * Opens the checked-in list (mode 0) for the list fragment's parent type and id, titled "checked
 * in".
 */
class CheckedInClickListener implements View.OnClickListener {
    final RegistrantListFragment listFragment;

    CheckedInClickListener(RegistrantListFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onClick(View v) {
        final String title = Strings.translateDeprecated(listFragment.getHostContext(), "checkin_label_checked_in");

        final Intent intent = CheckinListFragment2.newIntent(0, listFragment.parentType, listFragment.parentId);
        ScreenNavigator.start(listFragment.b(), intent, CheckinListFragment2.class, title);
    }
}
