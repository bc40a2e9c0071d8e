/*
 * Runs a code scanner for one parent type and id and sends each scanned code to the scanner as a
 * check-in or a check-out, depending on the mode fixed at creation. Results come back through a
 * ScanResultHandler built in the constructor, which reads this fragment's fields (mode, scan mode,
 * colors, result container) to show popups or open detail pages. The fragment has no view of its
 * own and shows its results in a container inside the parent fragment's view. It also adds an info
 * item to the options menu that opens an explanation screen.
 */
package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.zxing.Result;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.checkin.scancode.CheckinScanner;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Strings;
import com.melvovio.questsoftwareevents300001293.R;

public class CheckinFragment extends BaseFragment {
    ViewGroup resultContainer;
    private CheckinScanner scanner;
    String parentType;
    String parentId;
    boolean checkInMode;
    String scanMode;
    /**
     * The colors are ARGB with alpha 0x99 (153 of 255, about 60% opacity), so result popups stay
     * partly see-through; check-in and fast-scan share the same value.
     */
    int checkInColor = Color.parseColor("#997ED321");
    int checkOutColor = Color.parseColor("#99EC1C19");
    int alreadyCheckedColor = Color.parseColor("#99F5A623");
    int fastScanColor = Color.parseColor("#997ED321");
    /**
     * Arbitrary item id that links the menu item added in onCreateOptionsMenu to the check in
     * onOptionsItemSelected.
     */
    private int infoMenuId = 65;
    private CheckinScanner.ScanDoneCallback scanCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null gives this fragment no layout; results go into the parent fragment's
        // popup container instead.
        return null;
    }

    public CheckinFragment() {
        this.scanCallback = new ScanResultHandler(this);
    }

    public void onScanEvent(Result event) {
        String code = event.getText();
        this.onCodeScanned(code);
    }

    /**
     * Needs the scanner built in onActivityCreated; before that the scanner field is null.
     */
    public void onCodeScanned(String code) {
        if (this.checkInMode) {
            this.scanner.checkIn(code, this.scanCallback);
        } else {
            this.scanner.checkOut(code, this.scanCallback);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // parentType and parentId must already be set through newInstance, because the scanner
        // takes them here.
        this.scanner = new CheckinScanner(this.getActivity(), this.parentType, this.parentId);
        // Needs a parent fragment whose view is already created and holds the popup container; the
        // result handler skips popups when this lookup gives null.
        this.resultContainer = getParentFragment().getView().findViewById(R.id.popupcontainer);
        this.scanner.prepare();
        Toast.makeText(this.getActivity(), Strings.Localization.translateDeprecated(this.getActivity(), "scanner_label_tap_to_focus"), Toast.LENGTH_SHORT).show();
        this.setHasOptionsMenu(true);
    }

    public void setScanMode(String mode) {
        this.scanMode = mode;
    }

    /**
     * The values are written to fields rather than to an arguments bundle; the scan mode is set
     * separately through setScanMode.
     */
    public static CheckinFragment newInstance(String parentType, String parentId, boolean checkInMode) {
        CheckinFragment fragment = new CheckinFragment();
        fragment.parentType = parentType;
        fragment.parentId = parentId;
        fragment.checkInMode = checkInMode;
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == this.infoMenuId) {
            Intent intent = new Intent();
            intent.putExtra("screen", "checkin");
            Navigator.open(
                    this.getActivity(),
                    intent,
                    Navigator.EXPLAIN,
                    Strings.Localization.translateDeprecated(this.getActivity(), "leadtracking_label_explain_navbar_title"));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem infoItem = menu.add(0, this.infoMenuId, 0, "info");
        infoItem.setIcon(R.drawable.icon_question_nav);
        // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so the info icon always sits in the action bar.
        infoItem.setShowAsAction(2);
    }
}
