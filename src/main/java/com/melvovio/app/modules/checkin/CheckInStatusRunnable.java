/*
 * Runnable that resets one registrant row to its unchecked look: it puts the check-in icon back on
 * the row's button and hides the status text, so it has to run on the UI thread.
 */
package com.melvovio.app.modules.checkin;

import android.view.View;

import com.melvovio.questsoftwareevents300001293.R;

class CheckInStatusRunnable implements Runnable {
    final CheckinSearchFragment listFragment;
    final CheckinSearchFragment.RegistrantAdapter.RegistrantViewHolder holder;

    CheckInStatusRunnable(CheckinSearchFragment listFragment, CheckinSearchFragment.RegistrantAdapter.RegistrantViewHolder holder) {
        this.listFragment = listFragment;
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.getCheckInButton().setImageResource(R.drawable.ic_checkin);
        holder.getStatusText().setVisibility(View.GONE);
    }
}
