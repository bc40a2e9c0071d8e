/*
 * Opens the record's "value" text as a geo search query in whatever activity handles map view
 * intents. After starting that activity it logs an "address" event with the category, item id and
 * value.
 */
package com.melvovio.app.utils;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

final class OpenMapClickListener implements View.OnClickListener {
	final Fragment fragment;
	final DataRecord data;
	final String category;
	final String itemId;

	OpenMapClickListener(Fragment fragment, DataRecord data, String category,
			String id) {
		this.fragment = fragment;
		this.data = data;
		this.category = category;
		this.itemId = id;
	}

	@Override
	public void onClick(View v) {
		// Set before handing control to an outside map activity.
		PrefsHelper.FingerprintLogin.setSkipNextLogout(fragment.getContext(), true);
		// The value is put into the query as-is, without URI encoding.
		String uri = "geo:0,0?q=" + data.getText("value");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		fragment.getActivity().startActivity(intent);
		Analytics.INSTANCE.logEvent("address", category, itemId, data.getText("value"));
	}
}
