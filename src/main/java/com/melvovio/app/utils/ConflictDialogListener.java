/*
 * Confirm action for the dialog ScheduleToggleClickListener shows when a tapped session clashes
 * with one already scheduled: it closes the dialog, removes the clashing session, registers the
 * tapped item and refreshes the button label.
 */
package com.melvovio.app.utils;

import android.view.View;

import java.util.List;

import com.melvovio.app.views.AlertDialog2;

class ConflictDialogListener implements AlertDialog2.IPositiveButtonClickListener {

	final ScheduleToggleClickListener parent;
	final List conflictingSessions;
    final String type;

    ConflictDialogListener(ScheduleToggleClickListener listener, List conflictingSessions, String type) {
		parent = listener;
		this.conflictingSessions = conflictingSessions;
        this.type = type;
    }

	@Override
	public void onPositiveButtonClick(View v, AlertDialog2 alertDialog) {
		alertDialog.dismiss();

		// Only the first row is removed; the query sorts by mandatory descending, and this dialog
		// is offered only when that first row has mandatory "0".
		parent.item.removeItem(((DataRecord) conflictingSessions.get(0)).getText("id"), type);
		parent.item.registerItem(type);
		parent.item.updateButtonText();
	}
}
