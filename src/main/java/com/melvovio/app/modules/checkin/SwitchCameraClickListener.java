package com.melvovio.app.modules.checkin;

import android.view.View;

import com.melvovio.app.utils.PrefsHelper;
import com.melvovio.app.views.zxing.CameraConfig;

/** Switches the scanner between the front and the back camera, and remembers the choice. */
class SwitchCameraClickListener implements View.OnClickListener {
    final CheckinTabsFragment fragment;

    SwitchCameraClickListener(CheckinTabsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PrefsHelper.Camera.toggleCamera(fragment.getHostContext());
        CameraConfig.useLastUsedCamera(fragment.getHostContext());
        if (fragment.scannerView != null) {
            fragment.scannerView.stopCamera();
            fragment.scannerView.startCamera();
        }
    }
}
