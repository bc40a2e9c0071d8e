/*
 * Handles one page of PubNub history for a channel. It stores every message of the page in one
 * database transaction and marks the channel synced; when continueLoading is set, it also records
 * the last message's timetoken through the task. It counts finished responses in the shared
 * PubNubHelper.loopIndex and broadcasts completion once loopCount is reached. After a page with
 * messages and a positive end timetoken, it asks the task for the next page, so pages chain until
 * an empty page or a failure arrives.
 */
package com.melvovio.app.modules.inbox;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonElement;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.history.PNHistoryItemResult;
import com.pubnub.api.models.consumer.history.PNHistoryResult;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.LocalBroadcastUtils;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.List;

class ChannelHistoryCallback implements PNCallback<PNHistoryResult> {
    final PubNubHelper.getChannelsHistoryTask task;
    /**
     * When true, the last entry of each page is saved as a timetoken, and the flag is passed on to
     * the next fetch.
     */
    final boolean continueLoading;
    final String channelName;
    final String channelKey;

    ChannelHistoryCallback(PubNubHelper.getChannelsHistoryTask task, boolean continueLoading, String channelName, String channelKey) {
        this.task = task;
        this.continueLoading = continueLoading;
        this.channelName = channelName;
        this.channelKey = channelKey;
    }

    @Override
    public void onResponse(PNHistoryResult pnHistoryResult, PNStatus pnStatus) {
        if (pnHistoryResult != null) {
            AppConfig.Dev.logWithTag("Pubnub", "History Result : " + pnHistoryResult.getStartTimetoken() +" : "+pnHistoryResult.getEndTimetoken());

            boolean newMessages = false;
            try {

                AppConfig.Dev.logWithTag("FRD_PUB_LIFE", "Async loop iteration: " + PubNubHelper.loopIndex + " / " + PubNubHelper.loopCount);

                List<PNHistoryItemResult> items = pnHistoryResult.getMessages();

                final int size = items.size();
                if (size > 0) {

                    AppConfig.Dev.logWithTag("PubNub", "History message count : " + items.size());

                    // setTransactionSuccessful runs only after every save and the synced flag
                    // succeed. An exception before that skips the call, is caught below, and
                    // leaves newMessages false.
                    DatabaseHelper.beginTransaction();
                    try {
                        for (PNHistoryItemResult item : items) {
                            JsonElement data = item.getEntry();
                            PubNubHelper.saveMessage(task.context, data);
                        }

                        if (continueLoading) {
                            // Takes the final item of the page; for a page of 3 messages that is
                            // index 2.
                            JsonElement lastMessage = items.get(size - 1).getEntry();

                            AppConfig.Dev.logWithTag("PubNub", "History last message time : " + lastMessage.toString());

                            task.saveLastTimetoken(lastMessage);
                        }

                        PubNubHelper.setChannelSynced(task.context, channelName);
                        DatabaseHelper.setTransactionSuccessful();
                    } finally {
                        DatabaseHelper.endTransaction();
                    }

                    newMessages = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Counted once per response, even when saving threw, because the exception was caught
            // above. Without this, the completion broadcast could never fire.
            PubNubHelper.loopIndex++;

            if (PubNubHelper.loopIndex >= PubNubHelper.loopCount) {

                PubNubHelper.notifyBroadcast(task.context, "TC.PUBNUB.loading_channels_completed");
                Log.v("FRD_PUB", "Broadcast: LOADING_CHANNELS_COMPLETED - history");
            }

            if (newMessages) {
                Bundle data = new Bundle();
                data.putString("MODULE_TYPE_ID", "101");

                LocalBroadcastUtils.sendLocalBroadcast(task.context, task.context.getPackageName() + "ACTION_UPDATE_LAUNCHER", data);
            }

            // fetch history again, starting from the end timetoken
            if (newMessages && 0 < pnHistoryResult.getEndTimetoken()) {
                // Only a non-empty page continues the chain, so an empty page ends paging for this
                // channel.
                task.fetchHistory(channelName, channelKey, pnHistoryResult.getEndTimetoken(), continueLoading);
            }
        } else {
            // A failed request still reports back so the completion broadcast can fire.
            PubNubHelper.loopIndex++;
            if (PubNubHelper.loopIndex >= PubNubHelper.loopCount) {
                PubNubHelper.notifyBroadcast(task.context, "TC.PUBNUB.loading_channels_completed");
                Log.v("FRD_PUB", "Broadcast: LOADING_CHANNELS_COMPLETED - history");
            }
        }
        // Sent after every response, including a null result or an empty page.
        LocalBroadcastUtils.sendLocalBroadcast(task.context, task.context.getPackageName() + ".TC.PUBNUB.message_received", new Bundle());
    }
}
