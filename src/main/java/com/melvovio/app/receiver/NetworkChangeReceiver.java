/*
 * Reacts to the platform's connectivity-change broadcast by re-announcing the new state as an
 * app-scoped broadcast. Once a network is up, it initializes the database helper and starts the
 * background syncs for forms, leads, scavenger hunt tasks and check-ins. isNothingPendingSync sums
 * unsent rows across those same queues, so callers can tell whether anything still waits for a
 * connection.
 */
package com.melvovio.app.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.melvovio.app.modules.checkin.scancode.CheckinSync;
import com.melvovio.app.modules.formleads.BackgroundSyncThread;
import com.melvovio.app.modules.form.FormSubmitTask;
import com.melvovio.app.modules.leadtracking.api.LeadApi;
import com.melvovio.app.modules.scavengerhunt.PostSyncTasks;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.metadata.DatabaseHelper;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {

	/**
	 * The two suffixes are appended to the package name, so "com.melvovio.app" yields the action
	 * "com.melvovio.app.network_changed_connected".
	 */
	public static String connectedAction = "network_changed_connected";
	public static String disconnectedAction = "network_changed_disconnected";

    public static boolean isNetworkConnected(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }

    /**
     * Adds five counts: form submission rows, the submit task's pending count, unsynced leads,
     * scavenger hunt queue rows for the current event, and unsynced check-ins. It returns true
     * only when the total is zero.
     */
    public static boolean isNothingPendingSync(Context c) {
        int pending = DatabaseHelper.countRows("formsubmission");
        pending += new FormSubmitTask().getPendingSubmissionCount();
        pending += DatabaseHelper.query("leads", "synced", "0").size();
        pending += DatabaseHelper.countMatching("scavengerhunt_queue", "eventid", EventManager.getInstance().getId());
        pending += DatabaseHelper.query("checkins", "synced", "0").size();
        return pending == 0;
    }

    @Override
    public void onReceive(final Context context, Intent i) {
        // Connectivity is the only broadcast acted on; any other action returns without syncing.
        if (!i.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
            return;

        boolean connected = isNetworkConnected(context);

        if (context != null) {
            Intent localIntent = new Intent(context.getPackageName() + "." + (connected ? connectedAction : disconnectedAction));
            context.sendBroadcast(localIntent);
        }

        if (!connected)
            return;

        // The helper is initialized before the sync calls that follow.
        DatabaseHelper.initialize(context);

        new BackgroundSyncThread(context).start();
        new FormSubmitTask().startSubmission(context);
        LeadApi.syncLeads(context, null, 65);

        PostSyncTasks.run(context);
        CheckinSync.syncCheckins(context, false);
    }
}
