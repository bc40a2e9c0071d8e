/*
 * Resets the session screen's star and register controls, then removes each confirmed item. For
 * items from the user's agenda, it also marks each record as removed and rebinds the row.
 */
package com.melvovio.app.modules.sessions;

import android.graphics.Color;
import android.view.View;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Strings;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.views.AlertDialog2;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.List;

/**
 * Runs after the user confirms removing agenda items; removeLocally picks the local removal or the
 * server update for every item. A local removal of the screen's session (no row holder) hands on
 * the refresh flag at once, the server's answer does it for the other.
 */
class RemoveAgendaConfirmListener implements AlertDialog2.IPositiveButtonClickListener {

    final SessionDetailFragment fragment;
    final boolean isMyAgenda;
    /**
     * Raw list; the loop casts every element to DataRecord, so an element of any other type throws
     * ClassCastException.
     */
    final List items;
    final boolean removeLocally;
    final SessionDetailFragment.AgendaViewHolder holder;

    RemoveAgendaConfirmListener(
            final SessionDetailFragment fragment,
            final boolean isMyAgenda,
            final List items,
            final boolean removeLocally,
            final SessionDetailFragment.AgendaViewHolder holder
    ) {
        this.fragment = fragment;
        this.isMyAgenda = isMyAgenda;
        this.items = items;
        this.removeLocally = removeLocally;
        this.holder = holder;
    }

    @Override
    public void onPositiveButtonClick(View view, AlertDialog2 alertDialog) {
        // The register button comes back only on a screen opened from the agenda that requires
        // registration, and only when isMyAgenda is false.
        if (fragment.isFromAgenda) {
            if (fragment.isRegistrationRequired) {
                if (!isMyAgenda) {
                    fragment.showRegisterButton(fragment.registerButton, fragment.unregisterButton, fragment.tagContainer);
                }
            }
        }
        if (!isMyAgenda) {
            // The star is emptied only when isMyAgenda is false, but its content description is
            // reset to the add label in both cases.
            fragment.agendaStar.setImageDrawable(ViewStyler.getTintedDrawable(fragment.getActivity(), R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
        }
        fragment.agendaStar.setContentDescription(Strings.Localization.translate("general_label_add_agenda"));
        for (final Object item : items) {
            DataRecord agenda = (DataRecord) item;
            if (removeLocally) {
                fragment.removeAgendaLocally(agenda, null);
            } else {
                fragment.requestSessionUpdate(agenda, null);
            }
            // With isMyAgenda set, each record's "ismyagenda" becomes "0" after its removal call,
            // and the single holder is rebound once per item, so with several items it ends up
            // showing the last one.
            if (isMyAgenda) {
                agenda.values.put("ismyagenda", "0");
                fragment.bindAgendaHolder(holder, agenda);
            }
        }
        alertDialog.dismiss();
        // On the server path, or when a row holder was given, no refresh flag is set here.
        if (removeLocally && holder == null) {
            fragment.setRefreshResult(true);
        }
    }
}
