/*
 * Click handler that opens the interests screen with an empty intent. Its title is the localized
 * "interests_title_interests" string, looked up through the context given at construction rather
 * than through the fragment.
 */
package com.melvovio.app.modules.profile;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.Localization;

class InterestsClickListener implements View.OnClickListener {
	final ProfileFragment fragment;
	final Context context;
	
	InterestsClickListener(final ProfileFragment fragment, final Context context) {
		super();
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public void onClick(final android.view.View v) {
		Navigator.navigate(this.fragment.getActivity(), new Intent(), Navigator.INTERESTS, Localization.translateDeprecated(this.context, "interests_title_interests"));
	}
}
