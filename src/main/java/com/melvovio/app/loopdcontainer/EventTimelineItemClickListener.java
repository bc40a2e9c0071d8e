/*
 * Opens the splash screen for a tapped event in the timeline list. Before starting the splash, it
 * marks the launch as coming from the event list, passes the event id, and selects that event in
 * EventManager.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melvovio.app.utils.ConfigRecord;
import com.melvovio.app.utils.EventManager;

class EventTimelineItemClickListener implements AdapterView.OnItemClickListener {
    final LoopdEventTimelineActivity activity;

    EventTimelineItemClickListener(LoopdEventTimelineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object data;
        // The position is read from filteredEvents when that list is non-empty, else from events.
        // A filter with no matches therefore falls back to the full list.
        if(activity.filteredEvents.size() > 0)
            data = activity.filteredEvents.get(position);
        else
            data = activity.events.get(position);

        // Entries that are not ConfigRecords are ignored.
        if(data instanceof  ConfigRecord) {
            ConfigRecord event = (ConfigRecord)data;

            Intent i = new Intent(activity, LoopdSplashActivity.class);

            i.putExtra(LoopdSplashActivity.fromEventListExtra, true);

            i.putExtra("eventid", event.getText("id"));
            EventManager.getInstance().selectEvent(activity, event.getText("id"));
            activity.startActivity(i);
        }
    }
}
