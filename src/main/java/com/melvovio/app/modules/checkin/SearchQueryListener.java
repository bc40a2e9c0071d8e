package com.melvovio.app.modules.checkin;

import androidx.appcompat.widget.SearchView;

import com.melvovio.app.listeners.CheckinCountListener;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.PrefsHelper;
import com.melvovio.app.utils.registrantsearch.RegistrantSearchTask;

/**
 * Search of the check-in search screen: typing filters the registrant rows shown. A submitted
 * query, outside offline check-in, first asks the server for the registrants that match it
 * (registrant/search, into tmp_registrant), then lists and filters them.
 */
class SearchQueryListener implements SearchView.OnQueryTextListener, CheckinCountListener {
    final CheckinSearchFragment fragment;
    String query = "";

    SearchQueryListener(CheckinSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        this.query = query;
        if (PrefsHelper.OfflineCheckIn.isOfflineUsage(fragment.getHostContext(), EventManager.getInstance().getEventId())) {
            fragment.filterRegistrants(query);
        } else {
            new RegistrantSearchTask(this, fragment.getActivity()).execute(query);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        this.query = newText;
        fragment.filterRegistrants(newText);
        return true;
    }

    @Override
    public void onCountStart() {
        if (fragment.loadingDialog != null) {
            fragment.loadingDialog.show();
        }
    }

    @Override
    public void onCountSuccess() {
        if (fragment.loadingDialog != null) {
            fragment.loadingDialog.dismiss();
        }
        if (fragment.getView() != null) {
            fragment.loadRegistrants();
            fragment.filterRegistrants(query);
        }
    }

    @Override
    public void onCountError(String message) {
        if (fragment.loadingDialog != null) {
            fragment.loadingDialog.dismiss();
        }
    }
}
