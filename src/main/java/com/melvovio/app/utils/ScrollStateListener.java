/*
 * Reports to ScrollController whether its list is being dragged by touch.
 */
package com.melvovio.app.utils;

import android.widget.AbsListView;

class ScrollStateListener implements AbsListView.OnScrollListener {

    final ScrollController owner;

    ScrollStateListener(ScrollController owner) {
        this.owner = owner;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Idle and fling both count as not touch scrolling; only a finger drag sets the flag to false.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 1 is SCROLL_STATE_TOUCH_SCROLL
        this.owner.setNotTouchScrolling(scrollState != 1);
    }
}
