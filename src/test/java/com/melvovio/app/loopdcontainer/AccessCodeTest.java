package com.melvovio.app.loopdcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.melvovio.app.AppHost;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The container flavour's entry: an access code, scanned or typed, is resolved by the API
 * stand-in (seed "appcontainer": SUMMIT27 opens app 300001293, event 1001 "Melvovio Summit
 * 2027"); the event's splash loads it and the event timeline follows. The camera is a device: the
 * test hands the scanner what it would decode.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccessCodeTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The container's entry, its first run's wizard closed. */
    private Activity openEntry() {
        Activity entry = host.start(new Intent(RuntimeEnvironment.getApplication(), LoopdAccessCodeActivity.class));
        assertTrue(host.runUntil(a -> a instanceof LoopdWizardActivity, 30000));
        host.top().onBackPressed();
        assertTrue(host.runUntil(a -> a == entry, 30000));
        return entry;
    }

    @Test
    public void aScannedAccessCodeOpensItsEventThroughTheSplashOnToTheTimeline() {
        // The scanner is a BaseFragment, which (with R.bool.loopdapp false, as in this build's
        // values) closes its screen while no event is current: an event opened before is.
        EventManager.getInstance().setCurrentEvent(RuntimeEnvironment.getApplication(), "1002");
        Activity entry = openEntry();
        entry.findViewById(R.id.access_code_scan).performClick();
        assertTrue(host.runUntil(a -> a instanceof LoopdScanAccessCodeActivity
                && ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.scan_access_code_container) != null, 30000));
        AccessCodeActivity scanner = (AccessCodeActivity) ((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentById(R.id.scan_access_code_container);

        scanner.onCodeScanned(new Result("SUMMIT27", null, null, BarcodeFormat.QR_CODE));

        assertTrue(host.runUntil(a -> a instanceof LoopdEventTimelineActivity
                && AppHost.texts(a).contains("Melvovio Summit 2027"), 60000));
        assertEquals("1001", DatabaseHelper.findRecord("appcontainer", "accesscode", "SUMMIT27").getText("tceventid"));
        assertEquals("300001293", AppConfig.appId);
        assertEquals("1001", EventManager.getInstance().getEventId());
        assertTrue(ApiServer.requests().containsAll(java.util.Arrays.asList("appcontainer/get", "appearance/get", "app/get", "getEvent")));
    }

    @Test
    public void theFirstRunShowsTheWizardOnceAndItAsksForTheLocation() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LoopdAccessCodeActivity.class);
        Activity entry = host.start(start);
        assertTrue(host.runUntil(a -> a instanceof LoopdWizardActivity && a.findViewById(R.id.wizard_location_button) != null, 30000));
        Activity wizard = host.top();
        wizard.findViewById(R.id.wizard_location_button).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(wizard).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // the user allows it in the system's dialog
        wizard.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        assertTrue(host.runUntil(a -> a == entry, 30000));

        host.start(start);
        host.run(500);
        assertTrue(host.top() instanceof LoopdAccessCodeActivity);
    }

    @Test
    public void anUnknownCodeLeavesTheEntryUsable() {
        Activity entry = openEntry();
        ((android.widget.EditText) entry.findViewById(R.id.access_code_input)).setText("NOSUCHCODE");
        entry.findViewById(R.id.access_code_ok).performClick();
        assertTrue(host.runUntil(a -> ApiServer.requests().contains("appcontainer/get")
                && a.findViewById(R.id.access_code_ok).getVisibility() == View.VISIBLE, 30000));
        assertEquals(0, entry.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertTrue(host.top() instanceof LoopdAccessCodeActivity);
    }

    @Test
    public void removingARecentEventTakesItOffTheList() {
        Activity entry = openEntry();
        ((android.widget.EditText) entry.findViewById(R.id.access_code_input)).setText("SUMMIT27");
        entry.findViewById(R.id.access_code_ok).performClick();
        assertTrue(host.runUntil(a -> a instanceof LoopdEventTimelineActivity
                && AppHost.texts(a).contains("Melvovio Summit 2027"), 60000));

        Activity again = host.start(new Intent(RuntimeEnvironment.getApplication(), LoopdAccessCodeActivity.class));
        RecyclerView recent = again.findViewById(R.id.access_code_recent_events);
        host.run(500);
        assertEquals(1, recent.getAdapter().getItemCount());
        again.findViewById(R.id.access_code_recent_events_gear).performClick();
        host.run(500);
        View delete = recent.getChildAt(0).findViewById(R.id.event_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertTrue(!DatabaseHelper.queryList("launchers", "eventid = ?", new String[]{"1001"}).isEmpty());

        delete.performClick();
        host.run(500);

        assertEquals(0, recent.getAdapter().getItemCount());
        assertEquals("0", DatabaseHelper.findRecord("events", "id", "1001").getText("timestamp"));
        assertTrue(DatabaseHelper.queryList("launchers", "eventid = ?", new String[]{"1001"}).isEmpty());
    }
}
