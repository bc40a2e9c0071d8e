/*
 * Click handler that opens the travel details screen from the profile fragment with an empty
 * intent. The title is the localized "traveldetails_title_traveldetails" string, resolved through
 * the context supplied at construction.
 */
package com.melvovio.app.modules.profile;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.Localization;

class TravelDetailsClickListener implements View.OnClickListener {
	final ProfileFragment fragment;
	final Context context;
	
	TravelDetailsClickListener(final ProfileFragment fragment, final Context context) {
		super();
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public void onClick(final android.view.View v) {
		Navigator.navigate(fragment.getActivity(), new Intent(), Navigator.TRAVEL_DETAILS, Localization.translateDeprecated(this.context, "traveldetails_title_traveldetails"));
	}
}
