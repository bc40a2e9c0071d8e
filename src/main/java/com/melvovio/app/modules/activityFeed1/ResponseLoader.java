package com.melvovio.app.modules.activityFeed1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.AttendeeStore;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.UserUtils.PreferenceHelper;
import com.melvovio.app.utils.image.StreamUtils;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activity feed's calls to the server (activityfeed2/*, registrant/search). Each one blocks, so
 * callers run it off the main thread; the ones that take a callback hand their result to it on the
 * main thread. Posts come back with the feed's fields (PostId, FirstName, name, PostText URL-encoded,
 * LikeCount, Like, LastLike, ReplyCount, ...) and are kept in the local ActivityFeed table.
 */
public class ResponseLoader {

    /** The answer to a request: the request object and the response (null when it failed). */
    public interface IResponseCallBack {
        void onResponse(Object request, Object response);
    }

    /** Posts of one page of the feed or a search. */
    static final int PAGE_SIZE = 20;

    /** One post, or null when it cannot be loaded. */
    public DataRecord loadPost(Context context, String postId) {
        List<NameValuePair> params = eventParams(context);
        params.add(new BasicNameValuePair("postid", postId));
        List<DataRecord> posts = records(request(context, "activityfeed2/getPost", params), "posts", true);
        return posts.isEmpty() ? null : posts.get(0);
    }

    /** The comments of a post after the first lastId ones. */
    public List<DataRecord> loadComments(Context context, String postId, String lastId) {
        List<NameValuePair> params = eventParams(context);
        params.add(new BasicNameValuePair("postid", postId));
        params.add(new BasicNameValuePair("lastid", lastId));
        return records(request(context, "activityfeed2/getComments", params), "posts", true);
    }

    /**
     * Likes the post for the user, or takes the like back when the post's Like is "1"; the callback
     * gets the post and a record with its new Like, LikeCount and LastLike.
     */
    public void loadRecord(Context context, DataRecord post, IResponseCallBack callback) {
        List<NameValuePair> params = eventParams(context);
        params.add(new BasicNameValuePair("postid", post.getText("PostId")));
        params.add(new BasicNameValuePair("like", "1".equals(post.getText("Like")) ? "0" : "1"));
        List<DataRecord> result = records(request(context, "activityfeed2/like", params), "posts", true);
        deliver(callback, post, result.isEmpty() ? null : result.get(0));
    }

    /** A reply the server has created, as kept by sendPost. */
    public DataRecord createReply(String replyId) {
        return DatabaseHelper.findRecord("ActivityFeed", "id", replyId);
    }

