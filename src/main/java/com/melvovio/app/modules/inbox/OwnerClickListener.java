/*
 * Passes a click on its view to the conversation detail fragment, which shows the owner's profile.
 */
package com.melvovio.app.modules.inbox;

import android.view.View;

class OwnerClickListener implements View.OnClickListener {
    final ConversationDetailFragment owner;

    OwnerClickListener(ConversationDetailFragment conversationDetailFragment) {
        owner = conversationDetailFragment;
    }

    @Override
    public void onClick(View view) {
        owner.showOwnerProfile();
    }
}
