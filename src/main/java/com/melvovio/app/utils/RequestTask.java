package com.melvovio.app.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.melvovio.app.callback.ResultCallback;

/**
 * Posts to a URL in the background and hands the answer's body to the callback on the main
 * thread.
 */
class RequestTask extends AsyncTask<Void, Void, String> {
    private final ResultCallback callback;
    private final Context context;
    private final String url;

    RequestTask(ResultCallback callback, Context context, String url) {
        this.callback = callback;
        this.context = context;
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... params) {
        return AppDataClient.fetchPostString(url, null, context);
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
