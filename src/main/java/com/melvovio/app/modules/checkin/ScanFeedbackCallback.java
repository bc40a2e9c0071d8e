/*
 * Gives feedback for one list item's scan through the check-in scanner callback. A success tints
 * the item's parent view and starts a HighlightResetThread. An error fills and shows the item's
 * error panel, and its OK button gets a dismiss listener. Connection errors are ignored.
 */
package com.melvovio.app.modules.checkin;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.modules.checkin.scancode.CheckinScanner;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.questsoftwareevents300001293.R;

class ScanFeedbackCallback implements CheckinScanner.ScanDoneCallback {

    final CheckinListFragment.CheckinClickListener clickListener;
    final View itemView;

    ScanFeedbackCallback(CheckinListFragment.CheckinClickListener clickListener, View itemView) {
        this.clickListener = clickListener;
        this.itemView = itemView;
    }

    @Override
    public void onScanResult(String message, boolean isAlreadyCheckedIn) {
        ((View) this.itemView.getParent()).setBackgroundColor(Color.parseColor("#995cb85c"));
        new HighlightResetThread(this).start();
    }

    @Override
    public void onScanError(String message, String code, String error) {
        View errorView = this.itemView.findViewById(R.id.error);

        // Nothing is shown when error is null; message and code are never used.
        if (error != null) {
            ((TextView) errorView.findViewById(R.id.error_msg)).setText(error);
            ((ImageView) errorView.findViewById(R.id.error_icon)).setImageDrawable(ViewStyler.tintedDrawable(this.clickListener.owner.getActivity(), R.drawable.icon_acces_denied, Color.parseColor("#ffffff")));
            // The listener gets this callback and the panel so it can hide the panel again.
            errorView.findViewById(R.id.error_ok_btn).setOnClickListener(new ErrorDismissClickListener(this, errorView));
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConnectionError() {

    }
}
