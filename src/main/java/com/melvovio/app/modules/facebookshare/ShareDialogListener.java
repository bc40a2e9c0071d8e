/*
 * When the share dialog completes, stores its "message" value in the fragment's shareMessage and
 * then starts a new HttpMultipartPost, so the message is set before the upload task begins.
 */
package com.melvovio.app.modules.facebookshare;

import android.os.Bundle;

import com.melvovio.app.utils.dialog.DialogHelper;

class ShareDialogListener implements DialogHelper.DialogListener {
    final FacebookShareFragment owner;

    ShareDialogListener(final FacebookShareFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Bundle values) {
        owner.shareMessage = values.getString("message");
        owner.new HttpMultipartPost().execute();
    }
}
