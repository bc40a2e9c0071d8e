/*
 * Loads the next feed page when a NestedScrollView is scrolled downward to the bottom of its
 * content.
 */
package com.melvovio.app.modules.activityFeed1;

import android.view.View;

import androidx.core.widget.NestedScrollView;

class BottomReachedListener implements NestedScrollView.OnScrollChangeListener {
    final ActivityFeedFragment owner;

    BottomReachedListener(ActivityFeedFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        View contentView = v.getChildAt(v.getChildCount() - 1);
        // This is the largest scroll offset. For example, 2400 px of content in a 1000 px view
        // gives 1400, so a scrollY of 1400 or more means the bottom is reached.
        int diff = contentView.getMeasuredHeight() - v.getMeasuredHeight();
        if (scrollY >= diff) {
            // Only downward movement triggers a load, so upward scrolling that ends at the bottom
            // does not.
            if (scrollY > oldScrollY) {
                owner.loadNextPage();
            }
        }
    }
}
