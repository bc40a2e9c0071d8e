/*
 * Opens the checked-in list screen for a parent type and id when the attached view is clicked.
 * Each constructor sets exactly one of the two fields and leaves the other null, and onClick picks
 * its path by which one is set. A search fragment supplies the parent values from its own fields.
 * A plain fragment supplies them from its arguments bundle.
 */
package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ScreenNavigator;
import com.melvovio.app.utils.Strings;

class CheckedInClickListener implements View.OnClickListener {

    final Fragment owner;
    final CheckinSearchFragment listFragment;

    CheckedInClickListener(Fragment owner) {
        this.owner = owner;
        this.listFragment = null;
    }

    CheckedInClickListener(CheckinSearchFragment listFragment) {
        this.owner = null;
        this.listFragment = listFragment;
    }

    @Override
    public void onClick(View v) {
        // The search-fragment path returns early, so the arguments-based path below runs only when
        // the plain-fragment constructor was used.
        if (listFragment != null) {
            final String title = Strings.translateDeprecated(listFragment.getHostContext(), "checkin_label_checked_in");

            final Intent intent = CheckinListFragment2.newIntent(0, listFragment.parentType, listFragment.parentId);
            ScreenNavigator.start(listFragment.getActivity(), intent, CheckinListFragment2.class, title);
            return;
        }
        String checkinsTitle = Strings.Localization.translateDeprecated(owner.getContext(), "checkin_label_checked_in");
        // Needs the owner's arguments bundle to exist; a missing "parenttype" or "parentid" key is
        // passed on as null.
        Intent navigationIntent = CheckinListFragment2.newIntent(0, owner.getArguments().getString("parenttype"), owner.getArguments().getString("parentid"));
        Navigator.open(owner.getActivity(), navigationIntent, CheckinListFragment2.class, checkinsTitle);
    }
}
