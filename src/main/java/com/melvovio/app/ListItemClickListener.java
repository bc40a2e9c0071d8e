/*
 * Forwards ListView item clicks to AbstractListFragment.onListItemClick. It passes the fragment's
 * current list view instead of the AdapterView argument; setListAdapter installs one per adapter.
 */
package com.melvovio.app;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener {
    final AbstractListFragment owner;

    ListItemClickListener(AbstractListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.onListItemClick(owner.getListView(), view, position, id);
    }
}
