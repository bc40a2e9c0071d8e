/*
 * Runs when the dialog's positive button is pressed. Each record in the list is marked as not in
 * my agenda, then either removed or updated in the fragment against the chosen item, depending on
 * applyToMyAgenda, and the holder's row is redrawn.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.views.AlertDialog2;

import java.util.List;

class MeetingSelectionListener implements AlertDialog2.IPositiveButtonClickListener {
    final AgendaFragment2 fragment;
    /**
     * Raw List that is cast to List<DataRecord> in the loop, so any element that is not a
     * DataRecord throws ClassCastException there.
     */
    final List list;
    final boolean applyToMyAgenda;
    final DataRecord item;
    final AgendaFragment2.AgendaViewHolder holder;

    MeetingSelectionListener(AgendaFragment2 fragment, List list, boolean applyToMyAgenda, DataRecord item, AgendaFragment2.AgendaViewHolder holder){
        this.fragment = fragment;
        this.list = list;
        this.applyToMyAgenda = applyToMyAgenda;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onPositiveButtonClick(View v, AlertDialog2 dialog) {
        for (DataRecord r : (List<DataRecord>)list) {
            r.values.put("ismyagenda", "0");
            if (applyToMyAgenda) {
                fragment.onAgendaItemRemoved(r, item);
            } else {
                fragment.onAgendaItemUpdate(r, item);
            }

            fragment.showRowForHolder(holder, r);
            // dismiss() sits inside the loop, so it runs once per record and does not run at all
            // when the list is empty.
            dialog.dismiss();
        }

        // The holder is redrawn last with the chosen item, so the row ends up showing it and not
        // the last record from the loop.
        fragment.showRowForHolder(holder,item);
    }
}
