package com.melvovio.app.modules.askaquestion;

import android.view.View;

import com.melvovio.questsoftwareevents300001293.R;

/** A tap on a question card acts as a tap on its top part, which opens the question. */
class ItemClickListener implements View.OnClickListener {
    final QuestionAdapter.QuestionViewHolder holder;
    final QuestionAdapter adapter;

    ItemClickListener(QuestionAdapter.QuestionViewHolder holder, QuestionAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getAdapterPosition();
        if (position < 0 || position >= adapter.questions.size()) {
            return;
        }
        View top = holder.itemView.findViewById(R.id.relative_layout_question_top);
        top.setTag(adapter.new TagObject(adapter.questions.get(position), holder, position));
        adapter.onClick(top);
    }
}
