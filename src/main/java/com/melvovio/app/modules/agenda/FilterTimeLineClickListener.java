/*
 * On a timeline filter tap, looks up the item at the holder's current adapter position, stores it
 * as the view's tag and lets the adapter toggle the selection.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

class FilterTimeLineClickListener implements View.OnClickListener {

    final FilterAdapter2.FilterViewHolderTimeLine holder;
    final FilterAdapter2 filterAdapter;

    FilterTimeLineClickListener(FilterAdapter2.FilterViewHolderTimeLine filterViewHolderTimeLine, FilterAdapter2 filterAdapter2) {
        this.holder = filterViewHolderTimeLine;
        this.filterAdapter = filterAdapter2;
    }

    @Override
    public void onClick(View view) {
        // The position is read at click time, not at bind time, so the item matches the row as it
        // stands now.
        view.setTag(filterAdapter.items.get(holder.getAdapterPosition()));
        filterAdapter.toggleSelection(view);
    }
}
