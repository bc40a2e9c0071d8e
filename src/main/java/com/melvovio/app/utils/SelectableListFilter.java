package com.melvovio.app.utils;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Narrows a SelectableListAdapter to the people whose name holds the typed text (any case); an
 * empty text shows the whole list again, headers included.
 */
class SelectableListFilter extends Filter {
    final SelectableListAdapter adapter;

    SelectableListFilter(SelectableListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        List<Object> matches = new ArrayList<>();
        String text = constraint == null ? "" : constraint.toString().trim().toLowerCase();
        for (Object item : adapter.items) {
            if (text.isEmpty()) {
                matches.add(item);
            } else if (item instanceof Attendee && ((Attendee) item).getName() != null
                    && ((Attendee) item).getName().toLowerCase().contains(text)) {
                matches.add(item);
            }
        }
        FilterResults results = new FilterResults();
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll((List<Object>) results.values);
        adapter.notifyDataSetChanged();
    }
}
