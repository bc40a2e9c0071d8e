/*
 * On the negative button, dismisses the dialog and then stores an empty string as the dialog input
 * for the context given at construction.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.view.View;

import com.melvovio.app.views.AlertDialog2;

final class ClearNegativeDialogListener implements AlertDialog2.INegativeButtonClickListener {
	
		final Context context;
		ClearNegativeDialogListener(Context context) { this.context = context; }
		
		@Override
		public void onNegativeClick(View view, AlertDialog2 dialog) {
			dialog.dismiss();
			DeviceInfo.saveDialogInput(context, "");
		}
	
	}
