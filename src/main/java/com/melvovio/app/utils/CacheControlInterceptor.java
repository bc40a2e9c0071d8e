/*
 * Adds an OkHttp interceptor that lets the request go through unchanged and then rewrites the
 * Cache-Control header of each response it returns.
 */
package com.melvovio.app.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

final class CacheControlInterceptor implements Interceptor
{

    // Lets every response be cached for one day.
    @Override
    public Response intercept(Interceptor.Chain chain)
        throws IOException
    {
        Response originalResponse = chain.proceed(chain.request());
        Response.Builder builder = originalResponse.newBuilder();
        // 24 * 60 * 60 is 86400 seconds, or one day; header() replaces any Cache-Control value the
        // server sent.
        builder.header("Cache-Control", "max-age=" + 24 * 60 * 60);
        return builder.build();
    }
}
