package com.melvovio.app.modules.inbox;

import android.content.Intent;
import android.provider.MediaStore;

/**
 * Lets the user take a photo with the camera for the conversation.
 */
class TakePictureAction implements Runnable {
    final PhotoPickClickListener listener;

    TakePictureAction(PhotoPickClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.conversationFragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ConversationDetailFragment.REQUEST_CAMERA);
    }
}
