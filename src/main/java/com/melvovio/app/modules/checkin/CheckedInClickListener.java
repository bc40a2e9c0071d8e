package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Strings;

class CheckedInClickListener implements View.OnClickListener {

    final CheckinTabsFragment owner;

    CheckedInClickListener(CheckinTabsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Opens the list of checked-in registrants for the same parent type and id as this screen.
        String checkinsTitle = Strings.Localization.translateDeprecated(owner.getContext(), "checkin_label_checked_in");
        // Uses the fragment arguments, so it only works when the fragment was created with
        // "parenttype" and "parentid".
        Intent navigationIntent = CheckinListFragment2.newIntent(0, owner.getArguments().getString("parenttype"), owner.getArguments().getString("parentid"));
        Navigator.open(owner.getActivity(), navigationIntent, CheckinListFragment2.class, checkinsTitle);
    }
}
