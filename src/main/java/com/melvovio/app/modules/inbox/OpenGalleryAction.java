package com.melvovio.app.modules.inbox;

import android.content.Intent;

/**
 * Lets the user pick a photo from the gallery for the conversation.
 */
class OpenGalleryAction implements Runnable {
    final PhotoPickClickListener listener;

    OpenGalleryAction(PhotoPickClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        listener.conversationFragment.startActivityForResult(intent, ConversationDetailFragment.REQUEST_GALLERY);
    }
}
