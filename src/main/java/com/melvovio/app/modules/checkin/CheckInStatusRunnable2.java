/*
 * Runnable that returns a registrant row to its not-checked-in state by restoring the check-in
 * icon on its button and hiding the status text; it touches views, so it runs on the UI thread.
 */
package com.melvovio.app.modules.checkin;

import android.view.View;

import com.melvovio.questsoftwareevents300001293.R;

class CheckInStatusRunnable2 implements Runnable {
    final CheckinSearchFragment listFragment;
    final CheckinSearchFragment.RegistrantAdapter.RegistrantViewHolder holder;

    CheckInStatusRunnable2(CheckinSearchFragment listFragment, CheckinSearchFragment.RegistrantAdapter.RegistrantViewHolder holder) {
        this.listFragment = listFragment;
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.getCheckInButton().setImageResource(R.drawable.ic_checkin);
        holder.getStatusText().setVisibility(View.GONE);
    }
}
