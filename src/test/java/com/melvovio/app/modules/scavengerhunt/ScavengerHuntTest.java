package com.melvovio.app.modules.scavengerhunt;

import static com.melvovio.app.AppHost.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.melvovio.app.AppHost;
import com.melvovio.app.EventData;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.attendees.AttendeeDetailFragment;
import com.melvovio.app.utils.EventLauncher;
import com.melvovio.app.utils.ScanFragment;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The scavenger hunt of "Melvovio Summit 2027" (launcher 2251, group 2290): the stands "Coffee
 * bar" (code HUNT-COFFEE) and "Robot stand" (HUNT-ROBOT). The camera is a device: the test hands
 * the scan screen what it would decode.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ScavengerHuntTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
    }

    private Activity openHunt() {
        Activity activity = host.start(new Intent(RuntimeEnvironment.getApplication(), TCActivity.class));
        EventData.open((TCActivity) activity, "1001");
        EventLauncher.open(activity, "2251");
        assertTrue(host.runUntil(a -> content(a) instanceof ScavengerHuntFragment && AppHost.list(a) != null
                && AppHost.list(a).getCount() == 2, 30000));
        return host.top();
    }

    /** Taps the scan button and hands the scan screen the code. */
    private void scan(Activity hunt, String code) {
        hunt.findViewById(R.id.add_button).performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof ScanFragment && content(a).getView() != null, 30000));
        ((ScanFragment) content(host.top())).onCodeScanned(new Result(code, null, null, BarcodeFormat.QR_CODE));
        assertTrue(host.runUntil(a -> a == hunt, 30000));
    }

    /** The icon of a stand's row as the list draws it. */
    private static int icon(ListView list, int position) {
        ImageView icon = list.getAdapter().getView(position, null, list).findViewById(R.id.icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void scanningAStandMarksItAndScanningAllShowsTheCongratulations() {
        Activity hunt = openHunt();
        ListView list = AppHost.list(hunt);
        assertEquals("Coffee bar", ((com.melvovio.app.utils.Attendee) list.getAdapter().getItem(0)).getName());
        assertEquals(R.drawable.scavenger_throphy, icon(list, 0));

        scan(hunt, "HUNT-COFFEE");
        host.run(500);
        assertEquals(R.drawable.scavenger_checked, icon(list, 0));
        assertEquals(R.drawable.scavenger_throphy, icon(list, 1));
        Dialog latest = ShadowDialog.getLatestDialog();
        assertFalse(latest != null && latest.isShowing());
        assertTrue(host.runUntil(a -> ApiServer.kept("scavengerhuntscans").size() == 1, 30000));
        JsonArray scans = ApiServer.kept("scavengerhuntscans");
        assertEquals("2291", scans.get(0).getAsJsonObject().get("value").getAsString());

        scan(hunt, "HUNT-ROBOT");
        host.run(500);
        assertEquals(R.drawable.scavenger_checked, icon(list, 1));
        Dialog congratulations = ShadowDialog.getLatestDialog();
        assertTrue(congratulations.isShowing());
        assertTrue(AppHost.texts(congratulations.getWindow().getDecorView()).contains("You found every stand!"));
    }

    @Test
    public void aStandOpensItsCatalogItem() {
        Activity hunt = host.openModule(host.toModules(false), "Scavenger hunt");
        assertTrue(host.runUntil(a -> AppHost.list(a) != null && AppHost.list(a).getCount() == 2, 30000));
        ListView list = AppHost.list(hunt);
        int robot = "Robot stand".equals(((com.melvovio.app.utils.Attendee) list.getAdapter().getItem(0)).getName()) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(robot, null, list), robot, robot);
        assertTrue(host.runUntil(a -> a != hunt && content(a) instanceof AttendeeDetailFragment && content(a).getView() != null, 30000));
        assertTrue(AppHost.texts(host.top()).toString(), AppHost.texts(host.top()).contains("Robot stand"));
        // a catalog item is no attendee that a meeting can invite
        assertEquals(View.GONE, host.top().findViewById(R.id.meetingrequest).getVisibility());
    }
}
