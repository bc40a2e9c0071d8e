/*
 * Finishes the hosting activity when the full-screen image's close control is clicked, and does
 * nothing once the fragment is detached.
 */
package com.melvovio.app.modules.activityFeed1;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final FullScreenImageFragment owner;

    CloseClickListener(FullScreenImageFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        if (owner.getActivity() != null) {
            owner.getActivity().finish();
        }
    }
}
