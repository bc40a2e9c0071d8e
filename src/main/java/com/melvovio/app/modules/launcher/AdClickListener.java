package com.melvovio.app.modules.launcher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.StringUtils;

/**
 * A tap on an ad is logged and opens the ad's link.
 */
class AdClickListener implements View.OnClickListener {
    final AdCarouselFragment fragment;
    final ContentTracker.Ad ad;
    final Activity activity;

    AdClickListener(AdCarouselFragment fragment, ContentTracker.Ad ad, Activity activity) {
        this.fragment = fragment;
        this.ad = ad;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Analytics.tracker.log("adclick", "ad", ad.getId());
        String url = ad.getUrl();
        if (activity != null && !StringUtils.isBlank(url)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
