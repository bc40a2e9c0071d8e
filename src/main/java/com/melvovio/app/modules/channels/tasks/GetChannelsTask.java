package com.melvovio.app.modules.channels.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.melvovio.app.modules.inbox.PubNubHelper;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.AttendeeParser;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the user's conversations of the event from the server (conversation/get: conversation,
 * conversationparticipant, messagingsettings), then listens on their channels and loads what
 * the channels got since the last time. Broadcasts loading_channels_started first, and
 * loading_channels_error (with "error") when the server can't be read.
 */
public class GetChannelsTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final ProgressDialog dialog;
    private final String eventId;
    private final List<String> conversationIds = new ArrayList<String>();

    public GetChannelsTask(Context context, ProgressDialog dialog, String eventId) {
        this.context = context.getApplicationContext();
        this.dialog = dialog;
        this.eventId = eventId;
    }

    @Override
    protected void onPreExecute() {
        PubNubHelper.notifyBroadcast(context, "TC.PUBNUB.loading_channels_started");
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("eventid", eventId));
        String content = AppDataClient.postString("conversation/get", params, context);
        try {
            JSONObject json = new JSONObject(content);
            if (!"200".equals(json.optString("status"))) {
                return json.optString("error");
            }
            JSONObject data = json.getJSONObject("data");
            JSONArray conversations = data.getJSONArray("conversation");
            DatabaseHelper.beginTransaction();
            try {
                // Only the server's columns are replaced: the unread count and the last message stay.
                AttendeeParser.upsertRows("conversation", conversations, "id = ?", new String[]{"id"});
                for (int i = 0; i < conversations.length(); i++) {
                    String id = conversations.getJSONObject(i).getString("id");
                    conversationIds.add(id);
                    DatabaseHelper.delete("conversationparticipant", "conversationid", id);
                }
                AttendeeParser.store("conversationparticipant", data.optJSONArray("conversationparticipant"));
                DatabaseHelper.delete("messagingsettings", "eventid", eventId);
                AttendeeParser.store("messagingsettings", data.optJSONArray("messagingsettings"));
                DatabaseHelper.setTransactionSuccessful();
            } finally {
                DatabaseHelper.endTransaction();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return Localization.translateDeprecated(context, "general_alert_message_please_check_your_connection");
        }
    }

    @Override
    protected void onPostExecute(String error) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (error != null) {
            PubNubHelper.notifyError(context, error);
            return;
        }
        List<DataRecord> conversations = new ArrayList<DataRecord>();
        List<String> channels = new ArrayList<String>();
        for (String id : conversationIds) {
            DataRecord conversation = DatabaseHelper.findRecord("conversation", "id", id);
            conversations.add(conversation);
            channels.add(conversation.getText("channel"));
        }
        PubNubHelper.subscribe(context, channels);
        new PubNubHelper.getChannelsHistoryTask(context, conversations).execute();
    }
}
