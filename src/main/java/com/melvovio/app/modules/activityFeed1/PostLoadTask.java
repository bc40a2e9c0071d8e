/*
 * Captures a context, a record and a callback so a ResponseLoader record load runs whenever this
 * Runnable is executed; the outcome reaches the caller only through the callback.
 */
package com.melvovio.app.modules.activityFeed1;

import android.content.Context;

import com.melvovio.app.utils.DataRecord;

class PostLoadTask implements Runnable {
    final PostDetailFragment owner;
    final Context context;
    final DataRecord data;
    final ResponseLoader.IResponseCallBack callback;

    PostLoadTask(PostDetailFragment ownerFragment, Context ctx, DataRecord record, ResponseLoader.IResponseCallBack callBackInput) {
        this.owner = ownerFragment;
        this.context = ctx;
        this.data = record;
        this.callback = callBackInput;
    }

    @Override
    public void run() {
        new ResponseLoader().loadRecord(context, data, callback);
    }
}
