package com.melvovio.app.modules.checkin;

import static com.melvovio.app.AppHost.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.melvovio.app.AppHost;
import com.melvovio.app.EventData;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.profile.ProfileTest;
import com.melvovio.app.modules.agenda.AgendaTest;
import com.melvovio.app.utils.EventLauncher;
import com.melvovio.app.utils.PrefsHelper;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Check-in for "Melvovio Summit 2027", opened as its launcher opens it ("Check-in"), with the API
 * stand-in serving its registrants (scan codes usr5001 Anna Berg, usr5002 Ben Okafor, usr5003
 * Carla Rossi, usr5004 Dora Nagy) and keeping the check-ins posted to it. The camera is a device:
 * the test hands the scanner what it would decode.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CheckinTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The check-in dashboard of the event, opened as the launcher opens it (its row "Check-in", launcher 2010). */
    private Activity openDashboard() {
        Activity activity = host.start(new Intent(RuntimeEnvironment.getApplication(), TCActivity.class));
        EventData.open((TCActivity) activity, "1001");
        EventLauncher.open(activity, "2010");
        assertTrue(host.runUntil(a -> content(a) instanceof CheckinDetailFragment && a.findViewById(R.id.offline_switch) != null, 30000));
        return host.top();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The scan screen, opened from the dashboard's scan button. */
    private CheckinTabsFragment openScanner(Activity dashboard) {
        dashboard.findViewById(R.id.scan).performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof CheckinTabsFragment
                && ((CheckinTabsFragment) content(a)).inFragment != null
                && ((CheckinTabsFragment) content(a)).inFragment.resultContainer != null, 30000));
        return (CheckinTabsFragment) content(host.top());
    }

    private static List<String> popups(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.popupcontainer);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            texts.add(((TextView) container.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static Result scanned(String code) {
        return new Result(code, null, null, BarcodeFormat.QR_CODE);
    }

    @Test
    public void aSessionPickedInTheAgendaOpensTheSessionsCheckIn() {
        Activity dashboard = openDashboard();
        shadowOf(dashboard).clickMenuItem(45);
        assertTrue(host.runUntil(a -> AgendaTest.rows(a, 0).contains("Opening keynote"), 60000));
        Activity agenda = host.top();
        AgendaTest.row(agenda, "Opening keynote").performClick();
        assertTrue(host.runUntil(a -> a != agenda && content(a) instanceof CheckinDetailFragment && a.findViewById(R.id.offline_switch) != null, 30000));
        assertEquals("Opening keynote", host.top().getTitle().toString());
        assertEquals("session", content(host.top()).getArguments().getString("parenttype"));
        assertEquals("3001", content(host.top()).getArguments().getString("parentid"));
    }

    @Test
    public void theDashboardRebuiltOnARotationShowsTheEventsCount() {
        openDashboard();
        Activity rotated = host.recreate();
        assertTrue(host.runUntil(a -> a == rotated && a.findViewById(R.id.total_counter) != null && a.findViewById(R.id.no_content) != null, 30000));
        assertEquals(View.VISIBLE, rotated.findViewById(R.id.no_content).getVisibility());
    }

    @Test
    public void aRegistrantScannedIsCheckedInOnceAndAnUnknownCodeIsRefused() {
        CheckinTabsFragment tabs = openScanner(openDashboard());
        Activity scanner = host.top();
        assertEquals("0", text(scanner, R.id.checkins_total));

        tabs.handleResult(scanned("usr5002"));
        assertTrue(host.runUntil(a -> popups(a).contains("BEN OKAFOR CHECKED IN") && text(a, R.id.checkins_total).equals("1"), 30000));
        assertEquals("1", text(scanner, R.id.checkins_in));

        tabs.handleResult(scanned("5002"));
        assertTrue(host.runUntil(a -> popups(a).contains("BEN OKAFOR ALREADY CHECKED IN"), 30000));
        assertEquals("1", text(scanner, R.id.checkins_total));

        tabs.handleResult(scanned("usr9999"));
        assertTrue(host.runUntil(a -> a.findViewById(R.id.view_error).getVisibility() == View.VISIBLE, 30000));
        assertEquals("Unknown code", text(scanner, R.id.error_msg));
        assertEquals("1", text(scanner, R.id.checkins_total));
    }

    @Test
    public void aTypedCodeChecksInLikeAScannedOne() {
        CheckinTabsFragment tabs = openScanner(openDashboard());
        tabs.inFragment.onCodeScanned("USR5004");
        assertTrue(host.runUntil(a -> popups(a).contains("DORA NAGY CHECKED IN"), 30000));
    }

    /** The row of the search list, laid out. */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void aSearchedRegistrantCheckedInThenOutShowsInTheCheckedOutList() {
        Activity dashboard = openDashboard();
        dashboard.findViewById(R.id.search).performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof CheckinSearchFragment && ((CheckinSearchFragment) content(a)).searchView != null, 30000));
        CheckinSearchFragment search = (CheckinSearchFragment) content(host.top());
        Activity screen = host.top();

        search.searchView.setQuery("Okafor", true);
        assertTrue(host.runUntil(a -> search.adapter != null && search.adapter.getItemCount() == 1, 30000));
        assertTrue(ApiServer.requests().contains("registrant/search"));

        row(search.recyclerView, 0).itemView.findViewById(R.id.iv_check_in).performClick();
        assertTrue(host.runUntil(a -> "1".equals(text(a, R.id.checkins_total)), 30000));
        TextView status = row(search.recyclerView, 0).itemView.findViewById(R.id.tv_registrant_checkin_status);
        assertEquals("CHECKED IN", status.getText().toString());

        row(search.recyclerView, 0).itemView.findViewById(R.id.iv_check_out).performClick();
        assertTrue(host.runUntil(a -> "1".equals(text(a, R.id.checkins_out)) && "0".equals(text(a, R.id.checkins_in)), 30000));

        screen.findViewById(R.id.checkins_out_ll).performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof CheckinListFragment2 && ((CheckinListFragment2) content(a)).adapter != null
                && ((CheckinListFragment2) content(a)).adapter.getItemCount() == 1, 30000));
        assertTrue(ApiServer.requests().contains("checkin/checkedOutRegistrants"));
        CheckinListFragment2 checkedOut = (CheckinListFragment2) content(host.top());
        assertEquals("Ben Okafor", row(checkedOut.recyclerView, 0).itemView.findViewById(R.id.tv_registrant_name) instanceof TextView
                ? ((TextView) row(checkedOut.recyclerView, 0).itemView.findViewById(R.id.tv_registrant_name)).getText().toString() : null);
    }

    @Test
    public void aCheckInMadeOfflineIsKeptAndReachesTheServerWhenBackOnline() {
        Activity dashboard = openDashboard();
        ((SwitchCompat) dashboard.findViewById(R.id.offline_switch)).setChecked(true);
        assertTrue(host.runUntil(a -> PrefsHelper.OfflineCheckIn.isOfflineUsage(a, "1001")
                && a.findViewById(R.id.offline_progress_bar).getVisibility() == View.GONE, 30000));
        assertTrue(ApiServer.requests().contains("registrant/downloadlist"));

        CheckinTabsFragment tabs = openScanner(dashboard);
        tabs.handleResult(scanned("usr5003"));
        assertTrue(host.runUntil(a -> popups(a).contains("CARLA ROSSI CHECKED IN") && "1".equals(text(a, R.id.checkins_total)), 30000));
        assertFalse(ApiServer.requests().contains("checkin/checkin"));
        assertEquals(1, DatabaseHelper.countRows("checkins", "synced", "0"));

        host.top().finish();
        assertTrue(host.runUntil(a -> a == dashboard, 30000));
        ((SwitchCompat) dashboard.findViewById(R.id.offline_switch)).setChecked(false);
        assertTrue(host.runUntil(a -> DatabaseHelper.countRows("checkins", "synced", "0") == 0, 30000));
        assertTrue(ApiServer.requests().contains("checkin/upload"));

        // The stand-in now counts Carla among the checked in.
        dashboard.findViewById(R.id.checkins_total_ll).performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof CheckinListFragment2 && ((CheckinListFragment2) content(a)).adapter != null
                && ((CheckinListFragment2) content(a)).adapter.getItemCount() == 1, 30000));
    }

    /** The cell of a list of cells that shows this text. */
    private static View cell(ViewGroup cells, String text) {
        for (int i = 0; i < cells.getChildCount(); i++) {
            View child = cells.getChildAt(i);
            if (child instanceof TextView ? ((TextView) child).getText().toString().equals(text)
                    : child instanceof ViewGroup && cell((ViewGroup) child, text) != null) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void aLoggedInUserChecksThemselvesInFromMyProfile() {
        Activity profile = ProfileTest.openProfile(host);
        String checkIn = Localization.translateDeprecated(profile, "checkin_label_check_in");
        String checkOut = Localization.translateDeprecated(profile, "checkin_label_check_out");
        ViewGroup cells = profile.findViewById(R.id.container_1);
        View cell = cell(cells, checkIn);
        assertTrue(AppHost.texts(profile).toString(), cell != null);

        cell.performClick();
        assertTrue(host.runUntil(a -> cell(cells, checkOut) != null && cell.isEnabled(), 30000));
        assertTrue(ApiServer.requests().contains("checkin/checkin"));
    }
}
