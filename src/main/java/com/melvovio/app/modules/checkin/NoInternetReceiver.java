/*
 * Reacts to a broadcast by showing a red no-internet message on the tabs fragment's activity. It
 * also shows an alert asking the user to check the connection, unless offline check-in is enabled
 * for the current event.
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.PrefsHelper;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.Strings.Localization;
import com.melvovio.app.views.AlertDialogs;

class NoInternetReceiver extends BroadcastReceiver {
	final CheckinTabsFragment fragment;

	NoInternetReceiver(final CheckinTabsFragment tabsFragment) {
		super();
		this.fragment = tabsFragment;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		ViewStyler.showMessage(fragment.getActivity(), Localization.translateDeprecated(context, "checkin_label_no_internet"), Color.parseColor("#F44336"));

		// The event id comes from the EventManager singleton, not the fragment's arguments. When
		// isOfflineUsage returns true, only the coloured message is shown.
		String eventId = EventManager.getInstance().getEventId();
		if (!PrefsHelper.OfflineCheckIn.isOfflineUsage(context, eventId))
			AlertDialogs.show(fragment.getActivity(), false, "",
					Localization.translateDeprecated(fragment.getActivity(), "general_alert_message_please_check_your_connection"));
	}
}
