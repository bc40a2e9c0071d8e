/*
 * Check-in listener for the detail fragment: after a successful count it refreshes the detail
 * fragment's counters and, when the first titled page is a dashboard with a live view, that
 * dashboard's counts as well.
 */
package com.melvovio.app.modules.checkin;

import androidx.fragment.app.Fragment;

import com.melvovio.app.listeners.ICheckinListener;

class SyncListener implements ICheckinListener {
    final CheckinDetailFragment detailFragment;

    SyncListener(CheckinDetailFragment detailFragment) {
        this.detailFragment = detailFragment;
    }

    @Override
    public void onCountStart() {
        if (detailFragment.loadingDialog != null) {

        }
    }

    @Override
    public void onCountSuccess() {
        if (detailFragment.loadingDialog != null) {
            if (detailFragment.loadingDialog.isShowing()) {

            }
        }
        // Detail counters refresh first, even when the list of titled pages is empty.
        detailFragment.updateCounters();
        int fragmentWithTitlesCount = detailFragment.fragmentsWithTitles.size();
        if (fragmentWithTitlesCount > 0) {
            // Only the first titled page is checked; dashboards at other positions are not
            // refreshed here.
            CheckinDetailFragment.FragmentWithTitle fragmentWithTitle = detailFragment.fragmentsWithTitles.get(0);
            Fragment fragment = fragmentWithTitle.fragment;
            // After a rotation the pager shows the page it kept, not this new one, which has no view.
            if (fragment instanceof CheckinFragmentFactory && fragment.getView() != null){
                ((CheckinFragmentFactory)fragment).updateCounts();
            }

        }
    }

    @Override
    public void onCountError(String message) {
        if (detailFragment.loadingDialog != null) {
            if (detailFragment.loadingDialog.isShowing()) {

            }
        }
    }
}
