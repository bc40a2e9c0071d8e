/*
 * Applies the filter whose record is the tapped view's tag. It stores the record's text under the
 * adapter's filter key, notifies the listener, redraws the list and then hides it.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

import com.melvovio.app.utils.DataRecord;

class FilterTagClickListener implements View.OnClickListener {
    final FilterAdapter fragment;

    FilterTagClickListener(FilterAdapter fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The tag must be a DataRecord; any other tag type throws ClassCastException.
        DataRecord item = (DataRecord) v.getTag();
        fragment.selectedValue = item.getText(fragment.filterKey);
        fragment.listener.onFilterSelected(item);
        fragment.notifyDataSetChanged();
        fragment.recyclerView.setVisibility(View.GONE);
    }
}
