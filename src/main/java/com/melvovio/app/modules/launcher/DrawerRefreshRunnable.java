/*
 * Closes the drawer through closeDrawerInstantly when run, so that the call can be posted for
 * later.
 */
package com.melvovio.app.modules.launcher;

class DrawerRefreshRunnable implements Runnable {
    final LauncherDrawer drawer;

    DrawerRefreshRunnable(LauncherDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void run() {
        drawer.closeDrawerInstantly();
    }
}
