/*
 * Click handler that removes an event from the recent list: it resets the event's stored timestamp
 * and fetched-data marker, deletes its launcher rows, then notifies the adapter's listener if one
 * is set.
 */
package com.melvovio.app.loopdcontainer;

import android.content.ContentValues;
import android.view.View;

import com.melvovio.app.utils.metadata.DatabaseHelper;

class EventRemoveClickListener implements View.OnClickListener {
    final RecentEventsAdapter adapter;
    final RecentEventsAdapter.EventCardViewHolder holder;

    EventRemoveClickListener(RecentEventsAdapter adapter, RecentEventsAdapter.EventCardViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ContentValues cv = new ContentValues();
        // Both columns are overwritten with the string zero rather than cleared, so the events row
        // itself stays in the table.
        cv.put("timestamp", "0");
        cv.put("datafromgeteventcall", "0");
        DatabaseHelper.update("events", cv, "id = ?", new String[]{holder.eventId});
        DatabaseHelper.deleteRows("launchers", "eventid", holder.eventId);
        if (adapter.deletedListener != null) {
            adapter.deletedListener.onRecentEventDeleted();
        }
    }
}
