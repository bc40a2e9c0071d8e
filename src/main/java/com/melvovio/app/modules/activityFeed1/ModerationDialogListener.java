/*
 * Positive-button handler for the moderation notice after posting: it dismisses the dialog, then
 * finishes the add-post activity if the fragment is still attached.
 */
package com.melvovio.app.modules.activityFeed1;

import android.view.View;

import com.melvovio.app.views.AlertDialog2;

class ModerationDialogListener implements AlertDialog2.IPositiveButtonClickListener {
    final PostResponseCallback owner;

    ModerationDialogListener(PostResponseCallback dialog) {
        this.owner = dialog;
    }

    @Override
    public void onPositiveButtonClick(View v, AlertDialog2 d) {
        d.dismiss();
        if (owner.owner.getActivity() != null) {
            owner.owner.getActivity().finish();
        }
    }
}