    /**
     * The event's registrants whose first name or name starts with query, without the ones whose
     * ids are given (those mentioned already).
     */
    public List<DataRecord> queryFeed(Context context, String query, List<String> excludedIds) {
        StringBuilder where = new StringBuilder("eventid = ? AND (firstname LIKE ? OR name LIKE ?)");
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(EventManager.getInstance().getEventId()));
        args.add(query + "%");
        args.add(query + "%");
        if (excludedIds != null) {
            for (String id : excludedIds) {
                where.append(" AND id != ?");
                args.add(id);
            }
        }
        return DatabaseHelper.queryList("registrant", where + " ORDER BY firstname, name", args.toArray(new String[0]));
    }

    /**
     * Looks up the registrants of the event whose names hold the search text on the server and
     * keeps them in the registrant table; the callback gets the search text and their number.
     */
    public void searchRegistrants(Context context, String eventId, String search, IResponseCallBack callback) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("eventid", eventId));
        params.add(new BasicNameValuePair("search", search));
        params.addAll(PreferenceHelper.getAuthParams(context));
        JSONObject data = request(context, "registrant/search", params);
        Integer found = null;
        if (data != null) {
            JSONArray rows = data.optJSONArray("registrants");
            AttendeeStore.store("registrant", rows);
            found = rows == null ? 0 : rows.length();
        }
        deliver(callback, search, found);
    }

    /**
     * Sends a post, or a comment when parentId is set: its text, the picture at imagePath, the
     * location, the mentions (JSON) and the session it answers. The callback gets the text and the
     * new post's id.
     */
    public void sendPost(Context context, String text, String imagePath, String location, String mentions, String parentId,
                         String sessionId, IResponseCallBack callback) {
        List<NameValuePair> params = eventParams(context);
        params.add(new BasicNameValuePair("PostText", encode(text)));
        params.add(new BasicNameValuePair("Location", location == null ? "" : location));
        params.add(new BasicNameValuePair("Mentions", mentions == null ? "" : mentions));
        params.add(new BasicNameValuePair("ParentId", parentId == null ? "" : parentId));
        params.add(new BasicNameValuePair("SessionId", sessionId == null ? "" : sessionId));
        if (!StringUtils.isBlank(imagePath) && new File(imagePath).exists()) {
            params.add(new BasicNameValuePair("PostImage", Base64.encodeToString(readFile(imagePath), Base64.NO_WRAP)));
        }
        List<DataRecord> created = records(request(context, "activityfeed2/addPost", params), "posts", true);
        deliver(callback, text, created.isEmpty() ? null : created.get(0).getText("PostId"));
    }

    // ---- the feed's pages (ActivityFeedFragment, FeedHostFragment)

    /**
     * A page of the event's posts after the first offset ones, sorted by "recent" or "popular"; hashtag narrows it.
     * Null when the call failed, so that the page is not taken for the last one.
     */
    List<DataRecord> loadPosts(Context context, String sort, String hashtag, int offset) {
        List<NameValuePair> params = eventParams(context);
        params.add(new BasicNameValuePair("sort", sort));
        params.add(new BasicNameValuePair("hashtag", hashtag == null ? "" : hashtag));
        params.add(new BasicNameValuePair("lastid", String.valueOf(offset)));
        JSONObject data = request(context, "activityfeed2/getPosts", params);
        return data == null ? null : records(data, "posts", true);
    }

    /** A page of the users who like a post; null when the call failed. */
    List<DataRecord> loadLikes(Context context, String postId, int offset) {
        List<NameValuePair> params = eventParams(context);
        params.add(new BasicNameValuePair("postid", postId));
        params.add(new BasicNameValuePair("lastid", String.valueOf(offset)));
        JSONObject data = request(context, "activityfeed2/getLikes", params);
        return data == null ? null : records(data, "likes", false);
    }

    // ---- helpers

    static List<NameValuePair> eventParams(Context context) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("eventid", EventManager.getInstance().getEventId()));
        params.addAll(PreferenceHelper.getAuthParams(context));
        return params;
    }

    /** The answer's data, or null when the call failed. */
    static JSONObject request(Context context, String path, List<NameValuePair> params) {
        try {
            String json = AppDataClient.fetchStringWithFlag(path, params, context, false);
            JSONObject answer = new JSONObject(json);
            if ("200".equals(answer.optString("status"))) {
                return answer.optJSONObject("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The rows of data's array key as records; posts are also kept in the ActivityFeed table. */
    static List<DataRecord> records(JSONObject data, String key, boolean keep) {
        List<DataRecord> records = new ArrayList<>();
        JSONArray rows = data == null ? null : data.optJSONArray(key);
        if (rows == null) {
            return records;
        }
        if (keep) {
            AttendeeStore.store("ActivityFeed", rows);
        }
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            DataRecord record = new DataRecord();
            for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                String name = keys.next();
                record.values.put(name, row.isNull(name) ? null : row.optString(name));
            }
            records.add(record);
        }
        return records;
    }

    static void deliver(final IResponseCallBack callback, final Object request, final Object response) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(request, response);
            }
        });
    }

    private static byte[] readFile(String path) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.io.InputStream in = new java.io.FileInputStream(path)) {
            StreamUtils.copy(in, bytes);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        return bytes.toByteArray();
    }

    private static String encode(String text) {
        try {
            return java.net.URLEncoder.encode(text == null ? "" : text, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            return text;
        }
    }
}
