package com.melvovio.app.modules.inbox;

import static com.melvovio.app.AppHost.content;
import static com.melvovio.app.AppHost.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melvovio.app.AppHost;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.modules.launcher.LauncherDrawer;
import com.melvovio.app.modules.notifications.MessageDetailFragment;
import com.melvovio.app.modules.notifications.NotificationCenterFragment;
import com.melvovio.app.receiver.NewMessageActivity;
import com.melvovio.app.receiver.NewMessageReceiver;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Notifications of "Melvovio Summit 2027" for Anna Berg: the bell of the drawer launcher with her
 * unread messages (two of the stand-in's three "messages" rows for her are unread) and the
 * notification center it opens, the new-message popup a push brings up, and the launcher opened
 * from a chat notification (extras notificationClicked and conversationId, as a push hands them on).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NotificationsTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = InboxTest.startChat();
    }

    @After
    public void tearDown() {
        PubNubHelper.release();
    }

    /** The summit's launcher screen of this kind, started as EventLauncher starts it. */
    private static Intent launcher(Class<? extends BaseLauncher> kind) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), kind);
        intent.putExtra("type", "eventid");
        intent.putExtra("typeid", "1001");
        intent.putExtra("eventid", "1001");
        return intent;
    }

    @Test
    public void theBellOfTheDrawerCountsTheUnreadMessagesAndListsThem() {
        host.toModules(true);
        Activity drawer = host.start(launcher(LauncherDrawer.class));
        host.run(500);

        View bell = drawer.findViewById(R.id.notification_bell);
        assertEquals(View.VISIBLE, bell.findViewById(R.id.badge).getVisibility());
        assertEquals("2 unread notifications", bell.getContentDescription().toString());

        bell.performClick();
        assertTrue(host.runUntil(a -> a != drawer && content(a) instanceof NotificationCenterFragment && list(a) != null, 30000));
        ListView center = list(host.top());
        assertEquals(3, center.getCount());
        center.performItemClick(center.getAdapter().getView(1, null, center), 1, 1);
        assertTrue(host.runUntil(a -> content(a) instanceof MessageDetailFragment && content(a).getView() != null, 30000));
        assertTrue(AppHost.texts(host.top()).containsAll(Arrays.asList("Badge pickup", "Pick up your badge at desk B")));
    }

    @Test
    public void okOnTheNewMessagePopupOpensTheMessage() {
        host.toModules(true);
        // the push service announces Anna's message 8002
        Intent push = new Intent(RuntimeEnvironment.getApplication(), NewMessageReceiver.class);
        push.putExtra("package", RuntimeEnvironment.getApplication().getPackageName());
        push.putExtra("id", "8002");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        assertTrue(host.runUntil(a -> a instanceof NewMessageActivity, 30000));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(popup.getWindow().getDecorView()).contains("Pick up your badge at desk B"));

        popup.findViewById(android.R.id.button1).performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof MessageDetailFragment && content(a).getView() != null, 30000));
        assertTrue(AppHost.texts(host.top()).contains("Badge pickup"));
        assertEquals("1", DatabaseHelper.findRecord("messages", "id", "8002").getText("read"));
    }

    @Test
    public void aChatNotificationOpensItsConversation() {
        host.toModules(true);
        Intent intent = launcher(Launcher.class);
        intent.putExtra("notificationClicked", true);
        intent.putExtra("conversationId", "7001");
        host.start(intent);

        assertTrue(host.runUntil(a -> content(a) instanceof ConversationDetailFragment && content(a).getView() != null, 30000));
        assertEquals("7001", content(host.top()).getArguments().getString("id"));
        assertTrue(AppHost.texts(host.top()).toString(), AppHost.texts(host.top()).contains("Ben Okafor"));
    }
}
