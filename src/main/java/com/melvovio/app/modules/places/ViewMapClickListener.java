package com.melvovio.app.modules.places;

import android.view.View;

import com.melvovio.app.utils.Strings;
import com.melvovio.app.views.AlertDialogs;

/**
 * The place's map button: asks whether to open the place's address in a maps app; yes does it
 * (OpenMapsClickListener).
 */
class ViewMapClickListener implements View.OnClickListener {
    final PlaceDetailFragment fragment;

    ViewMapClickListener(PlaceDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AlertDialogs.show(fragment.getActivity(), true, fragment.place.getTextOrDefault("title", ""),
                Strings.Localization.translateDeprecated(fragment.getActivity(), "place_alert_message_open_with_maps"),
                Strings.Localization.translateDeprecated(fragment.getActivity(), "general_alert_button_yes"),
                Strings.Localization.translateDeprecated(fragment.getActivity(), "general_alert_button_no"),
                new OpenMapsClickListener(this), null);
    }
}
