package com.melvovio.app.modules.checkin;

import android.view.View;

import com.melvovio.app.views.AlertDialog2;

/** Confirms "check out all attendees": closes the dialog and checks everyone out. */
class CheckOutAllDialogListener implements AlertDialog2.IPositiveButtonClickListener {
    final CheckinDetailFragment fragment;

    CheckOutAllDialogListener(CheckinDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositiveButtonClick(View view, AlertDialog2 dialog) {
        dialog.dismiss();
        fragment.startCheckOutAll();
    }
}
