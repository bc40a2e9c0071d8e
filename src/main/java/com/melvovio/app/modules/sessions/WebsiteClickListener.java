/*
 * Opens the session's "url" in the app's web screen, titled with the session name, and logs a
 * "website" analytics event that carries the url as its value.
 */
package com.melvovio.app.modules.sessions;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.Navigator;

class WebsiteClickListener implements View.OnClickListener {

    final SessionDetailFragment fragment;

    WebsiteClickListener(final SessionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra("url", fragment.session.getText("url"));

        Navigator.navigate(fragment.getActivity(), data, Navigator.WEB, fragment.session.getText("name"));

        Analytics.tracker.trackEventWithValue("website", "session", fragment.sessionId, fragment.session.getText("url"));
    }
}
