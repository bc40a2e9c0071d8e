package com.melvovio.app.modules.askaquestion;

import android.view.View;
import android.widget.TextView;

import com.melvovio.app.utils.ConfigRecord;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.TextFormatter;
import com.melvovio.questsoftwareevents300001293.R;

/** When the questioner's picture fails to load, the initials are shown in its place. */
class AvatarCallback implements ImageUtil.ImageCallBack {
    final QuestionAdapter adapter;
    final QuestionAdapter.QuestionViewHolder holder;
    final ConfigRecord registrant;

    AvatarCallback(QuestionAdapter adapter, QuestionAdapter.QuestionViewHolder holder, ConfigRecord registrant) {
        this.adapter = adapter;
        this.holder = holder;
        this.registrant = registrant;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError() {
        holder.itemView.findViewById(R.id.rounded_image_attendee_item).setVisibility(View.GONE);
        TextView initial = holder.itemView.findViewById(R.id.tv_profile_initial);
        initial.setVisibility(View.VISIBLE);
        initial.setText(TextFormatter.capitalize(registrant.getText("firstname")) + TextFormatter.capitalize(registrant.getText("name")));
    }
}
