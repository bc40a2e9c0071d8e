package com.melvovio.app.modules.settings;

import static com.melvovio.app.AppHost.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.melvovio.app.AppHost;
import com.melvovio.app.modules.agenda.AgendaTest;
import com.melvovio.app.modules.launcher.EventFragment;
import com.melvovio.app.modules.profile.ProfileFragment;
import com.melvovio.app.modules.profile.ProfileTest;
import com.melvovio.app.utils.Database;
import com.melvovio.app.utils.UserUtils;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * Settings of "Melvovio Summit 2027", opened from Anna Berg's "My profile" after she logged in,
 * with the API stand-in serving the event.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
    }

    /** Logs in as Anna, opens the summit, its "My profile" and there the settings cell. */
    private Activity openSettings() {
        Activity profile = ProfileTest.openProfile(host);
        // the settings cell is put first in the push row
        ((LinearLayout) profile.findViewById(R.id.container_4)).getChildAt(0).performClick();
        assertTrue(host.runUntil(a -> a != profile && content(a) instanceof SettingsFragment && content(a).getView() != null, 30000));
        return host.top();
    }

    @Test
    public void logoutWithUnsyncedDataWarnsFirstThenClearsTheUser() {
        Activity settings = openSettings();
        assertTrue(UserUtils.PreferenceHelper.hasAccount(settings));
        // a check-in scanned offline and not sent yet
        ContentValues checkin = new ContentValues();
        checkin.put("eventid", "1001");
        checkin.put("synced", "0");
        Database.DatabaseHelper.insert("checkins", checkin);

        settings.findViewById(R.id.logout).performClick();
        host.step();
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(warning);
        assertTrue(warning.isShowing());
        assertTrue(UserUtils.PreferenceHelper.hasAccount(settings));

        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserUtils.PreferenceHelper.hasAccount(settings));
        assertTrue(settings.isFinishing() || settings.isDestroyed());
        // the app starts again from its splash, on the summit
        assertTrue(host.runUntil(a -> a != settings && AppHost.content(a) instanceof EventFragment
                && AppHost.list(a) != null && AppHost.list(a).getCount() > 0, 60000));
    }

    @Test
    public void changingTheLanguageInSettingsChangesTheAppsTexts() {
        Activity settings = openSettings();
        assertEquals("Language", ((TextView) settings.findViewById(R.id.langtitle)).getText().toString());

        settings.findViewById(R.id.lang).performClick();
        AlertDialog languages = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(languages).clickOnItem(java.util.Arrays.asList(shadowOf(languages).getItems()).indexOf("Nederlands"));
        // the app starts again from its splash, in Dutch
        assertTrue(host.runUntil(a -> a != settings && AppHost.content(a) instanceof EventFragment
                && AppHost.list(a) != null && AppHost.list(a).getCount() > 0, 60000));
        assertEquals("Instellingen", Localization.translate("profile_action_settings"));
        Activity launcher = host.top();
        assertEquals("Zoeken", shadowOf(launcher).getOptionsMenu().findItem(R.id.launcher_search).getTitle().toString());
        Activity profile = host.openModule(launcher, "My profile");
        assertTrue(content(profile) instanceof ProfileFragment);
        assertTrue(AppHost.texts(profile).toString(), AppHost.texts(profile).contains("Instellingen"));

        // the agenda and a session's detail in Dutch too
        profile.finish();
        Activity agenda = host.openModule(launcher, "Agenda");
        assertTrue(host.runUntil(a -> AppHost.texts(a).containsAll(Arrays.asList("Sessies", "Mijn agenda")) && AgendaTest.rows(a, 0).contains("Opening keynote"), 60000));
        AgendaTest.row(agenda, "Opening keynote").performClick();
        assertTrue(host.runUntil(a -> a != agenda && AppHost.texts(a).contains("Aan kalender toevoegen"), 30000));
    }
}
