package com.melvovio.app.modules.inbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.LocalBroadcastUtils;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.utils.RequestBuilder;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The chat's link to PubNub: one client for the logged-in user (origin, keys and plain http from
 * the pubnub_* settings), the conversations' channels it listens on, their history, the messages
 * it sends, and the local broadcasts (action "package.TC.PUBNUB.*") that tell the screens.
 * A message is a JSON object: id, conversationid, registrantid, author, message, imageurl and
 * timestamp (epoch seconds).
 */
public class PubNubHelper {

    /** Replies counted against the channels asked for in one history run. */
    static int loopIndex;
    static int loopCount;

    /** Messages asked for per history page. */
    private static final int PAGE_SIZE = 25;

    private static PubNub client;
    private static Context clientContext;
    private static String clientUser;
    private static final List<String> subscribed = new ArrayList<String>();

    /** The conversation on screen; its messages count as read. */
    static String openConversationId;

    /** The client of the logged-in user, made anew for another user or another app instance. */
    static synchronized PubNub getClient(Context context) {
        Context appContext = context.getApplicationContext();
        String user = PreferenceHelper.getUserId(appContext);
        if (clientContext != appContext || !String.valueOf(clientUser).equals(String.valueOf(user))) {
            release();
        }
        if (client == null) {
            PNConfiguration configuration = new PNConfiguration();
            configuration.setOrigin(appContext.getString(R.string.pubnub_origin));
            configuration.setSecure(false);
            configuration.setPublishKey(appContext.getString(R.string.pubnub_publish_key));
            configuration.setSubscribeKey(appContext.getString(R.string.pubnub_subscribe_key));
            configuration.setUuid(StringUtils.isBlank(user) ? UUID.randomUUID().toString() : "registrant-" + user);
            client = new PubNub(configuration);
            client.addListener(new ChannelMessageListener(appContext));
            clientContext = appContext;
            clientUser = user;
        }
        return client;
    }

    /** Stops the client (of another user or app instance): it listens no more. */
    static synchronized void release() {
        if (client != null) {
            client.destroy();
            client = null;
        }
        subscribed.clear();
    }

    /** Listens on the channels not listened on yet. */
    public static synchronized void subscribe(Context context, List<String> channels) {
        PubNub pubNub = getClient(context);
        List<String> added = new ArrayList<String>();
        for (String channel : channels) {
            if (!StringUtils.isBlank(channel) && !subscribed.contains(channel)) {
                added.add(channel);
            }
        }
        if (!added.isEmpty()) {
            subscribed.addAll(added);
            pubNub.subscribe().channels(added).execute();
        }
    }

    public static void notifyBroadcast(Context context, String action) {
        LocalBroadcastUtils.sendLocalBroadcast(context, context.getPackageName() + "." + action, null);
    }

