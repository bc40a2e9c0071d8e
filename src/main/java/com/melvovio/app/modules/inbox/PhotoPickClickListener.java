/*
 * Shows an image picker dialog for the conversation with two options: taking a picture first and
 * opening the gallery second. Each option is backed by an action built with this listener.
 */
package com.melvovio.app.modules.inbox;

import android.view.View;

import com.melvovio.app.utils.ImagePickerDialog;

class PhotoPickClickListener implements View.OnClickListener {
    final ConversationDetailFragment conversationFragment;

    PhotoPickClickListener(ConversationDetailFragment conversationFragment) {
        this.conversationFragment = conversationFragment;
    }

    @Override
    public void onClick(View view) {
        ImagePickerDialog optionsDialog = new ImagePickerDialog(conversationFragment.getContext());
        optionsDialog.setSecondOption("activityfeed_action_open_gallery", new OpenGalleryAction(this));
        optionsDialog.setFirstOption("activityfeed_action_take_picture", new TakePictureAction(this));
        optionsDialog.show();
    }
}
