package com.melvovio.app.utils;

import android.content.Context;

import com.melvovio.app.modules.favorites.FavoritesStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the favorites changed since the last sync (added, and removed ones still flagged
 * isDeleted) with the user's address; once the server took them they are marked synced and the
 * removed ones are dropped.
 */
class SyncRunnable implements Runnable {
    private final Context ctx;

    SyncRunnable(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void run() {
        List<DataRecord> unsynced = FavoritesStore.selectUnsynced();
        if (unsynced.isEmpty()) {
            return;
        }
        try {
            JSONArray favorites = new JSONArray();
            for (DataRecord favorite : unsynced) {
                JSONObject item = new JSONObject();
                for (String column : new String[]{"eventid", "venueid", "tableid", "table_value", "isDeleted"}) {
                    item.put(column, favorite.getTextOrDefault(column, ""));
                }
                favorites.put(item);
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appid", AppConstants.appId));
            params.add(new BasicNameValuePair("email", PreferenceHelper.getEmail(ctx)));
            params.add(new BasicNameValuePair("favorites", favorites.toString()));
            JSONObject json = new JSONObject(AppDataClient.fetchPostString("favorites/sync", params, ctx));
            if ("200".equals(json.optString("status"))) {
                FavoritesStore.markSynced();
            }
        } catch (JSONException e) {
            AppConstants.Dev.logWithTag("Internet", "Favorites not synced : " + e.getMessage());
        }
    }
}
