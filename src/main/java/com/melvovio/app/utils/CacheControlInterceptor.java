package com.melvovio.app.utils;

import java.io.IOException;

import network.HttpResponse;
import network.RequestInterceptor;

final class CacheControlInterceptor implements RequestInterceptor
{

    // Lets every response be cached for one day.
    @Override
    public HttpResponse intercept(RequestInterceptor.Chain chain)
        throws IOException
    {
        HttpResponse originalResponse = chain.proceed(chain.request());
        HttpResponse.Builder builder = originalResponse.newBuilder();
        // 24 * 60 * 60 = 86400 seconds, one day. This replaces any Cache-Control header the server
        // sent.
        builder.header("Cache-Control", "max-age=" + 24 * 60 * 60);
        return builder.build();
    }
}
