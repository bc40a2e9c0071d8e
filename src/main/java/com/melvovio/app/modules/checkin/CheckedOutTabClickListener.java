/*
 * Click handler for the checked-out tab that opens the check-in list screen for the tab fragment's
 * parent. It builds the translated title and creates the list intent from the "parenttype" and
 * "parentid" in the fragment's arguments. It then hands the intent and title to the screen
 * navigator.
 */
package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.ScreenNavigator;
import com.melvovio.app.utils.Strings;

class CheckedOutTabClickListener implements View.OnClickListener {
    final CheckinTabsFragment tabsFragment;

    CheckedOutTabClickListener(CheckinTabsFragment tabsFragment) {
        this.tabsFragment = tabsFragment;
    }

    @Override
    public void onClick(View v) {
        final String title = Strings.translateDeprecated(tabsFragment.getHostContext(), "checkin_label_checked_out");

        final Intent intent = CheckinListFragment2.newIntent(2,
                tabsFragment.getArguments().getString("parenttype"), tabsFragment.getArguments().getString("parentid"));
        ScreenNavigator.start(tabsFragment.getActivity(), intent, CheckinListFragment2.class, title);
    }
}
