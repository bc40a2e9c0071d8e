package com.melvovio.app.modules.checkin;

import android.view.View;

import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.DeviceUtils;

/** Downloads the registrants and check-ins for offline check-in again (only what changed). */
class OfflineRefreshClickListener implements View.OnClickListener {
    final CheckinFragmentFactory fragment;

    OfflineRefreshClickListener(CheckinFragmentFactory fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (DeviceUtils.isOnline(fragment.getContext())) {
            BackgroundTaskUtil.runTask(fragment, fragment, "download_registrants_and_checkins", null);
        }
    }
}
