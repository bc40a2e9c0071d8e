package com.melvovio.app.modules.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.AppHost;
import com.melvovio.app.EventData;
import com.melvovio.app.TCActivity;
import com.melvovio.app.loopdcontainer.LoopdEventTimelineActivity;
import com.melvovio.app.loopdcontainer.LoopdLoginActivity;
import com.melvovio.app.utils.ConfigRecord;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * The navbar event switcher of the container app (this build with R.bool.loopdapp true): the
 * launcher of "Melvovio Summit 2027" lists the recent events and "MORE" in its action bar.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = EventSwitcherTest.ContainerFlavour.class)
public class EventSwitcherTest {

    /** The container build: R.bool.loopdapp true, every other resource as built. */
    @Implements(Resources.class)
    public static class ContainerFlavour extends ShadowResources {
        @RealObject
        Resources real;

        @Implementation
        protected boolean getBoolean(int id) {
            return id == R.bool.loopdapp || reflector(ResourcesReflector.class, real).getBoolean(id);
        }
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
    }

    /** Opens the summit's launcher and returns its navbar event list. */
    private Spinner openSwitcher() {
        Activity activity = host.start(new Intent(RuntimeEnvironment.getApplication(), TCActivity.class));
        EventData.open((TCActivity) activity, "1001");
        // Partner Day was opened in the container before: its data is kept (a timestamp)
        ContentValues loaded = new ContentValues();
        loaded.put("timestamp", "1");
        DatabaseHelper.update("events", loaded, "id = ?", new String[]{"1002"});
        Navigator.open(activity, new Intent().putExtra("eventid", "1001"), Navigator.LAUNCHER, "");
        assertTrue(host.runUntil(a -> a instanceof BaseLauncher, 30000));
        Spinner spinner = (Spinner) ((AppCompatActivity) host.top()).getSupportActionBar().getCustomView();
        host.step();
        return spinner;
    }

    private static int position(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            if (item instanceof ConfigRecord ? name.equals(((ConfigRecord) item).getText("name")) : name.equals(item)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void anotherEventChosenInTheNavbarIsOpenedThroughItsSplash() {
        Spinner spinner = openSwitcher();
        Activity launcher = host.top();
        assertEquals(position(spinner, "Melvovio Summit 2027"), spinner.getSelectedItemPosition());
        assertEquals(spinner.getCount() - 1, position(spinner, "MORE"));

        spinner.setSelection(position(spinner, "Partner Day 2027"));
        // the splash loads Partner Day, which asks for a login
        assertTrue(host.runUntil(a -> a instanceof LoopdLoginActivity, 30000));
        assertEquals("1002", host.top().getIntent().getStringExtra("eventid"));
        assertTrue(launcher.isFinishing() || launcher.isDestroyed());
    }

    @Test
    public void moreInTheNavbarOpensTheEventTimeline() {
        Spinner spinner = openSwitcher();
        spinner.setSelection(position(spinner, "MORE"));
        assertTrue(host.runUntil(a -> a instanceof LoopdEventTimelineActivity, 30000));
        // the event cards, each scrolled into view
        RecyclerView timeline = AppHost.find(host.top().getWindow().getDecorView(), RecyclerView.class);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < timeline.getAdapter().getItemCount(); i++) {
            timeline.scrollToPosition(i);
            host.step();
            cards.addAll(AppHost.texts(host.top()));
        }
        assertTrue(cards.toString(), cards.contains("Melvovio Summit 2027"));
    }
}
