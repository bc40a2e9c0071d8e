/*
 * Collects the user's email in a single-field dialog before a favorite can be saved. On confirm,
 * the input is checked with LinkValidator. An accepted value is stored through PreferenceHelper,
 * notes are refreshed and the EmailDialogListener is told. A rejected value leaves the dialog open
 * and shows a toast. On cancel, a non-blank message key shows a follow-up alert whose negative
 * button reopens this same instance through RetryEmailListener. savedEmail is filled in onCreate
 * and read on confirm.
 */
package com.melvovio.app.modules.favorites;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.melvovio.app.modules.notes.NotesHelper;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ImageUtils.LinkValidator;
import com.melvovio.app.utils.UserUtils.PreferenceHelper;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.AlertDialog2;
import com.melvovio.app.views.AlertDialogs;

public class EmailDialog extends AlertDialog2 implements AlertDialog2.IPositiveButtonClickListener, AlertDialog2.INegativeButtonClickListener {
    /**
     * May be null, in which case confirming stores the email without telling anyone.
     */
    private EmailDialogListener listener;
    private String savedEmail;
    /**
     * Localization key for the alert shown after cancel; when it is blank or null, cancelling only
     * dismisses.
     */
    private String messageKey;

    public EmailDialog(Context context, EmailDialogListener listener, String messageKey) {
        super(context, true);
        // Android accepts window features only before the content is set, so the title bar is
        // removed here in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.listener = listener;
        this.messageKey = messageKey;
    }

    @Override
    public void onPositiveButtonClick(View v, AlertDialog2 dialog) {
        if (LinkValidator.isValid(getInputText())) {
            // The email is saved before the listener runs, so a caller that reads the stored email
            // in onEmailConfirmed sees the new value.
            PreferenceHelper.setEmail(context.getApplicationContext(), getInputText());
            this.dismiss();
            NotesHelper.refreshNotes(context);

            // savedEmail is the value read in onCreate, which may differ from the text just saved;
            // nothing is sent when no email was stored then.
            if (savedEmail != null && !savedEmail.equals("")) {
                AppDataClient.sendInBackground(savedEmail, context.getApplicationContext());
            }

            if (listener != null) {
                listener.onEmailConfirmed();
            }
        } else {
            // The dialog is not dismissed on this path, so the user can correct the input and
            // confirm again.
            Toast.makeText(context, Localization.translateDeprecated(context, "form_error_invalid_email"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNegativeClick(View v, AlertDialog2 dialog) {
        this.dismiss();
        if (!StringUtils.isBlank(messageKey)) {
            // Passed as the alert's negative listener, so that button shows this same dialog again
            // with its current fields.
            RetryEmailListener retryEmailListener = new RetryEmailListener(this);
            AlertDialogs.showAlert(context, false, "",
                    Localization.translateDeprecated(context, messageKey),
                    Localization.translateDeprecated(context, "general_alert_button_yes"),
                    Localization.translateDeprecated(context, "general_alert_button_no"),
                    null, retryEmailListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleText(Localization.translateDeprecated(getContext(), "general_dialog_title_enter_email"));
        setLabelText(Localization.translateDeprecated(getContext(), "general_label_email"));
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Prefills the field with any stored email and remembers it for the check in
        // onPositiveButtonClick.
        savedEmail = PreferenceHelper.getEmail(getContext().getApplicationContext());
        if (savedEmail != null) {
            setInputText(savedEmail);
        }
        setPositiveButtonText(Localization.translateDeprecated(getContext(), "general_alert_button_ok"));
        setNegativeButtonText(Localization.translateDeprecated(getContext(), "general_alert_button_cancel"));
        setPositiveButtonListener(this);
        setNegativeButtonListener(this);

        super.onCreate(savedInstanceState);
    }

    public interface EmailDialogListener {
        void onEmailConfirmed();
    }

}
