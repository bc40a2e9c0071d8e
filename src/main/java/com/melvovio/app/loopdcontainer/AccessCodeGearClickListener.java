/*
 * Turns on delete mode for the recent-events list. It swaps the gear icon for its done
 * counterpart, then tells the adapter to rebind with delete buttons.
 */
package com.melvovio.app.loopdcontainer;

import android.view.View;

import com.melvovio.questsoftwareevents300001293.R;

class AccessCodeGearClickListener implements View.OnClickListener {
    final LoopdAccessCodeActivity activity;

    AccessCodeGearClickListener(LoopdAccessCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.findViewById(R.id.access_code_recent_events_gear_done).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.access_code_recent_events_gear).setVisibility(View.GONE);
        // enableDeleteMode calls notifyDataSetChanged, so every visible card is rebound with its
        // delete button shown.
        activity.recentEventsAdapter.enableDeleteMode();
    }
}
