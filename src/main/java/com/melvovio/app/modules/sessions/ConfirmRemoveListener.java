package com.melvovio.app.modules.sessions;

import android.view.View;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.views.AlertDialog2;

import java.util.List;

/**
 * "Yes" to replacing the clashing sessions: each leaves my agenda (on the device, or at the
 * server) and the new session goes in after it.
 */
class ConfirmRemoveListener implements AlertDialog2.IPositiveButtonClickListener {

    final SessionDetailFragment fragment;
    final List<DataRecord> items;
    final boolean removeLocally;
    final DataRecord itemToAdd;

    ConfirmRemoveListener(final SessionDetailFragment fragment, final List<DataRecord> items, final boolean removeLocally, final DataRecord itemToAdd) {
        this.fragment = fragment;
        this.items = items;
        this.removeLocally = removeLocally;
        this.itemToAdd = itemToAdd;
    }

    @Override
    public void onPositiveButtonClick(View view, AlertDialog2 alertDialog) {
        for (DataRecord item : items) {
            item.values.put("ismyagenda", "0");
            if (removeLocally) {
                fragment.removeAgendaLocally(item, itemToAdd);
            } else {
                fragment.requestSessionUpdate(item, itemToAdd);
            }
        }
        alertDialog.dismiss();
    }
}
