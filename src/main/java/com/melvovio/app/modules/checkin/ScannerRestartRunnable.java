/*
 * Restarts the tabs fragment's scanner view when it runs, but only while the fragment is attached
 * and the view exists.
 */
package com.melvovio.app.modules.checkin;

class ScannerRestartRunnable implements Runnable {
    final CheckinTabsFragment owner;

    ScannerRestartRunnable(CheckinTabsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.getActivity() != null && this.owner.scannerView != null) {
            // prepare() is called before start() on every run.
            this.owner.scannerView.prepare();
            this.owner.scannerView.start();
        }
    }
}
