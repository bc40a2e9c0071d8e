package com.melvovio.app.modules.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melvovio.app.utils.DataRecord;

/**
 * Opens the app's privacy statement (privacyurl of the app).
 */
class PrivacyClickListener implements View.OnClickListener {
    final SettingsFragment fragment;
    final DataRecord app;

    PrivacyClickListener(SettingsFragment fragment, DataRecord app) {
        this.fragment = fragment;
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getText("privacyurl"))));
        }
    }
}
