/*
 * Click handler that opens the settings screen from the profile fragment. It marks the navigation
 * intent with a true "from_my_profile" extra and titles the screen with the localized
 * "settings_title_page" string, resolved through the context passed in at construction.
 */
package com.melvovio.app.modules.profile;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.Localization;

class SettingsClickListener implements View.OnClickListener {
	final ProfileFragment fragment;
	final Context context;
	
	SettingsClickListener(final ProfileFragment fragment, final Context context) {
		super();
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public void onClick(final android.view.View v) {
		Intent intent = new Intent();
		intent.putExtra("from_my_profile", true);
		Navigator.navigate(this.fragment.getActivity(), intent, Navigator.SETTINGS, Localization.translateDeprecated(this.context, "settings_title_page"));
	}
}
