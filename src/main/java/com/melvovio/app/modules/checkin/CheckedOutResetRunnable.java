package com.melvovio.app.modules.checkin;

import android.view.View;

import com.melvovio.questsoftwareevents300001293.R;

/** Resets a registrant row to the plain check-out icon and hides its status text; posted to run later. */
class CheckedOutResetRunnable implements Runnable {
    final CheckinSearchFragment listFragment;
    final CheckinSearchFragment.RegistrantAdapter.RegistrantViewHolder holder;

    CheckedOutResetRunnable(CheckinSearchFragment listFragment, CheckinSearchFragment.RegistrantAdapter.RegistrantViewHolder holder) {
        this.listFragment = listFragment;
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.getCheckOutButton().setImageResource(R.drawable.ic_checkout);
        holder.getStatusText().setVisibility(View.GONE);
    }
}
