/*
 * Advances a multi-screen form on click: the fields must pass validation before it moves to the
 * next screen, and the form is submitted only from the last screen.
 */
package com.melvovio.app.modules.formleads;

import android.view.View;

import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.AlertDialogs;

class NextOrSubmitListener implements View.OnClickListener {

    final FormFragment fragment;

    NextOrSubmitListener(FormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.validateFields()) {
            if (fragment.hasNextScreen()) {
                fragment.renderScreen(fragment.nextScreen());
            } else {
                fragment.submitForm();
            }
        } else {
            // Invalid fields keep the user on the current screen and show the translated
            // complete-the-form alert.
            AlertDialogs.show(fragment.getActivity(), false, "",
                    Localization.translateDeprecated(fragment.getActivity(), "form_alert_message_complete_form"));
        }
    }
}
