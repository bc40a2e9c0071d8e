package com.melvovio.app.modules.checkin.scancode;

import android.view.View;

import com.melvovio.app.utils.DataRecord;

/** Ends the self check-out started from the cell, as RemoteCheckinCallback does a check-in. */
class LocalCheckinCallback extends RemoteCheckinCallback {
    LocalCheckinCallback(CheckinActions.CellClickListener listener, CheckinScanner scanner, DataRecord userRecord, View view) {
        super(listener, scanner, userRecord, view);
    }
}
