/*
 * Sets the skip-next-logout flag, starts a map view intent for the record's address and then logs
 * an "address" analytics event. The address is encoded before it goes into the geo URI.
 */
package com.melvovio.app.utils;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Click listener that opens the record's "value" in a map app, using it as the search
 * query.
 */
final class OpenMapDirectionsClickListener implements View.OnClickListener {
	final Fragment fragment;
	final DataRecord data;
	final String category;
	final String itemId;

	OpenMapDirectionsClickListener(Fragment fragment, DataRecord data, String category,
			String id) {
		this.fragment = fragment;
		this.data = data;
		this.category = category;
		this.itemId = id;
	}

	@Override
	public void onClick(View v) {
		PrefsHelper.FingerprintLogin.setSkipNextLogout(fragment.getContext(), true);
		// Uri.encode escapes spaces, commas and other reserved characters, so a value like "Main
		// St 1, Town" arrives as one q parameter.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0"
                + "?q=" + Uri.encode(data.getText("value"))));
		fragment.getActivity().startActivity(intent);
		// The analytics call gets the raw, unencoded value.
		Analytics.INSTANCE.logEvent("address", category, itemId, data.getText("value"));
	}
}
