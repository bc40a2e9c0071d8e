/*
 * Applies a like-toggle result to the post detail screen. It copies the like flag, like count and
 * last-liker fields from the response record into the request record, mirrors the flag and count
 * onto the fragment, then has the fragment redraw its likes from the record.
 */
package com.melvovio.app.modules.activityFeed1;

import com.melvovio.app.utils.DataRecord;

class LikeResponseCallback implements ResponseLoader.IResponseCallBack {
    final PostDetailFragment owner;

    LikeResponseCallback(PostDetailFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onResponse(Object request, Object response) {
        if (request != null && response != null) {
            DataRecord itemRecord = null;
            if (request instanceof DataRecord)
                itemRecord = (DataRecord) request;
            if (response instanceof DataRecord) {
                DataRecord resultRecord = (DataRecord) response;
                // Both arguments must be DataRecords; any other type, or a null on either side,
                // leaves the record and the fragment unchanged.
                if (itemRecord != null && resultRecord != null) {
                    itemRecord.values.put("Like", resultRecord.values.get("Like"));
                    itemRecord.values.put("LikeCount", resultRecord.values.get("LikeCount"));
                    itemRecord.values.put("LastLike", resultRecord.values.get("LastLike"));

                    // LastLike is copied only into the record; the fragment fields receive just
                    // Like and LikeCount.
                    owner.likedByUser = resultRecord.values.get("Like");
                    owner.likeCount = resultRecord.values.get("LikeCount");
                    owner.updateLikes(itemRecord);
                }
            }
        }
    }
}
