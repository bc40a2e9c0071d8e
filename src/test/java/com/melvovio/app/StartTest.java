package com.melvovio.app;

import static com.melvovio.app.AppHost.click;
import static com.melvovio.app.AppHost.content;
import static com.melvovio.app.AppHost.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;


import com.melvovio.app.modules.launcher.EventFragment;
import com.melvovio.app.modules.launcher.EventsFragment;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.modules.launcher.LauncherDrawer;
import com.melvovio.app.modules.launcher.LauncherList;
import com.melvovio.app.modules.launcher.LauncherListLeft;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The program started from its launcher activity against the API stand-in (three events: the open
 * "Melvovio Summit 2027", "Partner Day 2027" behind a text login and "Speakers Dinner 2027" behind
 * a pincode, 4827).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
    }

    /** From the launcher activity to the list of events. */
    private Activity startToEvents() {
        host.launch();
        assertTrue(host.runUntil(a -> content(a) instanceof EventsFragment && list(a) != null && list(a).getCount() > 0, 60000));
        return host.top();
    }

    /** Chooses the event of the list with this name. */
    private void choose(Activity events, String name) {
        click(list(events), "name", name);
    }

    @Test
    public void startShowsTheEventsThenTheModulesOfTheEventChosen() {
        Activity events = startToEvents();
        assertTrue(events instanceof Launcher);
        List<String> texts = AppHost.texts(events);
        assertTrue(texts.toString(), texts.contains("Melvovio Summit 2027"));
        assertTrue(texts.toString(), texts.contains("Partner Day 2027"));
        assertTrue(ApiServer.requests().contains("getApp"));

        choose(events, "Melvovio Summit 2027");
        assertTrue(host.runUntil(a -> a != events && content(a) instanceof EventFragment && list(a).getCount() > 0, 60000));
        Activity modules = host.top();
        assertTrue(ApiServer.requests().contains("getEvent"));
        assertEquals("1001", EventManager.getInstance().getEventId());
        // the event's modules, among them the attendees (the list is longer than the screen)
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list(modules).getCount(); i++) {
            titles.add(((DataRecord) list(modules).getItemAtPosition(i)).getText("title"));
        }
        assertTrue(titles.toString(), titles.contains("Attendees"));
        assertTrue(AppHost.texts(modules).contains(titles.get(0)));
    }

    /** The colour of the splash image the screen shows (seed: the app's is orange, the summit's green), or 0 for none. */
    private static int splash(Activity activity) {
        ImageView splash = activity.findViewById(R.id.splash);
        return splash != null && splash.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) splash.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    @Test
    public void theAppsSplashShowsAtTheStartAndTheEventsWhileItLoads() {
        Activity events = startToEvents();
        // the app's splash, stored by the first start, shows at the next
        host.launch();
        assertTrue(host.runUntil(a -> splash(a) == Color.rgb(0xE4, 0x57, 0x2E), 30000));
        assertTrue(host.runUntil(a -> a != events && content(a) instanceof EventsFragment && list(a).getCount() > 0, 60000));

        // an event opened loads behind a splash: the app's while the event's own is not stored yet, then the event's
        for (int open = 0; open < 2; open++) {
            Activity list = host.top();
            List<Integer> shown = new java.util.ArrayList<>();
            choose(list, "Melvovio Summit 2027");
            assertTrue(host.runUntil(a -> {
                shown.add(splash(a));
                return a != list && content(a) instanceof EventFragment && list(a).getCount() > 0;
            }, 60000));
            assertTrue(shown.toString(), shown.contains(open == 0 ? Color.rgb(0xE4, 0x57, 0x2E) : Color.rgb(0x0B, 0x6E, 0x4F)));
            host.top().finish();
            assertTrue(host.runUntil(a -> a == list, 30000));
        }
    }

    @Test
    public void aLoginTheEventDemandsRefusesAWrongOneAndGoesOnWithARightOne() {
        Activity events = startToEvents();
        choose(events, "Partner Day 2027");
        assertTrue(host.runUntil(a -> a instanceof Login, 60000));
        Login login = (Login) host.top();

        ((EditText) login.findViewById(R.id.edittext)).setText("anna@melvovio.test");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.submit).performClick();
        assertTrue(host.runUntil(a -> a.findViewById(R.id.error) != null
                && a.findViewById(R.id.error).getVisibility() == View.VISIBLE && a.findViewById(R.id.submit).isEnabled(), 30000));
        assertTrue(host.top() instanceof Login);
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.password)).setText("anna-pass");
        login.findViewById(R.id.submit).performClick();
        assertTrue(host.runUntil(a -> a == events, 30000));
        assertTrue(login.isFinishing());

        choose(events, "Partner Day 2027");
        assertTrue(host.runUntil(a -> a instanceof LauncherList && list(a) != null && list(a).getCount() > 0, 60000));
        assertTrue(AppHost.texts(host.top()).contains("Partners"));
    }

    /** From the start through the pincode login to the modules of Speakers Dinner 2027. */
    private Activity toDinnerModules() {
        Activity events = startToEvents();
        choose(events, "Speakers Dinner 2027");
        assertTrue(host.runUntil(a -> a instanceof Login, 60000));
        Login login = (Login) host.top();
        assertEquals("Your pincode", ((android.widget.TextView) login.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.password).getVisibility());
        ((EditText) login.findViewById(R.id.edittext)).setText("4827");
        login.findViewById(R.id.submit).performClick();
        assertTrue(host.runUntil(a -> a == events, 30000));
        choose(events, "Speakers Dinner 2027");
        assertTrue(host.runUntil(a -> a instanceof LauncherList && list(a) != null && list(a).getCount() > 0, 60000));
        return host.top();
    }

    @Test
    public void anEventBehindAPincodeOpensWithIt() {
        assertTrue(AppHost.texts(toDinnerModules()).contains("Evening programme"));
    }

    @Test
    public void anAppOlderThanTheReleaseIsToldOfTheUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        toDinnerModules();
        assertTrue(ApiServer.requests().contains("app/checkupdate"));
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("A new version of the app is available."));
    }

    @Test
    public void aModuleChosenInTheLauncherOpensItsScreen() {
        Activity events = startToEvents();
        choose(events, "Melvovio Summit 2027");
        assertTrue(host.runUntil(a -> content(a) instanceof EventFragment && list(a).getCount() > 0, 60000));
        Activity launcher = host.top();
        click(list(launcher), "title", "Attendees");
        assertTrue(host.runUntil(a -> a instanceof BaseActivity, 30000));
        Activity screen = host.top();
        assertEquals("com.melvovio.app.modules.attendees.AttendeeListFragment", content(screen).getClass().getName());
        assertEquals("2003", content(screen).getArguments().getString("launcherid"));
    }

    /** Opens the summit with the launcher the server names in its launcherview. */
    private Activity openSummitAs(String launcherview, Class<?> launcher) {
        ApiServer.setEvent("1001", "launcherview", launcherview);
        choose(startToEvents(), "Melvovio Summit 2027");
        assertTrue(host.runUntil(a -> launcher.isInstance(a) && content(a) != null && content(a).getView() != null, 60000));
        return host.top();
    }

    /** The position of the module with this title in a launcher's own list of rows. */
    private static int position(ListView rows, String title) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemAtPosition(i) instanceof DataRecord && title.equals(((DataRecord) rows.getItemAtPosition(i)).getText("title"))) {
                return i;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    /** Taps the row of the launcher's list at position and waits for its module in the content box. */
    private void tapModule(Activity launcher, ListView rows, int position) {
        String id = ((DataRecord) rows.getItemAtPosition(position)).getText("id");
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        assertTrue(host.runUntil(a -> a == launcher && content(a).getView() != null
                && id.equals(content(a).getArguments().getString("launcherid")), 30000));
        assertEquals("com.melvovio.app.modules.attendees.AttendeeListFragment", content(launcher).getClass().getName());
    }

    @Test
    public void theDrawerLauncherOpensItsFirstModuleAndTheModuleOfARowTapped() {
        Activity drawer = openSummitAs("slidein", LauncherDrawer.class);
        ListView rows = drawer.findViewById(R.id.drawer).findViewById(android.R.id.list);
        // with two events the back row and a separator come before the modules
        assertEquals(((DataRecord) rows.getItemAtPosition(2)).getText("id"), content(drawer).getArguments().getString("launcherid"));
        tapModule(drawer, rows, position(rows, "Attendees"));
    }

    @Test
    public void theLeftListLauncherOpensItsFirstModuleAndOneBelowTheScreen() {
        Activity left = openSummitAs("listleft", LauncherListLeft.class);
        ListView rows = left.findViewById(android.R.id.list);
        assertEquals(((DataRecord) rows.getItemAtPosition(0)).getText("id"), content(left).getArguments().getString("launcherid"));
        assertTrue(position(rows, "Attendees") >= rows.getChildCount());
        tapModule(left, rows, position(rows, "Attendees"));
    }

    @Test
    public void theEventsAdShowsUnderItsModules() {
        choose(startToEvents(), "Melvovio Summit 2027");
        assertTrue(host.runUntil(a -> content(a) instanceof EventFragment
                && ((ViewGroup) a.findViewById(R.id.container)).getChildCount() > 0, 60000));
        ViewGroup ads = host.top().findViewById(R.id.container);
        assertTrue(ads.getChildAt(0) instanceof ImageView);
        assertEquals(View.VISIBLE, ads.getVisibility());
    }
}
