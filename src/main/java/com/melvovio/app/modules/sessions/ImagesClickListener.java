package com.melvovio.app.modules.sessions;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.modules.Gallery;
import com.melvovio.app.utils.Analytics;

/** Opens the session's images in the gallery; urls is the comma-joined list ("a.jpg,b.jpg,"). */
class ImagesClickListener implements View.OnClickListener {

    final SessionDetailFragment fragment;
    final String urls;

    ImagesClickListener(final SessionDetailFragment fragment, final String urls) {
        this.fragment = fragment;
        this.urls = urls;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), Gallery.class);
        intent.putExtra("urls", urls);
        intent.putExtra("index", 0);
        fragment.startActivity(intent);
        Analytics.tracker.trackEvent("photos", "image", urls);
    }
}
