/*
 * When run, passes the application context of the HostCallback's host to
 * AppConstants.initializeContext.
 */
package com.melvovio.app.loopdcontainer;

import com.melvovio.app.modules.common.AppConstants;

class AppContextInitRunnable implements Runnable {
    final HostCallback activity;

    AppContextInitRunnable(HostCallback activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppConstants.initializeContext(activity.host.getApplicationContext());
    }
}
