/*
 * Opens the Gallery activity for a tapped image message. It passes the message's image url, or an
 * empty string when the message has none, and asks the gallery to show a close control.
 */
package com.melvovio.app.modules.inbox;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.modules.Gallery;
import com.melvovio.app.utils.DataRecord;

class ImageClickListener implements View.OnClickListener {
    final ConversationDetailFragment.ConversationAdapter adapter;
    final DataRecord message;

    ImageClickListener(ConversationDetailFragment.ConversationAdapter adapter, DataRecord message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent(adapter.fragment.getActivity(), Gallery.class);
        i.putExtra("urls", message.getTextOrDefault("imageurl", ""));
        i.putExtra("showClose", true);
        adapter.fragment.startActivity(i);
    }
}
