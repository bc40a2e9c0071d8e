/*
 * On click, opens the website URL from the page config. It then sends an analytics action with
 * "website", "event", the page's screen name and that URL.
 */
package com.melvovio.app.modules.eventdetail;

import android.view.View;

import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.ShareUtils;

class WebsiteClickListener implements View.OnClickListener {
    final EventDetailPage page;

    WebsiteClickListener(EventDetailPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        String url = page.config.getText("website");
        ShareUtils.openWebsite(page, url, "");
        Analytics.instance.trackAction(
                "website",
                "event",
                page.screenName,
                page.config.getText("website")
        );
    }
}
