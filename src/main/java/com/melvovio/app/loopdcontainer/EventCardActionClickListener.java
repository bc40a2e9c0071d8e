/*
 * Click handler on a recent event card that clears the favorite flag of the card's event by
 * passing false to the event list loader, doing nothing while the card has no event id.
 */
package com.melvovio.app.loopdcontainer;

import android.view.View;

import com.melvovio.app.utils.EventListLoader;

class EventCardActionClickListener implements View.OnClickListener {
    final RecentEventsAdapter adapter;
    final RecentEventsAdapter.EventCardViewHolder holder;

    EventCardActionClickListener(RecentEventsAdapter adapter, RecentEventsAdapter.EventCardViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Needs both the context and the event id
        if (adapter.context != null && holder.eventId != null) {
            EventListLoader.setFavorite(adapter.context, holder.eventId, false);
        }
    }
}
