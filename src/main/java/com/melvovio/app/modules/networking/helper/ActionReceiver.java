/*
 * Handles contact-request action broadcasts. It first cancels the notification whose id arrives in
 * the "notificationid" extra. It then builds a DataRecord from the "requestid" and "registrantid"
 * extras. Finally, it passes the record to a ContactRequestHandler to accept or deny, depending on
 * the intent action.
 */
package com.melvovio.app.modules.networking.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.contacts.requests.ContactRequestHandler;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.NotificationHelper;
import com.melvovio.app.utils.StringUtils;

public class ActionReceiver extends BroadcastReceiver {

    /**
     * The handler is created from the application context when the receiver object is
     * instantiated, not from the context passed to onReceive.
     */
    ContactRequestHandler requestHandler = new ContactRequestHandler(TCApplication.getAppContext());

    @Override
    public void onReceive(Context context, Intent intent) {
        String notificationId = ("");
        if (intent.hasExtra("notificationid")) {
            notificationId = intent.getStringExtra("notificationid");
        }
        if (!StringUtils.isBlank(notificationId)) {
            // The extra arrives as a string and must parse as an int; a non-numeric value throws
            // NumberFormatException before any request is handled.
            NotificationHelper.cancelNotification(TCApplication.getAppContext(), Integer.parseInt(notificationId));
        }
        DataRecord dr = new DataRecord();
        if (intent != null){
            if (intent.hasExtra("requestid")){
                dr.put("requestid", intent.getStringExtra("requestid"));
            }
            if (intent.hasExtra("registrantid")){
                // The registrant id is stored under the key "id" in the record given to the
                // handler.
                dr.put("id", intent.getStringExtra("registrantid"));
            }
        }
        String action = intent.getAction();
        // Actions match case-insensitively, so "ACCEPTCONTACTREQUEST" also accepts. Any other
        // action does nothing beyond cancelling the notification.
        if (action.equalsIgnoreCase("acceptContactRequest")) {
            requestHandler.acceptRequest(dr);
        } else if (action.equalsIgnoreCase("denyContactRequest")) {
            requestHandler.denyRequest(dr);
        }
    }
}
