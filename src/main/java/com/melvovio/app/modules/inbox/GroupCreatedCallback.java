package com.melvovio.app.modules.inbox;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server made the new group (its rows are stored): its id goes back to the participant
 * picker ("conversationid"), which hands it on to the new-chat screen that opens it.
 */
class GroupCreatedCallback extends com.melvovio.app.utils.RequestBuilder.RequestCallback {
    final ConversationEditDialog screen;

    GroupCreatedCallback(ConversationEditDialog screen) {
        this.screen = screen;
    }

    @Override
    protected void onJsonObject(JSONObject data) throws JSONException {
        super.onJsonObject(data);
        FragmentActivity activity = screen.getActivity();
        if (activity != null) {
            Intent result = new Intent();
            result.putExtra("conversationid", data.getJSONArray("conversation").getJSONObject(0).getString("id"));
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }
}
