package com.melvovio.app.utils;

import android.content.Context;

/**
 * Posts to a URL (a full one, or a path of the API) with the login and language, and drops the
 * answer: AppDataClient.sendInBackground reports nothing back.
 */
class SendRunnable implements Runnable {
    private final String url;
    private final Context ctx;

    SendRunnable(String url, Context ctx) {
        this.url = url;
        this.ctx = ctx;
    }

    @Override
    public void run() {
        AppDataClient.fetchPostString(url, null, ctx);
    }
}
