/*
 * Opens an email composer from the event detail screen's activity, addressed to the value stored
 * under "email" in the screen's params.
 */
package com.melvovio.app.modules.eventdetail;

import android.view.View;

import com.melvovio.app.utils.ShareUtils;

class EmailClickListener implements View.OnClickListener {
    final EventDetailScreen screen;

    EmailClickListener(EventDetailScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        ShareUtils.sendEmail(screen.getActivity(), screen.params.getText("email"));
    }
}
