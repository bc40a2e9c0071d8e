package com.melvovio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.melvovio.app.receiver.TimezoneChangeReceiver;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A session in the personal program: scheduled while its row is there, with a reminder set a
 * quarter of an hour before it starts, set again when the time zone changes, gone when removed.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalProgramManagerTest {

    private Activity activity;
    private ShadowAlarmManager alarms;
    private long start;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DatabaseHelper.initialize(activity);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

        start = System.currentTimeMillis() + 24 * 3600 * 1000L;
        start -= start % (60 * 1000L);
        ContentValues session = new ContentValues();
        session.put("id", "3001");
        session.put("eventid", "1001");
        session.put("name", "Opening");
        session.put("startdate", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(start)));
        session.put("starttime", new SimpleDateFormat("HH'h'mm", Locale.ENGLISH).format(new Date(start)));
        DatabaseHelper.insert("sessions", session);

        ContentValues row = new ContentValues();
        row.put("sessionid", "3001");
        row.put("eventid", "1001");
        DatabaseHelper.insert("persprog", row);
    }

    @Test
    public void reminderIsSetAgainOnATimezoneChangeAndGoesWithTheSession() {
        new TimezoneChangeReceiver().onReceive(activity, new Intent(Intent.ACTION_TIMEZONE_CHANGED));

        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(start - PersonalProgramManager.REMINDER_LEAD_MILLIS, alarms.getNextScheduledAlarm().triggerAtTime);

        PersonalProgramManager manager = new PersonalProgramManager(activity, null, PersonalProgramManager.Type.session, "3001", "1001");
        assertTrue(manager.isScheduled());

        manager.removeItem("3001", "session");

        assertFalse(manager.isScheduled());
        assertNull(alarms.getNextScheduledAlarm());
    }
}
