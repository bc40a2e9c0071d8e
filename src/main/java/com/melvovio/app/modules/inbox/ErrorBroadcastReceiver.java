/*
 * Reacts to an inbox error broadcast by hiding the fragment's loading bar and showing an alert.
 * The alert uses the broadcast's error text, or a generic translated message when the intent has
 * no error extra.
 */
package com.melvovio.app.modules.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.AlertDialogs;

class ErrorBroadcastReceiver extends BroadcastReceiver {
    final InboxFragment fragment;

    ErrorBroadcastReceiver(InboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The loading bar may not exist, so it is checked before being hidden.
        if (fragment.getLoadingBar() != null)
            fragment.getLoadingBar().setVisibility(View.GONE);

        if (intent.hasExtra("error")) {
            AlertDialogs.showMessage(fragment.getActivity(), false, "", intent.getStringExtra("error"));

        } else {
            AlertDialogs.showMessage(fragment.getActivity(), false, "", Localization.translateDeprecated(fragment.getActivity(), "general_alert_message_something_wrong"));

        }
    }
}
