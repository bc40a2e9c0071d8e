/*
 * After dismissing the confirmation dialog, posts the fragment's pendingUrl to the wall. This
 * happens only when ModuleNames.hasSocialShare returns true for id "39" and the current event id;
 * otherwise the dismiss is the only effect.
 */
package com.melvovio.app.modules.facebookshare;

import android.view.View;

import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ModuleNames;
import com.melvovio.app.views.AlertDialog2;

class ShareConfirmListener implements AlertDialog2.IPositiveButtonClickListener {
    final FacebookShareFragment.HttpMultipartPost post;

    ShareConfirmListener(final FacebookShareFragment.HttpMultipartPost post) {
        this.post = post;
    }

    @Override
    public void onPositiveButtonClick(View arg0, AlertDialog2 arg1) {
        arg1.dismiss();
        if(ModuleNames.hasSocialShare("39", EventManager.getInstance().getCurrentEventId())) {
            post.fragment.postOnWall(post.fragment.pendingUrl);
        }
    }
}
