/*
 * On the negative button, dismisses the dialog and then cancels the pending dialog input through
 * DeviceInfo, using the dialog's own context.
 */
package com.melvovio.app.utils;

import android.view.View;

import com.melvovio.app.views.AlertDialog2;

final class NegativeDialogListener implements AlertDialog2.INegativeButtonClickListener {
	
		@Override
		public void onNegativeClick(View view, AlertDialog2 dialog) {
			dialog.dismiss();
			DeviceInfo.cancelDialogInput(dialog.getContext());
		}
	
	}
