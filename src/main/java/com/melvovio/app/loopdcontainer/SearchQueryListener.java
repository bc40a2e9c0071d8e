/*
 * Passes both typed changes and submitted queries to the timeline activity's searchAdapter filter,
 * but only once an adapter exists. It returns true in both cases, telling the SearchView the event
 * was handled.
 */
package com.melvovio.app.loopdcontainer;

import androidx.appcompat.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final LoopdEventTimelineActivity activity;

    SearchQueryListener(LoopdEventTimelineActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if(activity.searchAdapter != null)
            activity.searchAdapter.filter(newText);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if(activity.searchAdapter != null)
            activity.searchAdapter.filter(query);

        return true;
    }
}
