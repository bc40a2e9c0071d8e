package com.melvovio.app.modules.inbox;

import android.content.Context;
import android.os.Bundle;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.LocalBroadcastUtils;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.pubsub.PNSignalResult;
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNMembershipResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNSpaceResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNUserResult;

/**
 * Hears the messages of the channels the client listens on: each new one is stored and the
 * screens are told (message_received with its conversation id, and the launcher's messages badge).
 */
class ChannelMessageListener extends SubscribeCallback {
    final Context context;

    ChannelMessageListener(Context context) {
        this.context = context;
    }

    @Override
    public void status(PubNub pubnub, PNStatus status) {
        AppConfig.Dev.logWithTag("PubNub", "Status : " + status.getCategory());
        if (status.isError() && status.getCategory() != PNStatusCategory.PNUnexpectedDisconnectCategory) {
            PubNubHelper.notifyError(context, String.valueOf(status.getCategory()));
        }
    }

    @Override
    public void message(PubNub pubnub, PNMessageResult message) {
        if (PubNubHelper.saveMessage(context, message.getMessage())) {
            PubNubHelper.notifyMessage(context, message.getMessage().getAsJsonObject().get("conversationid").getAsString());

            Bundle data = new Bundle();
            data.putString("MODULE_TYPE_ID", "101");
            LocalBroadcastUtils.sendLocalBroadcast(context, context.getPackageName() + "ACTION_UPDATE_LAUNCHER", data);
        }
    }

    @Override
    public void presence(PubNub pubnub, PNPresenceEventResult presence) {
    }

    @Override
    public void signal(PubNub pubnub, PNSignalResult signal) {
    }

    @Override
    public void user(PubNub pubnub, PNUserResult user) {
    }

    @Override
    public void space(PubNub pubnub, PNSpaceResult space) {
    }

    @Override
    public void membership(PubNub pubnub, PNMembershipResult membership) {
    }

    @Override
    public void messageAction(PubNub pubnub, PNMessageActionResult messageAction) {
    }
}
