package com.melvovio.app.modules.inbox;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.Localization;

/**
 * Starts a group chat: the participants are picked first; the conversation id comes back to the
 * new-chat screen (request 1).
 */
class GroupChatClickListener implements View.OnClickListener {
    final NewChatFragment fragment;

    GroupChatClickListener(NewChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            Navigator.startForResult(activity, new Intent(), ParticipantSelectFragment.class.getName(),
                    Localization.translateDeprecated(activity, "inbox_title_new_groupchat"), 1);
        }
    }
}
