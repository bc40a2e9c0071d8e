/*
 * Handles the positive button of the new-message dialog. It dismisses the dialog and opens
 * BaseActivity hosting the detail screen class for the message's id, with a translated title. It
 * then finishes the dialog's activity, so the user goes straight to the detail screen.
 */
package com.melvovio.app.receiver;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.BaseActivity;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.AlertDialog2;

class OpenMessageListener implements AlertDialog2.IPositiveButtonClickListener {
    final NewMessageActivity activity;
    final DataRecord message;

    OpenMessageListener(NewMessageActivity activity, DataRecord message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onPositiveButtonClick(View view, AlertDialog2 dialog) {
        dialog.dismiss();

        Intent intent = new Intent(activity, BaseActivity.class);
        intent.putExtra("clazz", Navigator.detailActivityClass);
        intent.putExtra("id", message.getText("id"));
        intent.putExtra("title", Localization.translateDeprecated(activity, "inbox_title_detail"));
        activity.startActivityForResult(intent, 0);

        // Finishing after the start request leaves only the detail screen in view.
        activity.finish();
    }
}
