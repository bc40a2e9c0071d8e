package com.melvovio.app.modules.networking.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.melvovio.app.AppHost;
import com.melvovio.app.modules.profile.ProfileTest;
import com.melvovio.app.utils.NotificationHelper;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.Collections;

/**
 * Ben Okafor asked Anna Berg to connect (request 2471 at the API stand-in); push delivery is a
 * device service, so the test posts the notification with its accept and deny actions as the push
 * would, while Anna is logged in to "Melvovio Summit 2027".
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ActionReceiverTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
    }

    private static Intent action(Context context, String action) {
        return new Intent(context, ActionReceiver.class).setAction(action)
                .putExtra("title", action).putExtra("notificationid", "77")
                .putExtra("requestid", "2471").putExtra("registrantid", "5002");
    }

    @Test
    public void acceptingAContactRequestReachesTheServerAndClearsItsNotification() throws Exception {
        ProfileTest.openProfile(host);
        Context context = RuntimeEnvironment.getApplication();
        NotificationHelper.showNotificationWithActions(context, 77, "Ben Okafor", "wants to connect",
                new Intent[]{action(context, "acceptContactRequest"), action(context, "denyContactRequest")},
                new Intent(), R.drawable.icon_attendee);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getNotification(77);

        notification.actions[0].actionIntent.send();
        assertTrue(host.runUntil(a -> ApiServer.requests().contains("contactrequest/accept"), 30000));
        assertEquals(Collections.emptyList(), shadowOf(notifications).getAllNotifications());
        assertTrue(!ApiServer.requests().contains("contactrequest/deny"));
    }
}
