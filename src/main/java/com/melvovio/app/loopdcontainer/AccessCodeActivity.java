/*
 * Scan screen that reads an access code and hands it back to the hosting activity as that
 * activity's result. Both a scanned code (onCodeScanned) and text passed to finishWithResult go
 * through finishWithAccessCode. That method stores the code under extraAccessCode, sets
 * resultCode, and closes the host. The manual-input control is hidden once the view exists.
 */
package com.melvovio.app.loopdcontainer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.melvovio.app.utils.ScanFragment;
import com.melvovio.questsoftwareevents300001293.R;

public class AccessCodeActivity extends ScanFragment {
    public static int requestCode = 451;
    public static int resultCode = 752;
    private ViewGroup container;
    public static String extraAccessCode = "accesscode";

    /**
     * The code goes into the result intent under extraAccessCode with resultCode 752. When the
     * fragment has no activity (getActivity() returns null), nothing is set and the code is
     * dropped.
     */
    private void finishWithAccessCode(String code) {
        Intent returnIntent = new Intent();

        returnIntent.putExtra(extraAccessCode, code);
        Activity activity = getActivity();
        if(activity != null) {
            activity.setResult(resultCode, returnIntent);
            activity.finish();
        }
    }

    @Override
    public void onCodeScanned(Result ar) {
        finishWithAccessCode(ar.getText());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the manual-entry control that the ScanFragment layout provides.
        view.findViewById(R.id.scan_manual_input).setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() is expected to be non-null at this point.
        container = (ViewGroup)getView().findViewById(R.id.container);
    }

    @Override
    public void finishWithResult(String text) {
        finishWithAccessCode(text);
    }
}
