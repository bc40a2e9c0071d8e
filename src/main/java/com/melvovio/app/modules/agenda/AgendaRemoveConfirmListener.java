/*
 * Runs when the user confirms the adapter's removal dialog. Each listed session is marked as no
 * longer in my agenda and passed to the adapter's listener, together with the clicked item. The
 * row at the stored position is then redrawn.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.views.AlertDialog2;

import java.util.List;

class AgendaRemoveConfirmListener implements AlertDialog2.IPositiveButtonClickListener {
    final AgendaAdapter2 listFragment;
    final List sessions;
    final boolean remove;
    final DataRecord item;
    final int position;

    AgendaRemoveConfirmListener(AgendaAdapter2 listFragment, List sessions, boolean b, DataRecord item, int i) {
        this.listFragment = listFragment;
        this.sessions = sessions;
        this.remove = b;
        this.item = item;
        this.position = i;
    }

    @Override
    public void onPositiveButtonClick(View v, AlertDialog2 dialog2) {
        // The "0" flag is written before the listener is called, so each record already reads as
        // cleared when the listener gets it. With an empty list the loop body never runs, so only
        // the redraw after the loop happens.
        for(DataRecord record : (List<DataRecord>)sessions){
            record.values.put("ismyagenda","0");
            if(remove){
                listFragment.listener.onAgendaItemRemoved(record, item);
            }else{
                listFragment.listener.onAgendaItemUpdate(record, item);
            }
            listFragment.notifyItemChanged(position);
            dialog2.dismiss();
        }
        listFragment.notifyItemChanged(position);
    }

}
