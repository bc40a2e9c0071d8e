/*
 * Opens the rating entry for the session and logs "sessionrating" in both cases. When
 * "displaytype" is "native" it uses a launcher with a query for the session's name; otherwise it
 * opens a web page with the session appended as the rate object.
 */
package com.melvovio.app.modules.sessions;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Database;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ShareUtils;

class RatingClickListener implements View.OnClickListener {

    final SessionDetailFragment fragment;
    final DataRecord record;

    RatingClickListener(final SessionDetailFragment fragment, final DataRecord record) {
        this.fragment = fragment;
        this.record = record;
    }

    @Override
    public void onClick(View v) {

        if (record.getTextOrDefault("displaytype", "").equals("native")) {
            String query = String.format("SELECT name FROM sessions WHERE id == '%1$s'", fragment.sessionId);
            Intent data = new Intent();
            data.putExtra("launcherid", record.getText("id"));
            data.putExtra("query", query);
            Navigator.navigate(fragment.getActivity(), data, Navigator.LAUNCHER, record.getText("title"));
        } else {
            Database.DatabaseHelper.getRecord("app");
            // For session 42 this appends "&rateobject=session&rateobjectid=42" to the record's
            // mobileurl, or to an empty string when the record has none.
            String url = record.getTextOrDefault("mobileurl", "") + "&rateobject=session&rateobjectid=" + fragment.sessionId;
            ShareUtils.openUrl(fragment, url);
        }

        // Logged after either branch, using the record's "id" rather than the sessionId field.
        Analytics.tracker.trackEvent("sessionrating", "session", fragment.session.getText("id"));
    }
}
