package com.melvovio.app.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvovio.app.BaseFragment;

/**
 * A web page (argument "url") shown in the app, its links followed in the same view.
 */
public class WebFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView web = new WebView(getActivity());
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        String url = getArguments().getString("url");
        if (!StringUtils.isBlank(url)) {
            web.loadUrl(ShareUtils.toUri(url).toString());
        }
        contentView = web;
        return web;
    }
}
