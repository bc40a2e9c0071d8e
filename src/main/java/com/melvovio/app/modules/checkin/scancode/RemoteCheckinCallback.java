package com.melvovio.app.modules.checkin.scancode;

import android.view.View;

import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.AlertDialogs;

/**
 * Ends the self check-in (or check-out) started from the cell: closes the progress dialog, enables
 * the cell again with the label of the next action, or tells why the scan was refused.
 */
class RemoteCheckinCallback implements CheckinScanner.ScanDoneCallback {
    final CheckinActions.CellClickListener listener;
    final CheckinScanner scanner;
    final DataRecord userRecord;
    final View view;

    RemoteCheckinCallback(CheckinActions.CellClickListener listener, CheckinScanner scanner, DataRecord userRecord, View view) {
        this.listener = listener;
        this.scanner = scanner;
        this.userRecord = userRecord;
        this.view = view;
    }

    @Override
    public void onScanResult(String scancode, boolean alreadyDone) {
        boolean checkedIn = scanner.isCheckedIn(scancode);
        Analytics.instance.track(checkedIn ? "checkin" : "checkout", listener.sessionId == null ? "event" : "session", scancode);
        listener.cell.setText(Localization.translateDeprecated(listener.activity, checkedIn ? "checkin_label_check_out" : "checkin_label_check_in"));
    }

    @Override
    public void onScanError(String message, String code, String fullMessage) {
        AlertDialogs.show(listener.activity, false, "", message);
    }

    @Override
    public void onConnectionError() {
        AlertDialogs.show(listener.activity, false, "",
                Localization.translateDeprecated(listener.activity, "general_alert_message_please_check_your_connection"));
    }

    @Override
    public void onScanDone(String scancode, boolean failed) {
        listener.hideProgress();
        view.setEnabled(true);
    }
}
