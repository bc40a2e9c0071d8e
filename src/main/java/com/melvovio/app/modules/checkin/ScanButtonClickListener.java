/*
 * Toggles the camera flash of the scanner view each time the attached button is clicked.
 */
package com.melvovio.app.modules.checkin;

import android.view.View;
import android.widget.ImageButton;

import com.melvovio.app.views.zxing.ZXingScannerView;
import com.melvovio.questsoftwareevents300001293.R;

class ScanButtonClickListener implements View.OnClickListener {

    final CheckinTabsFragment owner;

    ScanButtonClickListener(CheckinTabsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ImageButton button = (ImageButton) v;
        // The scanner is looked up by id in the owner's activity on every click, so the owner must
        // be attached and the layout must contain R.id.scanner.
        ZXingScannerView scanner = (ZXingScannerView) this.owner.getActivity().findViewById(R.id.scanner);
        scanner.toggleFlash();
    }
}
