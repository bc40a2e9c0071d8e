package com.melvovio.app.modules.checkin;

import com.melvovio.app.modules.checkin.scancode.CheckinCountTask;

/**
 * Fetches the dashboard's counts (the sync listener then redraws them), and again every 30 seconds
 * while the dashboard is in front.
 */
class CountsRefresher implements Runnable {
    static final long INTERVAL = 30000;

    final CheckinDetailFragment fragment;

    CountsRefresher(CheckinDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.isResumed || fragment.getContext() == null) {
            return;
        }
        new CheckinCountTask(fragment.getContext(), fragment.syncListener).execute();
        fragment.uiHandler.postDelayed(this, INTERVAL);
    }
}
