/*
 * Click handler that opens the detail screen from the profile fragment, passing an empty intent
 * and using the fragment's "title" argument as the screen title.
 */
package com.melvovio.app.modules.profile;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;

class DetailClickListener implements View.OnClickListener {
	final ProfileFragment fragment;
	
	DetailClickListener(final ProfileFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(final android.view.View v) {
		Intent intent = new Intent();
		Navigator.navigate(this.fragment.getActivity(), intent, Navigator.DETAIL, this.fragment.getArguments().getString("title"));
	}
}
