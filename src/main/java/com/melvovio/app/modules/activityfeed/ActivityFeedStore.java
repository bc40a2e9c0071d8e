/*
 * Writes server replies into the local database, deleting the cached rows in scope before
 * inserting the new ones so repeated fetches replace data instead of duplicating it. Posts are
 * replaced within a scope picked from the given ids; user scores replace the whole table.
 */
package com.melvovio.app.modules.activityfeed;

import com.melvovio.app.utils.AttendeeStore;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFeedStore {

    public static void savePosts(JSONArray a, String eventId, String sessionId, String parentPostId, boolean source) throws JSONException{
        // source picks which posts are replaced: activity-feed rows when true, rows from any other
        // source when false; the string is the start of the WHERE clause, completed by the column
        // name below.
        String sourceString = "source != 'activityfeed' AND ";
        if(source){
            sourceString = "source == 'activityfeed' AND ";
        }
        // The narrowest given id wins: parent post first, then session, then event.
        if (parentPostId != null){
            DatabaseHelper.deleteWhere("posts", sourceString+"parentpostid", parentPostId);
        }else{
            if (sessionId != null) {
                DatabaseHelper.deleteWhere("posts", sourceString+"sessionid", sessionId);
            }else{
                DatabaseHelper.deleteWhere("posts", sourceString+"eventid", eventId);
            }
        }
        // An empty array still runs the delete, leaving that scope empty; a JSONException midway
        // keeps the posts stored before it.
        for (int i = 0, s = a.length(); i < s; i++) {
            JSONObject syn = a.getJSONObject(i);
            AttendeeStore.storePost(syn);
        }

    }

    public static void saveUserScores(JSONArray a) throws JSONException {
        DatabaseHelper.clearTable("userscore");
        for (int i = 0, s = a.length(); i < s; i++) {
            JSONObject syn = a.getJSONObject(i);
            AttendeeStore.storeRecord("userscore", syn);
        }
    }
}
