package com.melvovio.app.modules.activityfeed.view;

import com.melvovio.app.modules.activityfeedposts.FeedApi.ActivityFeedApi;

/**
 * The posts call has reported (the cached rows show even when it failed). Where no social media
 * call was made (a session feed, a comment thread, or social feeds off), nothing else is waited
 * for.
 */
class PostsListener implements ActivityFeedApi.ActivityFeedListener {

    final ActivityFeedView view;

    PostsListener(ActivityFeedView view) {
        this.view = view;
    }

    @Override
    public void onResult(String status) {
        view.postsReady = true;
        if (view.sessionId != null || view.parentPostId != null || !view.socialFeedsEnabled) {
            view.settingsReady = true;
        }
        view.refreshIfReady();
    }
}
