/*
 * Positive-button handler for the logout confirmation dialog: it dismisses the dialog, sets the
 * fragment's allContentSynced flag to true, and then calls logout, so logout runs with the flag
 * already set.
 */
package com.melvovio.app.modules.profile;

import com.melvovio.app.views.AlertDialog2;

class LogoutConfirmListener implements AlertDialog2.IPositiveButtonClickListener {
	final ProfileFragment fragment;
	
	LogoutConfirmListener(final ProfileFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onPositiveButtonClick(final android.view.View v, final AlertDialog2 dialog) {
		dialog.dismiss();
		this.fragment.allContentSynced = true;
		this.fragment.logout();
	}
}
