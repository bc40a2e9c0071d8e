package com.melvovio.app.modules.checkin;

import com.melvovio.app.modules.checkin.scancode.CheckinCountTask;

/**
 * Fetches the check-in counts again every 30 seconds while the scan screen is in front (the count
 * task's broadcast updates the counters), so check-ins made elsewhere show too.
 */
class CountRefreshRunnable implements Runnable {
    static final long INTERVAL = 30000;

    final CheckinTabsFragment fragment;

    CountRefreshRunnable(CheckinTabsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.resumed || fragment.getHostContext() == null) {
            return;
        }
        new CheckinCountTask(fragment.getHostContext()).execute();
        fragment.handler3.postDelayed(this, INTERVAL);
    }
}
