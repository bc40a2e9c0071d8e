package com.melvovio.app.modules.activityfeed.view;

import com.melvovio.app.modules.activityfeedposts.FeedApi.ActivityFeedApi;

/**
 * The social media call of the event overview has reported (the cached rows show even when it
 * failed).
 */
class SettingsListener implements ActivityFeedApi.ActivityFeedListener {

    final ActivityFeedView view;

    SettingsListener(ActivityFeedView view) {
        this.view = view;
    }

    @Override
    public void onResult(String status) {
        view.settingsReady = true;
        view.refreshIfReady();
    }
}
