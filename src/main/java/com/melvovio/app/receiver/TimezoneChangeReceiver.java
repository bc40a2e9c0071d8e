/*
 * Rebuilds the personal program's scheduled notifications whenever a timezone-change broadcast
 * arrives, so reminders follow the new local time.
 */
package com.melvovio.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvovio.app.utils.PersonalProgramManager;

public class TimezoneChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PersonalProgramManager ppm = new PersonalProgramManager();
        ppm.rescheduleNotifications(context, "", true);
    }
}
