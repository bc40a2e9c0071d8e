package com.melvovio.app.modules.settings;

import android.widget.CompoundButton;

/**
 * The push switch turns push messages on or off.
 */
class PushSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsFragment fragment;

    PushSwitchListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.setPushEnabled(buttonView, isChecked);
    }
}
