/*
 * Captures everything needed to submit a post, namely a context, six strings and a callback, so
 * ResponseLoader.sendPost runs when this Runnable executes, with its result delivered to the
 * callback.
 */
package com.melvovio.app.modules.activityFeed1;

import android.content.Context;

class ServiceLoadTask implements Runnable {
    final AddPostFragment owner;
    final Context context;
    final String arg1;
    final String arg2;
    final String arg3;
    final String arg4;
    final String arg5;
    final String arg6;
    final ResponseLoader.IResponseCallBack callback;

    /**
     * The six strings are passed to sendPost in this order; keep the order when adding arguments.
     */
    ServiceLoadTask(AddPostFragment fragment, Context ctx, String rec, String imageId, String feedId, String postedById,String mmsId, String sessionId, ResponseLoader.IResponseCallBack callBackInput) {
        this.owner = fragment;
        this.context = ctx;
        // arg1 through arg6 hold, in order, rec, imageId, feedId, postedById, mmsId and sessionId.
        this.arg1 = rec;
        this.arg2 = imageId;
        this.arg3 = feedId;
        this.arg4 = postedById;
        this.arg5 = mmsId;
        this.arg6 = sessionId;
        this.callback = callBackInput;
    }

    @Override
    public void run() {
        new ResponseLoader().sendPost(context, arg1, arg2, arg3,arg4,arg5, arg6, callback);
    }
}
