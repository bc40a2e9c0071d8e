package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Strings;

class CheckedOutClickListener implements View.OnClickListener {
    final CheckinListFragment fragment;

    CheckedOutClickListener(CheckinListFragment checkinListFragment) 
    {
        fragment = checkinListFragment;
    }

    @Override public void onClick(View v) 
    {
        String title = Strings.Localization.translateDeprecated(
                fragment.getHostContext(), 
                "checkin_label_checked_out");
        
        // Type 2 opens the checked-out list. The parent comes from the fragment arguments, and a
        // blank parenttype falls back to the current event.
        Intent intent = CheckinListFragment2.newIntent(2, 
                fragment.getArguments().getString("parenttype"), 
                fragment.getArguments().getString("parentid"));
        
        Navigator.openFragment(fragment.getActivity(), intent, CheckinListFragment2.class, title);
    }
}
