/*
 * Drives endless loading of a RecyclerView feed. On downward scrolls it stores the first visible
 * position, item count and visible count in the host fragment, and calls loadMore once the visible
 * range reaches the end. canLoadMore is the shared latch: it is cleared before each load and set
 * again only when the user starts a new drag, so each drag triggers at most one load.
 */
package com.melvovio.app.modules.activityFeed1;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class ScrollLoadListener extends RecyclerView.OnScrollListener {
    final FeedHostFragment feedFragment;
    final LinearLayoutManager layoutManager;

    ScrollLoadListener(FeedHostFragment hostFragment, LinearLayoutManager linearLayoutManager) {
        this.feedFragment = hostFragment;
        this.layoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0) {
            feedFragment.firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            feedFragment.totalItemCount = layoutManager.getItemCount();
            feedFragment.visibleItemCount = layoutManager.getChildCount();
            // For example, first visible 15 plus 5 visible rows reaches 20 total items, so loading
            // starts.
            if (feedFragment.canLoadMore && feedFragment.firstVisibleItem + feedFragment.visibleItemCount >= feedFragment.totalItemCount) {
                feedFragment.canLoadMore = false;
                feedFragment.loadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            feedFragment.canLoadMore = true;
        }
    }
}
