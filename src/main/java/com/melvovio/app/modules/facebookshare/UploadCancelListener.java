package com.melvovio.app.modules.facebookshare;

import android.content.DialogInterface;

class UploadCancelListener implements DialogInterface.OnCancelListener {
    final FacebookShareFragment.HttpMultipartPost post;

    UploadCancelListener(final FacebookShareFragment.HttpMultipartPost post) {
        this.post = post;
    }

    /**
     * Nothing happens here, so the held post is neither stopped nor notified.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // The upload keeps running when the dialog is cancelled.
    }

}
