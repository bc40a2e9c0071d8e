/*
 * Click handler that opens the status screen from the profile fragment with an empty intent. The
 * title is the localized "status_title_status" string, looked up through the context passed in at
 * construction.
 */
package com.melvovio.app.modules.profile;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.Localization;

class StatusClickListener implements View.OnClickListener {
	final ProfileFragment fragment;
	final Context context;
	
	StatusClickListener(final ProfileFragment fragment, final Context context) {
		super();
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public void onClick(final android.view.View v) {
		Navigator.navigate(this.fragment.getActivity(), new Intent(), Navigator.STATUS, Localization.translateDeprecated(this.context, "status_title_status"));
	}
}
