/*
 * On the negative button, closes the dialog and sets the first slot of a boolean array to false.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

import com.melvovio.app.views.AlertDialog2;

class ClearCheckedNegativeListener implements AlertDialog2.INegativeButtonClickListener {
    final AgendaAdapter2 listFragment;
    /**
     * The caller that created the listener holds the same array, so it sees the reset once the
     * dialog closes. Only index 0 is ever written.
     */
    final boolean[] checked;

    ClearCheckedNegativeListener(AgendaAdapter2 listFragment, boolean[] checked) {
        this.listFragment = listFragment;
        this.checked = checked;
    }

    @Override
    public void onNegativeClick(View v, AlertDialog2 dialog2) {
        if(dialog2 != null){
            dialog2.dismiss();
            checked[0] = false;
        }
    }


}
