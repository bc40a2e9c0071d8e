/*
 * A LinearLayoutManager, built for ActivityFeedFragment, that reports it cannot scroll vertically,
 * so the RecyclerView it lays out does not scroll by itself.
 */
package com.melvovio.app.modules.activityFeed1;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

class NonScrollingLayoutManager extends LinearLayoutManager
{
    NonScrollingLayoutManager(ActivityFeedFragment activityFeedFragment, Context context)
    {
        super(context);
        owner = activityFeedFragment;
    }

    @Override
    public boolean canScrollVertically()
    {
        return false;
    }

    final ActivityFeedFragment owner;
}
