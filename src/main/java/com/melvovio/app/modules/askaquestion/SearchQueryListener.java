package com.melvovio.app.modules.askaquestion;

import androidx.appcompat.widget.SearchView;

/**
 * Filters the session list on each keystroke and on submit; it does nothing until the session
 * adapter exists.
 */
class SearchQueryListener implements SearchView.OnQueryTextListener {
    final AskAQuestionFragment fragment;

    SearchQueryListener(AskAQuestionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (fragment.sessionAdapter != null) {
            fragment.sessionAdapter.setSearchQuery(newText);
            fragment.sessionAdapter.filter(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return onQueryTextChange(query);
    }
}
