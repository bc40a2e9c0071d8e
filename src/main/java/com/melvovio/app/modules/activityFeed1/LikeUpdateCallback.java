/*
 * This is the feed-list version of the like callback: it writes the response's Like and LikeCount
 * values into the request record and tells the adapter its data changed so rows redraw.
 */
package com.melvovio.app.modules.activityFeed1;

import com.melvovio.app.utils.DataRecord;

class LikeUpdateCallback implements ResponseLoader.IResponseCallBack {
    final ActivityFeedFragment.ActivityFeedAdapter adapter;

    LikeUpdateCallback(ActivityFeedFragment.ActivityFeedAdapter feedAdapter) {
        this.adapter = feedAdapter;
    }

    @Override
    public void onResponse(Object request, Object response) {
        if (request != null && response != null) {
            DataRecord itemRecord = null;
            if (request instanceof DataRecord)
                itemRecord = (DataRecord) request;
            if (response instanceof DataRecord) {
                DataRecord resultRecord = (DataRecord) response;
                // Non-DataRecord or null arguments are ignored, and the adapter is not notified.
                if (itemRecord != null && resultRecord != null) {
                    // Unlike the detail-screen callback, LastLike is not copied here.
                    itemRecord.values.put("Like", resultRecord.values.get("Like"));
                    itemRecord.values.put("LikeCount", resultRecord.values.get("LikeCount"));
                    adapter.notifyDataChanged();
                }
            }
        }
    }
}
