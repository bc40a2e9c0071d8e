/*
 * Initializes AppConstants with the drawer's Application on whatever thread runs it.
 */
package com.melvovio.app.modules.launcher;

import com.melvovio.app.modules.startup.AppConstants;

class AppStartRunnable implements Runnable {
    final LauncherDrawer drawer;

    AppStartRunnable(LauncherDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void run() {
        AppConstants.initialize(drawer.getApplication());
    }
}
