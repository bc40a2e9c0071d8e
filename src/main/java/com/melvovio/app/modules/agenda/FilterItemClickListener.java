/*
 * Passes a tap on a filter-list dialog item to the fragment by its index only; the item's text
 * plays no part in choosing the filter.
 */
package com.melvovio.app.modules.agenda;

import com.melvovio.app.views.AlertDialogs;

class FilterItemClickListener implements AlertDialogs.ListItemClickListener {
    final AgendaFragment filterFragment;

    FilterItemClickListener(AgendaFragment filterFragment) {
        this.filterFragment = filterFragment;
    }

    @Override
    public void onItemClick(int i, String object) {
        filterFragment.selectFilterByIndex(i);
    }
}
