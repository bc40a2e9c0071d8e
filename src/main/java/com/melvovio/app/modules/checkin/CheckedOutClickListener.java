/*
 * Opens the checked-out registrant list (CheckinListFragment2 with type 2) when a view is clicked.
 * Either constructor can be used, and it leaves the other fragment field null.
 */
package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ScreenNavigator;
import com.melvovio.app.utils.Strings;

class CheckedOutClickListener implements View.OnClickListener {
    /**
     * Set only by the list-fragment constructor; onClick reads parent type and id from this
     * fragment's arguments bundle.
     */
    final CheckinListFragment fragment;
    /**
     * Set only by the search-fragment constructor; onClick checks it first, so it takes priority.
     */
    final CheckinSearchFragment listFragment;

    CheckedOutClickListener(CheckinListFragment checkinListFragment) 
    {
        fragment = checkinListFragment;
        listFragment = null;
    }

    CheckedOutClickListener(CheckinSearchFragment listFragment) {
        this.fragment = null;
        this.listFragment = listFragment;
    }

    @Override public void onClick(View v) 
    {
        // This branch returns early, so the list-fragment code below, which would dereference the
        // null fragment field, never runs for search fragments.
        if (listFragment != null) {
            final String title = Strings.translateDeprecated(listFragment.getHostContext(), "checkin_label_checked_out");

            final Intent intent = CheckinListFragment2.newIntent(2, listFragment.parentType, listFragment.parentId);
            ScreenNavigator.start(listFragment.getActivity(), intent, CheckinListFragment2.class, title);
            return;
        }
        String title = Strings.Localization.translateDeprecated(
                fragment.getHostContext(), 
                "checkin_label_checked_out");
        
        // A blank parent type becomes the current event inside newIntent.
        Intent intent = CheckinListFragment2.newIntent(2, 
                fragment.getArguments().getString("parenttype"), 
                fragment.getArguments().getString("parentid"));
        
        Navigator.openFragment(fragment.getActivity(), intent, CheckinListFragment2.class, title);
    }
}
