package com.melvovio.app.utils;

import android.view.View;

import com.melvovio.app.views.zxing.ZXingScannerView;
import com.melvovio.questsoftwareevents300001293.R;

/**
 * The scan screen's flash button: switches the scanner's light on or off.
 */
class FlashToggleListener implements View.OnClickListener {
    final ScanFragment owner;

    FlashToggleListener(ScanFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ZXingScannerView scanner = (ZXingScannerView) owner.getActivity().findViewById(R.id.scanner);
        scanner.toggleFlash();
    }
}