    /**
     * Stores a message of a channel: a new one also becomes its conversation's last message, and
     * counts as unread when another registrant wrote it and the conversation is not on screen.
     * True when the message was new.
     */
    public static boolean saveMessage(Context context, JsonElement data) {
        if (data == null || !data.isJsonObject()) {
            return false;
        }
        JsonObject message = data.getAsJsonObject();
        String id = text(message, "id");
        String conversationId = text(message, "conversationid");
        if (StringUtils.isBlank(id) || StringUtils.isBlank(conversationId)) {
            return false;
        }
        if (DatabaseHelper.count("conversationmessage", "id = ?", new String[]{id}) > 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("conversationid", conversationId);
        values.put("registrantid", text(message, "registrantid"));
        values.put("message", text(message, "message"));
        values.put("imageurl", text(message, "imageurl"));
        values.put("timestamp", text(message, "timestamp"));
        values.put("isdeleted", "0");
        DatabaseHelper.insert("conversationmessage", values);

        DataRecord conversation = DatabaseHelper.findRecord("conversation", "id", conversationId);
        ContentValues update = new ContentValues();
        if (seconds(text(message, "timestamp")) >= seconds(conversation.getTextOrDefault("lastmessagedate", "0"))) {
            String body = text(message, "message");
            update.put("lastmessage", StringUtils.isBlank(body) && !StringUtils.isBlank(text(message, "imageurl")) ? "\uD83D\uDCF7" : body);
            update.put("lastmessageauthor", text(message, "author"));
            update.put("lastmessagedate", text(message, "timestamp"));
        }
        String userId = PreferenceHelper.getUserId(context);
        if (!conversationId.equals(openConversationId) && !text(message, "registrantid").equals(userId)) {
            int unread = Integer.parseInt(conversation.getTextOrDefault("unreadcount", "0"));
            update.put("unreadcount", String.valueOf(unread + 1));
        }
        if (update.size() > 0) {
            DatabaseHelper.update("conversation", update, "id = ?", new String[]{conversationId});
        }
        return true;
    }

    public static void setChannelSynced(Context context, String channelName) {
        DatabaseHelper.updateValue("conversation", "synced", "1", "channel", channelName);
    }

    /** The conversation's messages were all read. */
    static void markRead(String conversationId) {
        DatabaseHelper.updateValue("conversation", "unreadcount", "0", "id", conversationId);
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static double seconds(String timestamp) {
        try {
            return Double.parseDouble(timestamp);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The message JSON the current user sends. */
    static JsonObject newMessage(Context context, String conversationId, String text, String imageUrl) {
        DataRecord user = PreferenceHelper.getUserRecord(context);
        JsonObject message = new JsonObject();
        message.addProperty("id", UUID.randomUUID().toString());
        message.addProperty("conversationid", conversationId);
        message.addProperty("registrantid", user.getTextOrDefault("id", ""));
        message.addProperty("author", user.getTextOrDefault("firstname", "") + " " + user.getTextOrDefault("name", ""));
        message.addProperty("message", text);
        message.addProperty("imageurl", imageUrl);
        message.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000.0));
        return message;
    }

    /**
     * Publishes the message on the conversation's channel; once PubNub took it, it is stored and
     * the screens hear of it (message_received, with the conversation id).
     */
    static void sendMessage(final Context context, DataRecord conversation, final JsonObject message) {
        final Context appContext = context.getApplicationContext();
        getClient(appContext).publish().channel(conversation.getText("channel")).message(message)
                .async(new PNCallback<PNPublishResult>() {
                    @Override
                    public void onResponse(PNPublishResult result, PNStatus status) {
                        if (status.isError()) {
                            notifyError(appContext, String.valueOf(status.getErrorData().getInformation()));
                            return;
                        }
                        saveMessage(appContext, message);
                        notifyMessage(appContext, message.get("conversationid").getAsString());
                    }
                });
    }

    /** Tells the inbox that its conversations can't be loaded. */
    public static void notifyError(Context context, String error) {
        Bundle extras = new Bundle();
        extras.putString("error", error);
        LocalBroadcastUtils.sendLocalBroadcast(context, context.getPackageName() + ".TC.PUBNUB.loading_channels_error", extras);
    }

    static void notifyMessage(Context context, String conversationId) {
        Bundle extras = new Bundle();
        extras.putString("conversationid", conversationId);
        LocalBroadcastUtils.sendLocalBroadcast(context, context.getPackageName() + ".TC.PUBNUB.message_received", extras);
    }

    /**
     * Opens the one-to-one conversation with the registrant: the stored one, else one the server
     * makes (conversation/create), whose channel is then listened on. The calling screen closes.
     */
    public static void openConversation(final Activity activity, String registrantId, ProgressDialog dialog, final Fragment fragment) {
        if (activity == null) {
            return;
        }
        String eventId = EventManager.getEventManager().getEventId();
        List<DataRecord> existing = DatabaseHelper.queryList("conversation", "eventid = ? AND one_on_one_registrant_id = ?",
                new String[]{eventId, registrantId});
        if (!existing.isEmpty()) {
            showConversation(activity, existing.get(0).getText("id"), fragment);
            return;
        }
        new RequestBuilder(activity, "conversation/create")
                .addParam("eventid", eventId)
                .addParam("participants", registrantId)
                .enableParsing()
                .setProgressDialog(dialog)
                .setCallback(new RequestBuilder.RequestCallback() {
                    @Override
                    protected void onJsonObject(JSONObject data) throws JSONException {
                        super.onJsonObject(data);
                        JSONObject conversation = data.getJSONArray("conversation").getJSONObject(0);
                        List<String> channels = new ArrayList<String>();
                        channels.add(conversation.getString("channel"));
                        subscribe(activity, channels);
                        showConversation(activity, conversation.getString("id"), fragment);
                    }
                })
                .executeTask();
    }

    private static void showConversation(Activity activity, String conversationId, Fragment fragment) {
        DataRecord conversation = DatabaseHelper.findRecord("conversation", "id", conversationId);
        Intent intent = new Intent();
        intent.putExtra("id", conversationId);
        if (fragment != null) {
            Navigator.closeFragment(fragment);
        }
        Navigator.openScreen(activity, intent, Navigator.CONVERSATION, StringUtils.getRegistrantName(conversation));
    }

    /**
     * Loads what the channels got since they were last loaded (all of it the first time), page by
     * page, oldest first; ChannelHistoryCallback stores each page and asks for the next. When
     * every channel has answered, loading_channels_completed is broadcast.
     */
    public static class getChannelsHistoryTask {
        final Context context;
        private final List<DataRecord> conversations;

        public getChannelsHistoryTask(Context context, List<DataRecord> conversations) {
            this.context = context.getApplicationContext();
            this.conversations = conversations;
        }

        public void execute() {
            loopIndex = 0;
            loopCount = conversations.size();
            if (loopCount == 0) {
                notifyBroadcast(context, "TC.PUBNUB.loading_channels_completed");
                return;
            }
            for (DataRecord conversation : conversations) {
                String timetoken = conversation.getText("lasttimetoken");
                fetchHistory(conversation.getText("channel"), conversation.getText("id"),
                        StringUtils.isBlank(timetoken) ? null : Long.valueOf(timetoken), true);
            }
        }

        /** The page after the timetoken (from the beginning for null), oldest message first. */
        void fetchHistory(String channelName, String channelKey, Long timetoken, boolean continueLoading) {
            AppConfig.Dev.logWithTag("PubNub", "History of " + channelName + " from " + timetoken);
            getClient(context).history().channel(channelName).count(PAGE_SIZE).reverse(true).start(timetoken)
                    .async(new ChannelHistoryCallback(this, continueLoading, channelName, channelKey));
        }

        /** Keeps the time of the last message loaded, so the next run starts after it. */
        void saveLastTimetoken(JsonElement lastMessage) {
            JsonObject message = lastMessage.getAsJsonObject();
            long timetoken = (long) (seconds(text(message, "timestamp")) * 10000000L);
            DatabaseHelper.updateValue("conversation", "lasttimetoken", String.valueOf(timetoken), "id", text(message, "conversationid"));
        }
    }
}
