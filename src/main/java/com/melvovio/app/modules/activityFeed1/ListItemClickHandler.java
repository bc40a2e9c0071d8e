package com.melvovio.app.modules.activityFeed1;

import com.melvovio.app.views.AlertDialogs;

/**
 * Forwards the chosen list position to the feed fragment.
 */
class ListItemClickHandler implements AlertDialogs.ListItemClickListener {
    /**
     * Passes the index from the sort list dialog to the feed fragment.
     */
    final ActivityFeedFragment owner;

    ListItemClickHandler(ActivityFeedFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onItemClick(int position, String item) {
        owner.handleSortChoice(position);
    }
}
