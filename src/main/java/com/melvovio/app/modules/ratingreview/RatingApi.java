package com.melvovio.app.modules.ratingreview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.Navigator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ratings and reviews of a session ("2") or a speaker: reads and posts them at the event platform
 * and opens the rating screen.
 */
public class RatingApi {

    static final String RATING_SCREEN = "com.melvovio.app.modules.ratingreview.RatingReviewFragment";
    static final String OVERVIEW_SCREEN = "com.melvovio.app.modules.ratingreview.RatingOverviewFragment";

    public DataRecord getRating(Context context, String type, String itemId) {
        return read(context, "rating/get", type, itemId);
    }

    public DataRecord getReview(Context context, String type, String itemId) {
        return read(context, "review/get", type, itemId);
    }

    private DataRecord read(Context context, String call, String type, String itemId) {
        List<NameValuePair> params = baseParams(type, itemId, EventManager.getInstance().getEventId());
        JSONObject response = parse(AppDataClient.postString(call, params, context));
        if (response == null || !"200".equals(response.optString("status")) || response.optJSONObject("data") == null) {
            return null;
        }
        return toRecord(response.optJSONObject("data"));
    }

    /**
     * Sends a rating and/or review; the record carries KEY_STATUS (STATUS_SUCCESS / STATUS_FAILED)
     * and, on failure, KEY_ERROR, as RatingReviewFragment reads them.
     */
    public DataRecord postRatingReview(Context context, String type, String itemId, boolean allowRating, boolean allowReview,
                                       boolean allowAnonymous, float rating, String review, boolean anonymous) {
        List<NameValuePair> params = baseParams(type, itemId, EventManager.getInstance().getEventId());
        if (allowRating) {
            params.add(new BasicNameValuePair("rating", String.valueOf(rating)));
        }
        if (allowReview) {
            params.add(new BasicNameValuePair("review", review));
        }
        params.add(new BasicNameValuePair("anonymous", allowAnonymous && anonymous ? "1" : "0"));
        JSONObject response = parse(AppDataClient.postString("rating/post", params, context));
        if (response == null) {
            return null;
        }
        DataRecord result = new DataRecord();
        if ("200".equals(response.optString("status")) && response.optString("error").isEmpty()) {
            result.values.put("KEY_STATUS", "STATUS_SUCCESS");
        } else {
            result.values.put("KEY_STATUS", "STATUS_FAILED");
            result.values.put("KEY_ERROR", response.optString("error"));
        }
        return result;
    }

    public void storeRating(final Context context, final String type, final String itemId, String eventId, final float rating, final String review) {
        new Thread(() -> postRatingReview(context, type, itemId, true, review != null && !review.isEmpty(), false, rating, review, false)).start();
    }

    public void openRating(Activity activity, String title, String location, String itemId, String imageUrl, String name,
                           String function, String company, boolean allowRating, boolean allowReview, boolean allowAnonymous,
                           boolean moderation, boolean showDetail, boolean showReview, boolean showRating) {
        Intent intent = new Intent();
        intent.putExtra("KEY_TYPE", location);
        intent.putExtra("KEY_ID", itemId);
        intent.putExtra("KEY_NAME", name);
        intent.putExtra("KEY_IMAGE_URL", imageUrl);
        intent.putExtra("KEY_FUNCTION", function);
        intent.putExtra("KEY_COMPANY", company);
        intent.putExtra("KEY_ALLOW_RATING", allowRating);
        intent.putExtra("KEY_ALLOW_REVIEW", allowReview);
        intent.putExtra("KEY_ALLOW_ANONYMOUS", allowAnonymous);
        intent.putExtra("KEY_MODERATION", moderation);
        intent.putExtra("KEY_SHOW_DETAIL", showDetail);
        intent.putExtra("KEY_SHOW_REVIEW", showReview);
        intent.putExtra("KEY_SHOW_RATING", showRating);
        Navigator.open(activity, intent, RATING_SCREEN, title);
    }

    public void openOverview(Activity activity, String type, String itemId, String name, boolean showRating, boolean showReview,
                             String imageUrl, String company, String function, boolean allowRating, boolean allowReview) {
        Intent intent = new Intent();
        intent.putExtra("KEY_TYPE", type);
        intent.putExtra("KEY_ID", itemId);
        intent.putExtra("KEY_NAME", name);
        intent.putExtra("KEY_IMAGE_URL", imageUrl);
        intent.putExtra("KEY_COMPANY", company);
        intent.putExtra("KEY_FUNCTION", function);
        intent.putExtra("KEY_SHOW_RATING", showRating);
        intent.putExtra("KEY_SHOW_REVIEW", showReview);
        intent.putExtra("KEY_ALLOW_RATING", allowRating);
        intent.putExtra("KEY_ALLOW_REVIEW", allowReview);
        Navigator.open(activity, intent, OVERVIEW_SCREEN, name);
    }

    public void openDetail(Activity activity, String type, String itemId, String name, boolean showRating, boolean showReview,
                           String imageUrl, String company, String function, boolean allowRating, boolean allowReview) {
        openOverview(activity, type, itemId, name, showRating, showReview, imageUrl, company, function, allowRating, allowReview);
    }

    private static List<NameValuePair> baseParams(String type, String itemId, String eventId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("eventid", eventId));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("itemid", itemId));
        return params;
    }

    private static JSONObject parse(String text) {
        try {
            return text == null ? null : new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    private static DataRecord toRecord(JSONObject data) {
        DataRecord record = new DataRecord();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            record.values.put(key, data.optString(key));
        }
        return record;
    }
}
