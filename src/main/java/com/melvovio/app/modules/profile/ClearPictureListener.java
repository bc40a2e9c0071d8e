package com.melvovio.app.modules.profile;

import android.view.View;

/**
 * The logout cell of the profile: logs the user out (asking first while content is unsynced).
 */
class ClearPictureListener implements View.OnClickListener {
	final ProfileFragment fragment;

	ClearPictureListener(final ProfileFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		this.fragment.logout();
	}
}
