package com.melvovio.app.modules.activityFeed1;

/**
 * The posts with a hashtag: FeedHostFragment opened with "type" KEY_SOURCE_HASHTAG.
 */
public class HashtagFeedFragment extends FeedHostFragment {
}
