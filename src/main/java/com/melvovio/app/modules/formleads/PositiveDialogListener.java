package com.melvovio.app.modules.formleads;

import android.view.View;

import com.melvovio.app.utils.EventLauncher;
import com.melvovio.app.views.AlertDialog2;

/**
 * The OK button on the confirmation dialog. Like the cancel button, it launches the event only if
 * data capture was just completed, and always finishes the activity.
 */
class PositiveDialogListener implements AlertDialog2.IPositiveButtonClickListener {

	final FormFragment fragment;
	final String eventId;

	PositiveDialogListener(FormFragment fragment, String eventId) {
		this.fragment = fragment;
		this.eventId = eventId;
	}

	@Override
	public void onPositiveButtonClick(View view, AlertDialog2 dialog) {
		dialog.dismiss();
		if (fragment.dataCaptureCompleted) {
			EventLauncher.launchEvent(fragment, eventId, true);
		}
		fragment.getActivity().finish();
	}
}
