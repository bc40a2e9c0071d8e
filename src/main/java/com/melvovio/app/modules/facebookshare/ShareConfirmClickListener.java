/*
 * On positive confirmation, dismisses the dialog and stores a new ShareTask in the fragment's
 * shareTask field. It runs that task with the single URL and records an analytics event carrying
 * the same URL.
 */
package com.melvovio.app.modules.facebookshare;

import android.view.View;

import com.melvovio.app.utils.Analytics;
import com.melvovio.app.views.AlertDialog2;

class ShareConfirmClickListener implements AlertDialog2.IPositiveButtonClickListener {
    final FacebookShareFragment owner;
    final String url;

    ShareConfirmClickListener(final FacebookShareFragment owner, final String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onPositiveButtonClick(View arg0, AlertDialog2 arg1) {
        arg1.dismiss();

        // ShareTask is an inner class bound to owner, so it must be created with owner.new.
        owner.shareTask = owner.new ShareTask(owner.getContext());
        owner.shareTask.execute(new String[] { url });
        Analytics.instance.trackEvent("facebookshare", "image", url);
    }
}
