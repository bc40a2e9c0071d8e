package com.melvovio.app.modules.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melvovio.app.utils.DataRecord;

/**
 * Opens the app's privacy statement (privacyurl of the app) from the profile.
 */
class PrivacyClickListener implements View.OnClickListener {
	final ProfileFragment fragment;
	final DataRecord app;
	final Context context;

	PrivacyClickListener(final ProfileFragment fragment, final DataRecord app, final Context context) {
		this.fragment = fragment;
		this.app = app;
		this.context = context;
	}

	@Override
	public void onClick(final View v) {
		this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.app.getText("privacyurl"))));
	}
}
