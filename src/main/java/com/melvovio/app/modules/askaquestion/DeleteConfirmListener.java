package com.melvovio.app.modules.askaquestion;

import android.view.View;

import com.melvovio.app.utils.ConfigRecord;
import com.melvovio.app.views.AlertDialog2;

/** Confirmed delete: the question leaves the list at the position it was bound to. */
class DeleteConfirmListener implements AlertDialog2.IPositiveButtonClickListener {
    final QuestionAdapter adapter;
    final int position;
    final ConfigRecord question;

    DeleteConfirmListener(QuestionAdapter adapter, int position, ConfigRecord question) {
        this.adapter = adapter;
        this.position = position;
        this.question = question;
    }

    @Override
    public void onPositiveButtonClick(View view, AlertDialog2 dialog) {
        if (adapter.questions.remove(question)) {
            adapter.notifyItemRemoved(position);
        }
    }
}
