/*
 * Scroll listener for the fragment's poll list; each onScrolled callback calls c() on the
 * fragment's pollAdapter.
 */
package com.melvovio.app.modules.sessions;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class PollScrollListener extends RecyclerView.OnScrollListener {

    final SessionDetailFragment fragment;

    PollScrollListener(final SessionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The cast requires the list to use a LinearLayoutManager or a subclass; any other layout
        // manager throws ClassCastException on the first scroll callback.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = layoutManager.getChildCount();
        // Runs on every onScrolled callback, including small moves and the one RecyclerView sends
        // after a layout pass.
        fragment.pollAdapter.c();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int state) {
        super.onScrollStateChanged(recyclerView, state);
        switch (state) {
            case RecyclerView.SCROLL_STATE_DRAGGING: {
                break;
            }
            case RecyclerView.SCROLL_STATE_IDLE: {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int position = layoutManager.getChildCount();
                break;
            }
            default:
                break;
        }
    }
}
