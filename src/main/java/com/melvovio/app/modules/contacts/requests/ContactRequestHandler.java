package com.melvovio.app.modules.contacts.requests;

import android.content.Context;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers a contact request (record: requestid, and the asking registrant as id) on the server, in
 * the background: contactrequest/accept or contactrequest/deny.
 */
public class ContactRequestHandler {
    private final Context context;

    public ContactRequestHandler(Context context) {
        this.context = context;
    }

    public void acceptRequest(DataRecord request) {
        answer("contactrequest/accept", request);
    }

    public void denyRequest(DataRecord request) {
        answer("contactrequest/deny", request);
    }

    private void answer(final String call, DataRecord request) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("eventid", EventManager.getInstance().getEventId()));
        params.add(new BasicNameValuePair("requestid", request.getTextOrDefault("requestid", "")));
        params.add(new BasicNameValuePair("registrantid", request.getTextOrDefault("id", "")));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(AppDataClient.postString(call, params, context));
                    if (!"200".equals(json.optString("status"))) {
                        AppConfig.Dev.logWithTag("Contact request", json.optString("error"));
                    }
                } catch (Exception e) {
                    AppConfig.Dev.logWithTag("Contact request", "Not answered: " + e.getMessage());
                }
            }
        }).start();
    }
}
