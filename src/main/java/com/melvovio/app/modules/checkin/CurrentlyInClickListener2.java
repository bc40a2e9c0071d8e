/*
 * Opens the currently-in registrant list (CheckinListFragment2 with type 1) for the search
 * fragment's parent when a view is clicked.
 */
package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Strings;

class CurrentlyInClickListener2 implements View.OnClickListener {
    final CheckinSearchFragment fragment;

    CurrentlyInClickListener2(CheckinSearchFragment registrantListFragment) 
    {
        fragment = registrantListFragment;
    }
    
    @Override public void onClick(View v) 
    {
        String title = Strings.Localization.translateDeprecated(
                fragment.getHostContext(), 
                "checkin_label_currently_in");
        
        // Parent type and id are read at click time from the search fragment. A blank type falls
        // back to the current event inside newIntent.
        Intent intent = CheckinListFragment2.newIntent(1, fragment.parentType, fragment.parentId);
        
        Navigator.openFragment(fragment.getActivity(), intent, CheckinListFragment2.class, title);
    }
}
