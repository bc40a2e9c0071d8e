/*
 * Reacts to the offline check-in switch. Turning it on while online starts the background download
 * of registrants and check-ins. Turning it on while offline shows a toast and flips the switch
 * back. Turning it off hides the offline header details, saves the setting for the current event,
 * refreshes the fragment and syncs offline check-ins when a connection exists.
 */
package com.melvovio.app.modules.checkin;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.PrefsHelper;
import com.melvovio.app.utils.Strings;
import com.melvovio.questsoftwareevents300001293.R;

class OfflineToggleListener implements CompoundButton.OnCheckedChangeListener {

    final CheckinFragmentFactory fragment;

    OfflineToggleListener(CheckinFragmentFactory fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (DeviceUtils.isOnline(this.fragment.getContext())) {
                // Nothing is stored here; the fragment is passed as both task arguments and deals
                // with the download.
                BackgroundTaskUtil.runTask(this.fragment, this.fragment, "download_registrants_and_checkins", null);
                return;
            }

            Toast.makeText(buttonView.getContext(), Strings.Localization.translateDeprecated(buttonView.getContext(), "general_alert_message_please_check_your_connection"), Toast.LENGTH_SHORT).show();
            // setChecked(false) changes the state, so this listener fires again with isChecked
            // false and runs the switch-off branch below; since the device is offline, no sync
            // starts.
            buttonView.setChecked(false);
            return;
        }

        this.fragment.offlineHeader.findViewById(R.id.offline_subtitle).setVisibility(View.GONE);
        this.fragment.offlineHeader.findViewById(R.id.offline_refresh_icon).setVisibility(View.GONE);
        // isChecked is always false at this point, so this branch only ever stores the offline
        // setting as off.
        PrefsHelper.OfflineCheckIn.setOfflineUsage(this.fragment.getContext(), EventManager.getInstance().getEventId(), isChecked);

        this.fragment.refreshOfflineState();

        if (DeviceUtils.isOnline(this.fragment.getContext())) {
            // The application context is passed, not the fragment's own context, so the sync does
            // not depend on this fragment staying attached.
            this.fragment.syncOfflineCheckins(this.fragment.getContext().getApplicationContext());
        }
    }
}
