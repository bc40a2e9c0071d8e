/*
 * On the positive button, submits the dialog's typed text through DeviceInfo, reading it before
 * the dialog is dismissed.
 */
package com.melvovio.app.utils;

import android.view.View;

import com.melvovio.app.views.AlertDialog2;

final class PositiveDialogListener implements AlertDialog2.IPositiveButtonClickListener {
	
		@Override
		public void onPositiveButtonClick(View view, AlertDialog2 dialog) {
			DeviceInfo.submitDialogInput(view.getContext(), dialog.getInputText());
			dialog.dismiss();
		}
	
	}
