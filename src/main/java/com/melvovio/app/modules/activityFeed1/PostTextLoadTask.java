/*
 * Holds a context, two search strings and a callback so ResponseLoader.searchRegistrants runs when
 * this Runnable executes; results come back only through the callback.
 */
package com.melvovio.app.modules.activityFeed1;

import android.content.Context;

class PostTextLoadTask implements Runnable {
    final AddPostFragment owner;
    final Context context;
    final String first;
    final String second;
    final ResponseLoader.IResponseCallBack callback;

    PostTextLoadTask(AddPostFragment fragment, Context ctx, String arg1, String arg2, ResponseLoader.IResponseCallBack callBackInput) {
        this.owner = fragment;
        this.context = ctx;
        this.first = arg1;
        this.second = arg2;
        this.callback = callBackInput;
    }

    @Override
    public void run() {
        new ResponseLoader().searchRegistrants(context, first, second, callback);
    }
}
