/*
 * Opens the floor plan screen for the fragment's session, passing its event, map and session ids
 * as intent extras and the title given at construction, then logs a "showonfloorplan" analytics
 * event.
 */
package com.melvovio.app.modules.sessions;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.Navigator;

class FloorplanClickListener implements View.OnClickListener {

    final SessionDetailFragment fragment;
    final String title;

    FloorplanClickListener(final SessionDetailFragment fragment, final String title) {
        this.fragment = fragment;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra("eventid", fragment.session.getText("eventid"));
        data.putExtra("mapid", fragment.session.getText("mapid"));
        data.putExtra("sessionid", fragment.session.getText("id"));

        Navigator.navigate(fragment.getActivity(), data, Navigator.FLOORPLAN, title);

        // The intent extra uses the record's "id", while the event uses the fragment's sessionId
        // field.
        Analytics.tracker.trackEvent("showonfloorplan", "session", fragment.sessionId);
    }
}
