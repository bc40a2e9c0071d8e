/*
 * Hides the top part of the event timeline while the search action view is expanded and shows it
 * again on collapse.
 */
package com.melvovio.app.loopdcontainer;

import android.view.MenuItem;
import android.view.View;

import com.melvovio.questsoftwareevents300001293.R;

class SearchActionExpandListener implements MenuItem.OnActionExpandListener{
    final LoopdEventTimelineActivity activity;

    SearchActionExpandListener(LoopdEventTimelineActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        activity.findViewById(R.id.top_part).setVisibility(View.VISIBLE);
        // Returning true lets the collapse, and below the expand, go ahead.
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        activity.findViewById(R.id.top_part).setVisibility(View.GONE);
        return true;
    }
}
