/*
 * Click handler that opens the event's "twitterurl" text through ShareUtils, with the detail
 * screen as host and an empty second argument.
 */
package com.melvovio.app.modules.eventdetail;

import android.view.View;

import com.melvovio.app.utils.ShareUtils;

class TwitterClickListener implements View.OnClickListener {
	final EventDetailScreen fragment;

	TwitterClickListener(EventDetailScreen fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		ShareUtils.openUrl(fragment, fragment.event.getText("twitterurl"), "");
	}
}
