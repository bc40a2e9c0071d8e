/*
 * Passes the record's "value" text and the fragment's activity to ShareUtils.sendMail, then logs a
 * "mail" event. Unlike the map listeners, it does not set the skip-next-logout flag first.
 */
package com.melvovio.app.utils;

import android.view.View;

import androidx.fragment.app.Fragment;

final class SendMailClickListener implements View.OnClickListener {
	final Fragment fragment;
	final DataRecord data;
	final String category;
	final String itemId;

	SendMailClickListener(Fragment fragment, DataRecord data, String category,
			String id) {
		this.fragment = fragment;
		this.data = data;
		this.category = category;
		this.itemId = id;
	}

	@Override
	public void onClick(View v) {
		ShareUtils.sendMail(fragment.getActivity(),
				data.getText("value"));
		Analytics.INSTANCE.logEvent("mail", category, itemId, data.getText("value"));
	}
}
