package com.melvovio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;

import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * What the device settles: the language content is asked in, and whether the app is online.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private Context context;
    private Locale locale;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        DatabaseHelper.initialize(context);
        locale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static void offer(String eventId, String... languages) {
        for (String language : languages) {
            ContentValues row = new ContentValues();
            row.put("eventid", eventId);
            row.put("language", language);
            DatabaseHelper.insert("eventlanguages", row);
        }
    }

    @Test
    public void languageIsTheChosenOneTheDevicesOrTheEventsFirstWhicheverTheEventOffers() {
        offer("1001", "en", "fr");
        offer("1002", "nl", "de");

        // nothing chosen: the device's language where offered, else the event's first
        assertEquals("fr", DeviceInfo.getLanguage(context, "1001"));
        assertEquals("nl", DeviceInfo.getEventLanguage(context, "1002"));
        // an event that lists no languages takes the device's
        assertEquals("fr", DeviceInfo.getLocale(context, "1009"));

        DeviceInfo.setValue(context, "language", "en");
        assertEquals("en", DeviceInfo.getSelectedLanguage(context, "1001"));
        assertEquals("nl", DeviceInfo.getLanguageId(context, "1002"));
    }

    @Test
    public void offlineDeviceIsNotOnlineUnderAnyName() {
        assertTrue(DeviceUtils.isOnline(context));

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);

        assertFalse(DeviceUtils.isOnline(context));
        assertFalse(DeviceUtils.isNetworkAvailable());
        assertFalse(NetworkUtils.isConnected(context));
        assertFalse(NetworkUtils.hasConnection());
    }
}
