/*
 * Click handler that leaves the recent events delete mode: it shows the gear button again, hides
 * the done button and tells the recent events adapter to stop deleting.
 */
package com.melvovio.app.loopdcontainer;

import android.view.View;

import com.melvovio.questsoftwareevents300001293.R;

class AccessCodeRecentEventsListener implements View.OnClickListener {
    final LoopdAccessCodeActivity activity;

    AccessCodeRecentEventsListener(LoopdAccessCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.findViewById(R.id.access_code_recent_events_gear).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.access_code_recent_events_gear_done).setVisibility(View.GONE);
        activity.recentEventsAdapter.disableDeleteMode();
    }
}
