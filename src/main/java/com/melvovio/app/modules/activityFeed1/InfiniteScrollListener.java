package com.melvovio.app.modules.activityFeed1;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks the post detail for the next page of comments when a downward scroll shows the last one.
 */
class InfiniteScrollListener extends RecyclerView.OnScrollListener {
    final PostDetailFragment owner;
    final LinearLayoutManager layoutManager;

    InfiniteScrollListener(PostDetailFragment fragment, LinearLayoutManager linearLayoutManager) {
        this.owner = fragment;
        this.layoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
            owner.updateCommentCount();
        }
    }
}
