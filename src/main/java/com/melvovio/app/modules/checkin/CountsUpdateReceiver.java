/*
 * Broadcast receiver that asks the tabs fragment to refresh its check-in counts on every broadcast
 * it receives, ignoring the intent's contents.
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CountsUpdateReceiver extends BroadcastReceiver {
    final CheckinTabsFragment tabsFragment;

    CountsUpdateReceiver(CheckinTabsFragment tabsFragment) {
        this.tabsFragment = tabsFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        tabsFragment.updateCounts();
    }
}
