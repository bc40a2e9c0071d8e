package com.melvovio.app.modules.activityfeedposts;

import android.content.Context;

/**
 * The feed screens' server calls. The calls themselves are those of
 * {@link com.melvovio.app.modules.activityfeed.ActivityFeedApi}; this hands their outcome on to
 * the listener shape the feed list, the session feed and the leaderboard use.
 */
public class FeedApi {

    public static class ActivityFeedApi {

        public interface ActivityFeedListener {
            /** The outcome of a posts, social media or like call: null when it succeeded, else the failure. */
            default void onResult(String status) {
            }

            /** The leaderboard call failed: the loading shown for it ends. */
            default void hideProgress() {
            }

            /** The leaderboard was stored: the list is built again from it. */
            default void reloadLeaderboard() {
            }
        }

        /** The status handed to onResult when a call failed. */
        static final String FAILED = "failed";

        public static void fetchPosts(Context context, ActivityFeedListener listener, String eventId, String sessionId, String parentPostId) {
            com.melvovio.app.modules.activityfeed.ActivityFeedApi.fetchPosts(context, new Result(listener), eventId, sessionId, parentPostId);
        }

        public static void fetchSocialMedia(Context context, ActivityFeedListener listener, String eventId) {
            com.melvovio.app.modules.activityfeed.ActivityFeedApi.fetchSocialMedia(context, new Result(listener), eventId);
        }

        public static void setLike(Context context, ActivityFeedListener listener, String eventId, String postId, boolean like) {
            com.melvovio.app.modules.activityfeed.ActivityFeedApi.setLike(context, new Result(listener), eventId, postId, like);
        }

        public static void fetchLeaderboard(Context context, final ActivityFeedListener listener, String eventId) {
            com.melvovio.app.modules.activityfeed.ActivityFeedApi.fetchLeaderboard(context, new com.melvovio.app.modules.activityfeed.ActivityFeedApi.ActivityFeedListener() {
                @Override
                public void onSuccess() {
                    listener.reloadLeaderboard();
                }

                @Override
                public void onFailure() {
                    listener.hideProgress();
                }
            }, eventId);
        }

        private static class Result implements com.melvovio.app.modules.activityfeed.ActivityFeedApi.ActivityFeedListener {
            private final ActivityFeedListener listener;

            Result(ActivityFeedListener listener) {
                this.listener = listener;
            }

            @Override
            public void onSuccess() {
                listener.onResult(null);
            }

            @Override
            public void onFailure() {
                listener.onResult(FAILED);
            }
        }
    }
}
