package com.melvovio.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the notification of an alarm set by {@link NotificationHelper#scheduleAlarm} when it
 * goes off; tapping it opens the intent the alarm carries.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = intent.getParcelableExtra("intent");
        NotificationHelper.showNotification(context, Integer.parseInt(intent.getStringExtra("id")),
                intent.getStringExtra("title"), intent.getStringExtra("message"), open,
                intent.getIntExtra("icon", 0));
    }
}
