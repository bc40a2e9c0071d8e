package com.melvovio.app.modules.checkin;

import com.melvovio.app.listeners.CheckinCountListener;
import com.melvovio.app.views.AlertDialogs;

/** Lists the registrants a search found, or tells why the search failed. */
class SearchResultListener implements CheckinCountListener {
    final CheckinListFragment fragment;

    SearchResultListener(CheckinListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCountStart() {
    }

    @Override
    public void onCountSuccess() {
        if (fragment.getView() != null) {
            fragment.loadAttendees();
        }
    }

    @Override
    public void onCountError(String message) {
        if (fragment.getActivity() != null) {
            AlertDialogs.show(fragment.getActivity(), false, "", message);
        }
    }
}
