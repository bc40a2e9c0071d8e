/*
 * Opens PendingMeetingsFragment through Navigator from the owner fragment's activity on any click.
 * It passes an empty Intent, the label "Meetings", OpenType.Activity and false.
 */
package com.melvovio.app.modules.agenda;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;

class OpenMeetingsClickListener implements View.OnClickListener {
    final AgendaFragment2 owner;

    OpenMeetingsClickListener(AgendaFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        Navigator.open(owner.getActivity(), intent, PendingMeetingsFragment.class.getCanonicalName(), "Meetings", Navigator.OpenType.Activity, false);
    }
}
