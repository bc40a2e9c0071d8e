/*
 * Click handler that puts the dialog's typed text under "message" in a Bundle, passes it to the
 * dialog's listener, then dismisses the dialog.
 */
package com.melvovio.app.utils;

import android.os.Bundle;
import android.view.View;

class SendMessageClickListener implements View.OnClickListener {
    final FacebookShare.FBPostDialog dialog;

    SendMessageClickListener(FacebookShare.FBPostDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Bundle b = new Bundle();
        b.putString("message", dialog.messageInput.getText().toString());
        dialog.listener.onComplete(b);
        // The text is read and delivered before the dialog is dismissed.
        dialog.dismiss();
    }
}
