/*
 * Handles the server reply to removing a conversation. When the JSON carries an id, it deletes
 * that conversation, its participants and its messages from the local database, then closes the
 * detail fragment.
 */
package com.melvovio.app.modules.inbox;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.RequestBuilder;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

class ConversationRemovedCallback extends RequestBuilder.RequestCallback {
    final ConversationDetailFragment conversationFragment;

    ConversationRemovedCallback(ConversationDetailFragment conversationFragment) {
        this.conversationFragment = conversationFragment;
    }

    @Override
    protected void onJsonObject(JSONObject jsonObject) throws JSONException {
        super.onJsonObject(jsonObject);

        // A reply without an id leaves local data untouched and keeps the screen open.
        if (jsonObject.has("id")) {
            String id = jsonObject.getString("id");

            DatabaseHelper.deleteRows("conversation", "id", id);
            DatabaseHelper.deleteRows("conversationparticipant", "conversationid", id);
            DatabaseHelper.deleteRows("conversationmessage", "conversationid", id);

            Navigator.closeFragment(conversationFragment);
        }
    }
}
