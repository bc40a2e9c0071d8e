package com.melvovio.app.modules.checkin;

import androidx.appcompat.widget.SearchView;

/** Hands the search text of a check-in state list to the list, which filters its rows. */
class SearchTextListener implements SearchView.OnQueryTextListener {
    final CheckinListFragment2 fragment;

    SearchTextListener(CheckinListFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        fragment.onQueryTextSubmit(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        fragment.onTextChanged(newText, newText.length());
        return true;
    }
}
