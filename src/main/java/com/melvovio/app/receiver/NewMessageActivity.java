/*
 * Shows a dialog for a newly arrived message. The message id comes from the intent extra "id", and
 * its "description" is read from the messages table. The OK button goes to OpenMessageListener,
 * which opens the message detail, and cancel goes to CancelMessageListener.
 */
package com.melvovio.app.receiver;

import android.os.Bundle;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.AlertDialogs;

public class NewMessageActivity extends TCActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        String id = getIntent().getStringExtra("id");
        // The record is used without a check here; NewMessageReceiver starts this activity only
        // after confirming the record has an "id" value.
        DataRecord message = DatabaseHelper.findRecord("messages", "id", id);

        OpenMessageListener openMessageListener = new OpenMessageListener(this, message);
        CancelMessageListener dismissMessageListeners = new CancelMessageListener(this);

        AlertDialogs.show(NewMessageActivity.this, false,
                Localization.translateDeprecated(NewMessageActivity.this, "inbox_title_new_chat"),
                message.getText("description"),
                Localization.translateDeprecated(NewMessageActivity.this, "general_alert_button_ok"),
                Localization.translateDeprecated(NewMessageActivity.this, "general_alert_button_cancel"),
                openMessageListener,
                dismissMessageListeners);
	}
}
