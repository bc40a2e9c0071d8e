/*
 * On confirming a removal dialog in the agenda fragment, each listed session is marked as out of
 * my agenda. It is then passed to the fragment's remove or update handler, and its row is redrawn
 * in the given holder.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.views.AlertDialog2;

import java.util.List;

class RemoveAgendaConfirmListener implements AlertDialog2.IPositiveButtonClickListener {
    final AgendaFragment2 agenda;
    final List sessions;
    final boolean remove;
    final AgendaFragment2.AgendaViewHolder holder;

    RemoveAgendaConfirmListener(AgendaFragment2 agenda, List sessions, boolean b, AgendaFragment2.AgendaViewHolder holder) {
        this.agenda = agenda;
        this.sessions = sessions;
        this.remove = b;
        this.holder = holder;
    }

    @Override
    public void onPositiveButtonClick(View v, AlertDialog2 dialog2) {
        for(DataRecord record : (List<DataRecord>)sessions){
            record.values.put("ismyagenda","0");
            if(remove){
                // Null is passed as the second record here, where the adapter-based listener
                // passes the clicked item.
                agenda.onAgendaItemRemoved(record, null);
            }else{
                agenda.onAgendaItemUpdate(record, null);
            }
            // Every record is drawn into the same holder, so with several sessions the row ends up
            // showing the last one drawn.
            agenda.showRowForHolder(holder, record);
            dialog2.dismiss();
        }
    }
}
