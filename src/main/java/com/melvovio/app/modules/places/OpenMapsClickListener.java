/*
 * Handles the confirm button of a dialog belonging to a ViewMapClickListener. It closes the
 * dialog, sets the skip-next-logout flag through PrefsHelper, and opens a chooser for a navigation
 * intent aimed at the place's address.
 */
package com.melvovio.app.modules.places;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.PrefsHelper;
import com.melvovio.app.utils.Strings;
import com.melvovio.app.views.AlertDialog2;

class OpenMapsClickListener implements AlertDialog2.IPositiveButtonClickListener {
    final ViewMapClickListener viewMapListener;

    OpenMapsClickListener(ViewMapClickListener viewMapClickListener) {
        this.viewMapListener = viewMapClickListener;
    }

    @Override // com.melvovio.app.views.AlertDialog2.IPositiveButtonClickListener
    public void onPositiveButtonClick(View v, AlertDialog2 dialog) {
        dialog.dismiss();
        // The flag is stored before startActivity, so it is already set when the external activity
        // comes to the front.
        PrefsHelper.FingerprintLogin.setSkipNextLogout(this.viewMapListener.fragment.getContext(), true);
        // The place's addr text becomes the query of a google.navigation URI.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("google.navigation:q=" + this.viewMapListener.fragment.place.getText("addr")));
        Fragment fragment = this.viewMapListener.fragment;
        fragment.startActivity(Intent.createChooser(intent, Strings.Localization.translateDeprecated(fragment.getActivity(), "place_alert_message_open_with_maps")));
    }
}
