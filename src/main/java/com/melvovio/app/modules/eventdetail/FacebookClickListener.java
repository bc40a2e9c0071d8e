/*
 * Click handler that opens the event's "facebookurl" text through ShareUtils, with the detail
 * screen as host and an empty second argument.
 */
package com.melvovio.app.modules.eventdetail;

import android.view.View;

import com.melvovio.app.utils.ShareUtils;

class FacebookClickListener implements View.OnClickListener {
	final EventDetailScreen fragment;

	FacebookClickListener(EventDetailScreen fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		ShareUtils.openUrl(fragment, fragment.event.getText("facebookurl"), "");
	}
}
