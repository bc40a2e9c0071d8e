package com.melvovio.app.modules.checkin;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.modules.checkin.scancode.CheckinScanner;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.questsoftwareevents300001293.R;

/** Gives feedback on a check-out from a list row: red background on success, error panel on failure. */
class CheckoutFeedbackCallback implements CheckinScanner.ScanDoneCallback {
    final CheckinListFragment.CheckoutClickListener clickListener;
    final View itemView;

    CheckoutFeedbackCallback(CheckinListFragment.CheckoutClickListener clickListener, View itemView) {
        this.clickListener = clickListener;
        this.itemView = itemView;
    }

    @Override
    public void onScanResult(String message, boolean alreadyCheckedOut) {
        ((View) itemView.getParent()).setBackgroundColor(Color.parseColor("#99EC1C19"));
        new HighlightResetThread(itemView, clickListener.owner.getActivity()).start();
    }

    @Override
    public void onScanError(String message, String code, String error) {
        View errorView = itemView.findViewById(R.id.error);
        if (error != null) {
            ((TextView) errorView.findViewById(R.id.error_msg)).setText(error);
            ((ImageView) errorView.findViewById(R.id.error_icon)).setImageDrawable(ViewStyler.tintedDrawable(clickListener.owner.getActivity(), R.drawable.icon_acces_denied, Color.parseColor("#ffffff")));
            errorView.findViewById(R.id.error_ok_btn).setOnClickListener(new ErrorDismissClickListener(this, errorView));
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
