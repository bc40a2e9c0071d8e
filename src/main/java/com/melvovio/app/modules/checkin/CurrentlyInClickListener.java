/*
 * Opens the "currently in" list. On click it reads the fragment's parenttype and parentid
 * arguments, builds an intent for CheckinListFragment2 with mode 1, and navigates there under the
 * localized title.
 */
package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Strings.Localization;

class CurrentlyInClickListener implements View.OnClickListener {
	final BaseFragment fragment;

	CurrentlyInClickListener(final BaseFragment tabsFragment) {
		super();
		this.fragment = tabsFragment;
	}

	@Override
	public void onClick(final View v) {
		final String title = Localization.translateDeprecated(fragment.getHostContext(), "checkin_label_currently_in");
		final String parentType = fragment.getArguments().getString("parenttype");
		final String parentId = fragment.getArguments().getString("parentid");
		// 1 is the list mode passed to CheckinListFragment2.newIntent for this counter.
		final Intent intent = CheckinListFragment2.newIntent(1, parentType, parentId);
		Navigator.open(fragment.getActivity(), intent, CheckinListFragment2.class, title);
	}
}
