package com.melvovio.app;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's silent refresh (getApp, then getEvent for the open event) through the real client and
 * response handler against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataLoaderTest {

    private TCActivity activity;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        ApiServer.reset();
        activity = Robolectric.buildActivity(TCActivity.class).create().get();
        EventManager.getInstance().setCurrentEvent(activity, "1001");
    }

    /** How many launchers the stand-in's seed gives the summit. */
    private static int seededLaunchers() {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(ApiServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        return seed.getAsJsonObject("events").getAsJsonObject("1001").getAsJsonObject("data").getAsJsonArray("launchers").size();
    }

    /** The getApp and getEvent calls the stand-in received, in order. */
    private static List<String> appCalls() {
        List<String> calls = new ArrayList<String>(ApiServer.requests());
        calls.retainAll(Arrays.asList("getApp", "getEvent"));
        return calls;
    }

    @Test
    public void getAppThenGetEventStoreAppEventsAndLaunchers() {
        new AppDataLoader(activity).run();

        assertEquals(Arrays.asList("getApp", "getEvent"), appCalls());
        assertEquals("Melvovio Events", DatabaseHelper.findRecord("app", "id", "300001293").getText("name"));
        assertEquals(3, DatabaseHelper.countRows("events"));
        // the app's environment goes with each of its events
        assertEquals("aws-eu", DatabaseHelper.findRecord("events", "id", "1002").getText("environment"));
        assertEquals(seededLaunchers(), DatabaseHelper.count("launchers", "eventid", "1001"));
        assertEquals("Agenda", DatabaseHelper.findRecord("launchers", "id", "2001").getText("title"));
    }

    /** With the stored timestamps the server answers 304 and what is stored stays as it is. */
    @Test
    public void notModifiedAnswerKeepsWhatIsStored() {
        new AppDataLoader(activity).run();
        ContentValues values = new ContentValues();
        values.put("title", "Kept");
        DatabaseHelper.update("launchers", values, "id = ?", new String[]{"2001"});

        new AppDataLoader(activity).run();

        assertEquals(Arrays.asList("getApp", "getEvent", "getApp", "getEvent"), appCalls());
        assertEquals("Kept", DatabaseHelper.findRecord("launchers", "id", "2001").getText("title"));
        assertEquals(seededLaunchers(), DatabaseHelper.count("launchers", "eventid", "1001"));
    }
}
