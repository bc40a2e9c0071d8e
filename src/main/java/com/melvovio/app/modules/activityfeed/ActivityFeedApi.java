/*
 * Fetches activity-feed data (social media posts, posts, leaderboard) and sets or removes likes on
 * the backend, each request on its own background thread. Each public method starts a Thread
 * subclass. It builds form parameters, adds login parameters through addAuthParams, calls
 * AppDataClient.fetchStringWithFlag and treats a JSON reply whose status is "200" as success.
 * Fetched data is saved through ActivityFeedStore before the listener is told. Results reach the
 * listener through postToUiThread, so callbacks run on the UI thread, and only when the given
 * context is an Activity; any exception or other status leads to onFailure.
 */
package com.melvovio.app.modules.activityfeed;

import android.app.Activity;
import android.content.Context;

import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.AppDateFormatter;
import com.melvovio.app.utils.UserUtils.PreferenceHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityFeedApi {

    // Interface for callbacks
    public interface ActivityFeedListener{
        /**
         * Runs on the UI thread once the reply had status "200" and, for fetches, its data was
         * saved.
         */
        public void onSuccess();
        /**
         * Runs on the UI thread when the status is not "200" or when parsing or saving the reply
         * throws.
         */
        public void onFailure();
    }

    // Methods
    public static void fetchSocialMedia(Context context, ActivityFeedListener listener, String eventId){
        new GetSocialMediaThread(context, listener, eventId).start();
    }

    /**
     * Changes the list in place and returns that same list; the threads ignore the return value
     * and rely on the in-place additions. When logged out the list is left unchanged, so the
     * request goes out without auth parameters or timestamp.
     */
    private static ArrayList<NameValuePair> addAuthParams(Context context, ArrayList<NameValuePair> params){
        // add params if logged in
        if(PreferenceHelper.isLoggedIn(context)) {
            params.addAll(PreferenceHelper.getAuthParams(context));
            // signal current timestamp
            params.add(new BasicNameValuePair("timestamp", AppDateFormatter.currentTimestamp()));
        }
        return params;
    }

    /**
     * sessionId and parentPostId may be null; a null one is left out of the request and also
     * widens which cached posts savePosts replaces.
     */
    public static void fetchPosts(Context context, ActivityFeedListener listener, String eventId, String sessionId, String parentPostId){
        new GetPostsThread(context, listener, eventId, sessionId, parentPostId).start();
    }

    public static void fetchLeaderboard(Context context, ActivityFeedListener listener, String eventId){
        new GetLeaderboardThread(context, listener, eventId).start();
    }

    /**
     * like true calls activity/addLike and false calls activity/removeLike; nothing is stored
     * locally, only the listener is told.
     */
    public static void setLike(Context context, ActivityFeedListener listener, String eventId, String postId, boolean like){
        new LikeThread(context, listener, eventId, postId, like).start();
    }

    /**
     * When context is not an Activity the runnable is dropped, so the listener gets neither
     * onSuccess nor onFailure.
     */
    private static void postToUiThread(Context context, Runnable runnable){
        if(context instanceof Activity){
            ((Activity)context).runOnUiThread(runnable);
        }
    }

    // Classes
    private static class FailRunnable implements Runnable{
        private ActivityFeedListener listener;
        public FailRunnable(ActivityFeedListener listener){
            this.listener = listener;
        }
        @Override
        public void run() {
            // A null listener is allowed; the result is then discarded.
            if(listener != null){
                listener.onFailure();
            }
        }
    }

    private static class SuccesRunnable implements Runnable{
        private ActivityFeedListener listener;
        public SuccesRunnable(ActivityFeedListener listener){
            this.listener = listener;
        }
        @Override
        public void run() {
            if(listener != null){
                listener.onSuccess();
            }
        }
    }

    private static class LikeThread extends Thread {

        private Context context;
        private ActivityFeedListener listener;
        private String eventId;
        private String postId;
        private boolean like;

        public LikeThread(Context context, ActivityFeedListener listener, String eventId, String postId, boolean like) {
            this.context = context;
            this.listener = listener;
            this.eventId = eventId;
            this.postId = postId;
            this.like = like;
        }

        public void run() {
            super.run();
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("eventid", eventId));
            params.add(new BasicNameValuePair("postid", postId));
            addAuthParams(context, params);
            String url = like ? "activity/addLike" : "activity/removeLike";
            String json = AppDataClient.fetchStringWithFlag(url, params, context, false);
            try {
                JSONObject o = new JSONObject(json);
                // Only the status "200" counts as success; a missing status key or a reply that
                // fails to parse throws, lands in the catch and ends in onFailure.
                if (o.getString("status").equals("200")) {
                    postToUiThread(context, new SuccesRunnable(listener));
                    // Returning here skips the failure post at the end of run.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            postToUiThread(context, new FailRunnable(listener));
        }
    }

    private static class GetLeaderboardThread extends Thread {

        private Context context;
        private ActivityFeedListener listener;
        private String eventId;

        public GetLeaderboardThread(Context context, ActivityFeedListener listener, String eventId) {
            this.context = context;
            this.listener = listener;
            this.eventId = eventId;
        }

        public void run() {
            super.run();
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("eventid", eventId));
            addAuthParams(context,params);
            String json = AppDataClient.fetchStringWithFlag("activity/getLeaderBoard", params, context, false);
            try {
                JSONObject o = new JSONObject(json);
                if (o.getString("status").equals("200")) {
                    JSONArray a = o.getJSONArray("data");
                    // saveUserScores empties the whole userscore table first, so the leaderboard
                    // is replaced rather than merged.
                    ActivityFeedStore.saveUserScores(a);
                    postToUiThread(context, new SuccesRunnable(listener));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            postToUiThread(context, new FailRunnable(listener));
        }
    }

    private static class GetSocialMediaThread extends Thread {

        private Context context;
        private ActivityFeedListener listener;
        private String eventId;

        public GetSocialMediaThread(Context context, ActivityFeedListener listener, String eventId) {
            this.context = context;
            this.listener = listener;
            this.eventId = eventId;
        }

        public void run() {
            super.run();
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("eventid", eventId));
            addAuthParams(context, params);
            String json = AppDataClient.fetchStringWithFlag("getSocialmedia/complete", params, context, false);
            try {
                JSONObject o = new JSONObject(json);
                if (o.getString("status").equals("200")) {
                    JSONArray a = o.getJSONArray("data");
                    // source false with no session or parent id replaces this event's cached posts
                    // whose source is not the activity feed.
                    ActivityFeedStore.savePosts(a, eventId, null, null, false);
                    postToUiThread(context, new SuccesRunnable(listener));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            postToUiThread(context, new FailRunnable(listener));
        }
    }

    private static class GetPostsThread extends Thread{

        private Context context;
        private ActivityFeedListener listener;
        private String eventId;
        private String sessionId;
        private String parentPostId;

        public GetPostsThread(Context context, ActivityFeedListener listener, String eventId, String sessionId, String parentPostId) {
            this.context = context;
            this.listener = listener;
            this.eventId = eventId;
            this.sessionId = sessionId;
            this.parentPostId = parentPostId;
        }

        public void run() {
            super.run();
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("eventid", eventId));
            if(sessionId != null) params.add(new BasicNameValuePair("sessionid", sessionId));
            if(parentPostId != null) params.add(new BasicNameValuePair("parentpostid", parentPostId));
            addAuthParams(context,params);
            String json = AppDataClient.fetchStringWithFlag("activity/getPosts", params, context, false);
            try {
                JSONObject o = new JSONObject(json);
                if (o.getString("status").equals("200")) {
                    JSONArray a = o.getJSONArray("data");
                    // source true replaces only activity-feed posts, scoped by parentPostId if
                    // given, else sessionId, else eventId. Example: sessionId "7" with
                    // parentPostId null deletes activity-feed rows with sessionid 7, then stores
                    // the returned posts.
                    ActivityFeedStore.savePosts(a, eventId, sessionId, parentPostId, true);
                    postToUiThread(context, new SuccesRunnable(listener));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            postToUiThread(context, new FailRunnable(listener));
        }
    }
}
