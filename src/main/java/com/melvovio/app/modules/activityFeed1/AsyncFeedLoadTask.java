/*
 * Queries the feed for a search string, passing the fragment's mentioned user IDs, then posts the
 * result as a ListUpdateTask on the main looper.
 */
package com.melvovio.app.modules.activityFeed1;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

class AsyncFeedLoadTask implements Runnable {
    final AddPostFragment owner;
    final String query;

    AsyncFeedLoadTask(AddPostFragment fragment, String searchQuery) {
        this.owner = fragment;
        this.query = searchQuery;
    }

    @Override
    public void run() {
        final List data = new ResponseLoader().queryFeed(owner.getContext().getApplicationContext(), query, owner.mentionedUserIds);
        // The handler targets the main looper, so the list update runs on the UI thread whichever
        // thread ran this task.
        new Handler(Looper.getMainLooper()).post(new ListUpdateTask(this, data));
    }
}
