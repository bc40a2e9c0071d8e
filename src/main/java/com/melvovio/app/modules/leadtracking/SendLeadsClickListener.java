/*
 * Forwards a click on the email action button, wired up in onActivityCreated, to the fragment's
 * sendLeadsByEmail.
 */
package com.melvovio.app.modules.leadtracking;

import android.view.View;

class SendLeadsClickListener implements View.OnClickListener{
    final LeadTrackingFragment fragment;

    SendLeadsClickListener(LeadTrackingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.sendLeadsByEmail();
    }
}
