package com.melvovio.app.modules.checkin;

import com.melvovio.app.modules.checkin.CheckinData.CheckinCountTask;

/** Fetches the check-in counts every 30 seconds while the check-in list is in front. */
class RefreshRunnable implements Runnable {
    static final long INTERVAL = 30000;

    final CheckinListFragment fragment;

    RefreshRunnable(CheckinListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.resumed || fragment.getHostContext() == null) {
            return;
        }
        new CheckinCountTask(fragment.getHostContext()).execute();
        fragment.handler2.postDelayed(this, INTERVAL);
    }
}
