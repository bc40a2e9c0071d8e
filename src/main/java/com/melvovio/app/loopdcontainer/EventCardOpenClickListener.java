/*
 * Click handler on an event card that opens the splash activity for the card's event, passing a
 * flag that marks the launch as coming from the event list.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Intent;
import android.view.View;

class EventCardOpenClickListener implements View.OnClickListener {
    final EventCardTimelineAdapter adapter;
    final EventCardTimelineAdapter.EventCardViewHolder holder;

    EventCardOpenClickListener(EventCardTimelineAdapter adapter, EventCardTimelineAdapter.EventCardViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Open the event only when both the context and the event id are known
        if (adapter.context != null && holder.eventId != null) {
            Intent i = new Intent(adapter.context, LoopdSplashActivity.class);
            i.putExtra(LoopdSplashActivity.fromEventListExtra, true);
            // The event id travels under the plain key eventid.
            i.putExtra("eventid", holder.eventId);
            adapter.context.startActivity(i);
        }
    }
}
