package com.melvovio.app.modules.activityFeed1;

import android.content.Context;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * What the user follows in the activity feed: the event's speakers (activityfeed2/getSpeakers,
 * activityfeed2/follow) and its topics, the event's tracks.
 */
public class AppConstants {

    /** The same answer as ResponseLoader's. */
    public interface IResponseCallBack extends ResponseLoader.IResponseCallBack {
    }

    /** The event's speakers with firstname, name, imageurl, Function, Company and Following ("1" when followed). */
    public List<DataRecord> getSpeakers(Context context) {
        return ResponseLoader.records(ResponseLoader.request(context, "activityfeed2/getSpeakers",
                ResponseLoader.eventParams(context)), "speakers", false);
    }

    /**
     * Follows the speaker or topic (FollowType "topic"), or stops following it when its Following
     * is "1"; the callback gets the record and whether the server took it.
     */
    public void toggleFollow(Context context, DataRecord record, IResponseCallBack callback) {
        List<NameValuePair> params = ResponseLoader.eventParams(context);
        params.add(new BasicNameValuePair("type", record.getTextOrDefault("FollowType", "speaker")));
        params.add(new BasicNameValuePair("id", record.getText("id")));
        params.add(new BasicNameValuePair("follow", "1".equals(record.getText("Following")) ? "0" : "1"));
        boolean done = ResponseLoader.request(context, "activityfeed2/follow", params) != null;
        ResponseLoader.deliver(callback, record, done);
    }

    /** The number of topics (tracks) of the event. */
    public int getTopicCount() {
        return DatabaseHelper.count("tracks", "eventid", EventManager.getInstance().getEventId());
    }
}
