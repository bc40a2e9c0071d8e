/*
 * Handles the negative button of a dialog raised by the agenda fragment: it closes the dialog and
 * hides the fragment's progress bar.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

import com.melvovio.app.views.AlertDialog2;

class CancelDialogNegativeListener implements AlertDialog2.INegativeButtonClickListener {
    final AgendaFragment2 agenda;

    CancelDialogNegativeListener(AgendaFragment2 agendaFragment2) {
        this.agenda = agendaFragment2;
    }

    @Override
    public void onNegativeClick(View view, AlertDialog2 dialog) {
        // When no dialog is passed, the progress bar is left as it is.
        if(dialog != null){
            dialog.dismiss();
            agenda.progressBar.setVisibility(View.GONE);
        }
    }
}
