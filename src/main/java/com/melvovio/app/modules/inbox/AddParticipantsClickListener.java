/*
 * Opens the add-participants screen for the conversation being edited in a ConversationEditDialog,
 * passing along the conversation id and the current participant ids.
 */
package com.melvovio.app.modules.inbox;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.Localization;

class AddParticipantsClickListener implements View.OnClickListener {
    final ConversationEditDialog fragment;

    AddParticipantsClickListener(ConversationEditDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = fragment.getActivity();

        // The fragment returns a null activity when it is detached, and in that case the tap does
        // nothing.
        if (activity != null) {

            Intent intent = new Intent();
            intent.putExtra("conversationId", fragment.conversation.getText("id"));


            // Intent extras take a primitive int array, so the boxed list is copied element by
            // element; an empty list gives an empty array.
            int[] participantIdsArray = new int[fragment.participantIds.size()];
            for (int i = 0; i < fragment.participantIds.size(); ++i) {
                participantIdsArray[i] = fragment.participantIds.get(i);
            }
            intent.putExtra("participants", participantIdsArray);

            Navigator.startForResult(activity, intent, Navigator.ADD_PARTICIPANTS, Localization.translateDeprecated(activity, "inbox_title_add_participants"), 64);
        }
    }
}
