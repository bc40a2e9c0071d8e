/*
 * On pull-to-refresh, calls the feed fragment's onStart again, which restarts its feed loading.
 */
package com.melvovio.app.modules.activityfeedposts;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final ActivityFeedFragment fragment;

    RefreshListener(ActivityFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.onStart();
    }
}
