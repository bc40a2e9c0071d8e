/*
 * Shows the registration error carried in the message bundle's "registrationErrorMessage" entry,
 * in a dialog with a translated OK button whose click is handled by RegistrationErrorOkListener.
 */
package com.melvovio.app.modules.sessions;

import android.os.Handler;
import android.os.Message;

import com.melvovio.app.utils.Strings;
import com.melvovio.app.views.AlertDialog2;
import com.melvovio.app.views.AlertDialogs;

class RefreshHandlerCallback implements Handler.Callback {

    final SessionDetailFragment fragment;

    RefreshHandlerCallback(final SessionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        AlertDialog2.IPositiveButtonClickListener okClick = new RegistrationErrorOkListener(this);
        AlertDialogs.showMessageWithButton(
                fragment.getContext(),
                false,
                "",
                msg.getData().getString("registrationErrorMessage"),
                Strings.Localization.translateDeprecated(fragment.getContext(), "general_alert_button_ok"),
                okClick
        );
        // Returning false lets the Handler's own handleMessage run after this callback as well.
        return false;
    }
}
