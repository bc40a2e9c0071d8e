/*
 * Gets a code from the camera scanner or from manual entry and returns it to the caller as the
 * "SCAN_RESULT" extra with RESULT_OK, then leaves via a back press. onCreateView inflates the
 * layout once and reuses it on later calls. onViewCreated connects the scanner's result handler
 * and sets up the flash and manual-input buttons. The camera runs between onResume and onPause,
 * and each of these looks the scanner up again through the activity.
 */
package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.zxing.Result;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.zxing.ZXingScannerView;
import com.melvovio.questsoftwareevents300001293.R;

public class ScanFragment extends BaseFragment {
    /**
     * The dialog allows only numeric input; its OK action goes to a PositiveClickAdapter holding
     * this fragment, and cancel has no listener.
     */
    final void showCodeEntryDialog() {
        PositiveClickAdapter dialogAdapter = new PositiveClickAdapter(this);
        AlertDialogs.showDialog(getContext(), false, Localization.translateDeprecated(getContext(), "leadtracking_alert_title_enter_code"), "", "", InputType.TYPE_CLASS_NUMBER, Localization.translateDeprecated(getContext(), "leadtracking_alert_placeholder_enter_code"), Localization.translateDeprecated(getContext(), "general_alert_button_ok"), Localization.translateDeprecated(getContext(), "general_alert_button_cancel"), dialogAdapter, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The scanner is found through the activity's view tree, so it must be attached there by
        // this point.
        ZXingScannerView mScannerView = getActivity().findViewById(R.id.scanner);
        mScannerView.setResultHandler(this::onCodeScanned);
        // The flash button is hidden when the device reports no camera flash.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            ((ImageButton) contentView.findViewById(R.id.scan_flash)).setVisibility(View.GONE);
        }
        ViewStyler.styleButton(this, R.id.scan_flash, R.drawable.flash_on, Localization.translateDeprecated(getContext(), "scan_label_flash"), new FlashToggleListener(this));
        ViewStyler.styleButton(this, R.id.scan_manual_input, R.drawable.manual_input, Localization.translateDeprecated(getContext(), "scan_label_keyboard"), new ManualInputListener(this));
    }

    /**
     * The result is handed to deliverActivityResult before onBackPressed closes this screen.
     */
    public void finishWithResult(String result) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SCAN_RESULT", result);
        deliverActivityResult(Activity.RESULT_OK, returnIntent);
        getActivity().onBackPressed();
    }

    /**
     * The camera runs while the screen is in front, as on the check-in scan screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((ZXingScannerView) getActivity().findViewById(R.id.scanner)).startCamera();
    }

    @Override
    public void onPause() {
        // Stopping here releases the camera whenever the screen leaves the front; onResume starts
        // it again.
        super.onPause();
        ((ZXingScannerView) getActivity().findViewById(R.id.scanner)).stopCamera();
    }

    /**
     * A scanned code is returned like a typed one.
     */
    public void onCodeScanned(Result result) {
        finishWithResult(result.getText());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shown on every call, including when the earlier view is reused.
        Toast.makeText(getContext(), "Tapping helps to scan", Toast.LENGTH_LONG).show();

        if (DeviceUtils.isNull(contentView)) { // reuse the view inflated earlier, if any
            contentView = inflater.inflate(R.layout.fragment_scan_manual_input, container, false);
        } else {
            // A view can have only one parent, so a reused view is removed from its old container
            // before being returned. Adding it while it is still attached would throw
            // IllegalStateException.
            isLoaded = true;
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
        }

        return contentView;
    }
}
