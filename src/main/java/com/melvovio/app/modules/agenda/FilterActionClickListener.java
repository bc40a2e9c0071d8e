/*
 * Forwards every click to the owner's callback as onFilterClicked, so that callback must be set
 * before a click arrives.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

class FilterActionClickListener implements View.OnClickListener {
    final AgendaFragment2 owner;

    FilterActionClickListener(AgendaFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.callback.onFilterClicked();
    }
}
