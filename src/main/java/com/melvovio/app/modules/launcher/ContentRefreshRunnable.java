package com.melvovio.app.modules.launcher;

import androidx.fragment.app.Fragment;

import com.melvovio.questsoftwareevents300001293.R;

/**
 * Redraws the launcher after new messages came in: the bell, the drawer's modules and the module
 * list with their badges.
 */
class ContentRefreshRunnable implements Runnable {
    final LauncherBroadcastReceiver receiver;

    ContentRefreshRunnable(LauncherBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        BaseLauncher launcher = receiver.launcher;
        if (launcher.isFinishing()) {
            return;
        }
        launcher.updateNotificationBadge();
        if (launcher instanceof LauncherDrawer) {
            ((LauncherDrawer) launcher).loadDrawerItems();
        }
        Fragment content = launcher.getSupportFragmentManager().findFragmentById(R.id.contentbox1);
        if (content instanceof LauncherListFragment && content.getView() != null) {
            ((LauncherListFragment) content).loadLaunchers();
        }
    }
}
