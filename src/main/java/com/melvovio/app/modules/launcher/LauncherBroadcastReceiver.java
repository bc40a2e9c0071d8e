/*
 * Refreshes the launcher on any broadcast by posting a ContentRefreshRunnable, built with this
 * receiver, to the launcher's UI thread; the intent is never read.
 */
package com.melvovio.app.modules.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LauncherBroadcastReceiver extends BroadcastReceiver {
    final BaseLauncher launcher;

    LauncherBroadcastReceiver(BaseLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        launcher.runOnUiThread(new ContentRefreshRunnable(this));
    }
}
