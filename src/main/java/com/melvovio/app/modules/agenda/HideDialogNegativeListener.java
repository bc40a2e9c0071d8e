/*
 * On the negative button, closes the dialog and hides the agenda fragment's progress bar; nothing
 * happens when no dialog is passed.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

import com.melvovio.app.views.AlertDialog2;

class HideDialogNegativeListener implements AlertDialog2.INegativeButtonClickListener {
    final AgendaFragment2 agenda;

    HideDialogNegativeListener(AgendaFragment2 agenda) {
        this.agenda = agenda;
    }

    @Override
    public void onNegativeClick(View view, AlertDialog2 dialog) {
        if(dialog != null){
            dialog.dismiss();
            agenda.progressBar.setVisibility(View.GONE);
        }
    }
}
