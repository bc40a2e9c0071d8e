package com.melvovio.app.modules.settings;

import com.melvovio.app.modules.profile.ProfileManager;

/**
 * After a profile request the settings show the current state again.
 */
class ProfileListener implements ProfileManager.ProfileRequests.ProfileRequestListener {
    final SettingsFragment fragment;

    ProfileListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRequestFinished(boolean success) {
        if (fragment.isAdded() && fragment.contentView != null) {
            fragment.populateInfo();
        }
    }
}
