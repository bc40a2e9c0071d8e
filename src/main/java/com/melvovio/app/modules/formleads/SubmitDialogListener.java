/*
 * Negative-button handler for the submission confirmation dialog: it dismisses the dialog,
 * launches the event whose id FormFragment passed in as submissionId when the fragment marked data
 * capture complete, then finishes the activity.
 */
package com.melvovio.app.modules.formleads;

import android.view.View;

import com.melvovio.app.utils.EventLauncher;
import com.melvovio.app.views.AlertDialog2;

class SubmitDialogListener implements AlertDialog2.INegativeButtonClickListener {
	
	final FormFragment fragment;
	final String submissionId;
	
	SubmitDialogListener(FormFragment fragment, String submissionId) {
		this.fragment = fragment;
		this.submissionId = submissionId;
	}
	
	@Override
	public void onNegativeClick(View view, AlertDialog2 dialog) {
		dialog.dismiss();
		if (fragment.dataCaptureCompleted) {
			EventLauncher.launchEvent(fragment, submissionId, true);
		}
		fragment.getActivity().finish();
	}
}
