package com.melvovio.app.modules.profile;

import static com.melvovio.app.AppHost.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;


import com.melvovio.app.AppHost;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * My profile opened from the launcher of "Melvovio Summit 2027" after Anna Berg (Product lead at
 * Melvovio, scan code usr5001) logged in, with the API stand-in serving her record.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ProfileTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
    }

    /** Logs in as Anna (Partner Day asks for it), opens the summit and its "My profile". */
    public static Activity openProfile(AppHost host) {
        Activity profile = host.openModule(host.toModules(true), "My profile");
        assertTrue(content(profile) instanceof ProfileFragment);
        // The profile's own fetch (ProfileFetchTask, on the serial AsyncTask executor) redraws its
        // cells when it lands: a task queued behind it runs once it has, then its result is shown.
        CountDownLatch fetched = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        assertTrue(host.runUntil(a -> fetched.getCount() == 0, 30000));
        host.step();
        return profile;
    }

    @Test
    public void myProfileShowsTheUserFetchedFromTheServer() {
        Activity profile = openProfile(host);
        host.run(1000);
        assertTrue(ApiServer.requests().contains("checklogin"));
        List<String> texts = AppHost.texts(profile);
        assertTrue(texts.toString(), texts.contains("Anna Berg"));
        assertTrue(texts.toString(), texts.contains("Product lead"));
        assertTrue(texts.toString(), texts.contains("Melvovio"));
        // the badge: a barcode of her scan code
        assertTrue(texts.toString(), texts.contains("usr5001"));
        assertNotNull(((ImageView) profile.findViewById(R.id.barcode)).getDrawable());
    }

    @Test
    public void aStatusSavedOnTheStatusScreenShowsInMyProfile() {
        Activity profile = openProfile(host);
        // the status cell follows the interests cell
        ((LinearLayout) profile.findViewById(R.id.container_1)).getChildAt(1).performClick();
        assertTrue(host.runUntil(a -> a != profile && content(a) instanceof StatusFragment && content(a).getView() != null, 30000));
        Activity status = host.top();
        EditText text = status.findViewById(R.id.editText);
        status.findViewById(R.id.preset_2).performClick();
        String chosen = text.getText().toString();
        assertTrue(chosen, chosen.length() > 0);
        text.setText("Looking for partners in logistics");
        shadowOf(status).clickMenuItem(1);
        assertTrue(host.runUntil(a -> a == profile, 30000));
        assertEquals(1, java.util.Collections.frequency(ApiServer.requests(), "mood/save"));
        assertTrue(host.runUntil(a -> AppHost.texts(a).contains("Looking for partners in logistics"), 10000));
    }

    @Test
    public void personalInfoEditedAndSavedReachesTheServerAndShowsInMyProfile() {
        Activity profile = openProfile(host);
        ((LinearLayout) profile.findViewById(R.id.container_0)).getChildAt(0).performClick();
        assertTrue(host.runUntil(a -> a != profile && content(a) instanceof PersonalInfoFragment && content(a).getView() != null, 30000));
        Activity info = host.top();
        assertTrue(AppHost.texts(info).toString(), AppHost.texts(info).containsAll(Arrays.asList("First name", "Company")));
        EditText company = ((PersonalInfoFragment) content(info)).inputs.get(3);
        assertEquals("Melvovio", company.getText().toString());
        company.setText("Melvovio Labs");
        shadowOf(info).clickMenuItem(1);
        assertTrue(host.runUntil(a -> a == profile, 30000));
        assertEquals(1, java.util.Collections.frequency(ApiServer.requests(), "profile/save"));
        assertTrue(host.runUntil(a -> AppHost.texts(a).contains("Melvovio Labs"), 10000));
    }

    @Test
    public void interestsAddedAsTagsAndDeletedShowInMyProfile() {
        Activity profile = openProfile(host);
        ((LinearLayout) profile.findViewById(R.id.container_1)).getChildAt(0).performClick();
        assertTrue(host.runUntil(a -> a != profile && content(a) instanceof InterestsFragment && content(a).getView() != null, 30000));
        Activity screen = host.top();
        LinearLayout list = screen.findViewById(R.id.container);
        assertEquals(0, list.getChildCount());
        EditText tags = screen.findViewById(R.id.editText);
        tags.setText("Design, ,Music");
        tags.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(host.runUntil(a -> list.getChildCount() == 2, 10000));
        assertEquals(2, java.util.Collections.frequency(ApiServer.requests(), "interest/add"));
        assertEquals("", tags.getText().toString());
        int design = AppHost.texts(screen).indexOf("Design") < AppHost.texts(screen).indexOf("Music") ? 0 : 1;
        list.getChildAt(design).performClick();
        assertTrue(host.runUntil(a -> list.getChildCount() == 1, 10000));
        assertTrue(ApiServer.requests().contains("interest/delete"));
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Music"));
        assertTrue(AppHost.texts(screen).toString(), !AppHost.texts(screen).contains("Design"));
        screen.finish();
        assertTrue(host.runUntil(a -> a == profile && AppHost.texts(a).contains("Music"), 10000));
    }

    @Test
    public void thePushSwitchTurnedOffStaysOffOnTheServerAndOnReopening() throws Exception {
        Activity launcher = host.toModules(true);
        // a slow network: the profile's fetch (on the serial AsyncTask executor) waits behind this
        CountDownLatch network = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                network.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        Activity profile = host.openModule(launcher, "My profile");
        SwitchCompat push = profile.findViewById(R.id.switchview);
        // opening the event registered its push channel, enabled
        assertTrue(push.isChecked());
        // the fetch's answer comes in as the user turns push off: the switch stays as tapped
        network.countDown();
        CountDownLatch fetched = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        assertTrue(fetched.await(30, TimeUnit.SECONDS));
        push.performClick();
        host.step();
        assertFalse(push.isChecked());
        // the app has stored the server's answer before the user reopens the profile
        assertTrue(host.runUntil(a -> !BackgroundTaskUtil.isRunning("MyProfileAllowPushTask"), 30000));
        assertFalse(push.isChecked());
        assertEquals("1", ApiServer.kept("pushchannels").get(0).getAsJsonObject().get("isdisabled").getAsString());
        profile.finish();
        assertTrue(host.runUntil(a -> a == launcher, 10000));
        Activity again = host.openModule(launcher, "My profile");
        assertFalse(((SwitchCompat) again.findViewById(R.id.switchview)).isChecked());
    }
}
