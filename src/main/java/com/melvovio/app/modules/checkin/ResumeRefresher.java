package com.melvovio.app.modules.checkin;

/**
 * Runs after the dashboard came to the front: starts the periodic count refresh (CountsRefresher),
 * which fetches the counts at once and then while the screen stays in front.
 */
class ResumeRefresher implements Runnable {
    final CheckinDetailFragment fragment;

    ResumeRefresher(CheckinDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.isResumed) {
            return;
        }
        fragment.uiHandler.removeCallbacks(fragment.refreshRunnable);
        fragment.uiHandler.post(fragment.refreshRunnable);
    }
}
