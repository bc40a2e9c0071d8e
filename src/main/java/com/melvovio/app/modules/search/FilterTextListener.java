/*
 * Passes each search-text change to the owning fragment's adapter filter; submitting a query does
 * nothing.
 */
package com.melvovio.app.modules.search;

import android.widget.ImageView;

import com.melvovio.app.views.ActionBarHelper;
import com.melvovio.questsoftwareevents300001293.R;

class FilterTextListener implements ActionBarHelper.TextChangedListener {
    final SearchFragment owner;

    FilterTextListener(SearchFragment searchFragment) {
        this.owner = searchFragment;
    }

    @Override
    public void onQueryTextSubmit(String query) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start) {
        // Until the fragment has an adapter, typing is ignored and the background image stays.
        if (owner.adapter != null) {
            // Clear the background image once the user starts filtering
            ((ImageView) owner.rootView.findViewById(R.id.bg)).setImageResource(0);
            String filter = s.toString();
            // Android's Filter runs the filtering asynchronously and publishes results later.
            owner.adapter.getFilter().filter(filter);
        }
    }
}
