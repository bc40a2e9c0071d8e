package com.melvovio.app.utils.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.melvovio.app.modules.activityfeed.ActivityFeedStore;
import com.melvovio.app.utils.AttendeeParser;
import com.melvovio.app.utils.DataRecord;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The local store: server rows parsed into their tables and read back through the lookups the
 * screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /** The data part of a getEvent answer, as the server sends it. */
    private static final String EVENT_DATA = "{"
            + "\"events\":[{\"id\":\"1001\",\"appid\":\"300001293\",\"name\":\"Summit\",\"timezone\":\"Europe/Brussels\",\"timestamp\":\"42\"}],"
            + "\"launchers\":["
            + "{\"id\":\"2001\",\"eventid\":\"1001\",\"moduletypeid\":\"1\",\"title\":\"Agenda\",\"order_value\":\"2\"},"
            + "{\"id\":\"2002\",\"eventid\":\"1001\",\"moduletypeid\":\"14\",\"title\":\"Attendees\",\"order_value\":\"10\"}],"
            + "\"sessions\":[{\"id\":\"3001\",\"eventid\":\"1001\",\"name\":\"Opening\",\"description\":null,"
            + "\"starttime\":\"09h00\",\"startdate\":\"2026-12-14 09:00:00\",\"unknownfield\":\"x\"}]"
            + "}";

    @Before
    public void setUp() {
        DatabaseHelper.initialize(RuntimeEnvironment.getApplication());
    }

    private static void storeEventData() throws Exception {
        JSONObject data = new JSONObject(EVENT_DATA);
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String table = keys.next();
            assertTrue(table, Tables.tables.containsKey(table));
            AttendeeParser.parse(table, data.getJSONArray(table));
        }
    }

    @Test
    public void parsedRowsComeBackThroughTheScreensLookups() throws Exception {
        storeEventData();

        // found
        assertEquals("Europe/Brussels", DatabaseHelper.getFirstRecord("events", "id", "1001").getTextOrDefault("timezone", "UTC"));
        assertEquals("Attendees", DatabaseHelper.findRecord("launchers", "eventid == '1001' AND moduletypeid", "14").getText("title"));
        List<DataRecord> launchers = DatabaseHelper.query("launchers", "eventid", "1001", "order_value +0 DESC, id");
        assertEquals(2, launchers.size());
        assertEquals("2002", launchers.get(0).get("id"));
        assertEquals(2, DatabaseHelper.countWhere("launchers", "eventid", "1001"));
        DataRecord session = DatabaseHelper.queryFirst("sessions", "id", "3001");
        assertEquals("Opening", session.get("name"));
        // a JSON null is no value; keys that are no column of the table are left out
        assertFalse(session.has("description"));
        assertFalse(session.values.containsKey("unknownfield"));

        // not found: an empty record, an empty list, 0
        DataRecord missing = DatabaseHelper.findRecord("launchers", "eventid == '1001' AND moduletypeid", "99");
        assertNotNull(missing);
        assertFalse(missing.hasValue("id"));
        assertNull(missing.getText("title"));
        assertTrue(DatabaseHelper.queryWhere("launchers", "eventid", "1002").isEmpty());
        assertEquals(0, DatabaseHelper.count("launchers", "eventid", "1002"));
    }

    @Test
    public void rowWithAStoredIdReplacesItWhileRowsWithoutIdAreAdded() throws Exception {
        storeEventData();
        AttendeeParser.parse("launchers", new JSONObject("{\"id\":\"2001\",\"eventid\":\"1001\",\"moduletypeid\":\"1\",\"title\":\"Programme\"}"));

        assertEquals(2, DatabaseHelper.countRows("launchers"));
        assertEquals("Programme", DatabaseHelper.getRecord("launchers", "id", "2001").getText("title"));

        JSONArray meta = new JSONArray("[{\"registrantid\":\"7\",\"value\":\"VIP\"}]");
        AttendeeParser.insertRows("registrantmetavalue", meta);
        AttendeeParser.insertRows("registrantmetavalue", meta);
        assertEquals(2, DatabaseHelper.countRows("registrantmetavalue", "registrantid", "7"));
    }

    /**
     * The download form: every row gets the table's extra values; with a clause a row matching
     * the key columns is updated, any other row inserted.
     */
    @Test
    public void upsertWithClauseUpdatesTheMatchingRowAndInsertsTheOthers() throws Exception {
        HashMap<String, ContentValues> extra = new HashMap<>();
        ContentValues values = new ContentValues();
        values.put("from_downloader", "1");
        values.put("synced", "1");
        extra.put("checkins", values);
        String clause = "registrantid =? AND parentid =?";
        String[] keys = {"registrantid", "parentid"};

        AttendeeParser.store("checkins", new JSONArray("[{\"registrantid\":\"7\",\"parentid\":\"3001\",\"action\":\"checkin\",\"ctime\":\"100\"}]"), extra, clause, keys);
        AttendeeParser.parseIntoTableWithClause("checkins", new JSONArray("["
                + "{\"registrantid\":\"7\",\"parentid\":\"3001\",\"action\":\"checkout\",\"ctime\":\"200\"},"
                + "{\"registrantid\":\"8\",\"parentid\":\"3001\",\"action\":\"checkin\",\"ctime\":\"150\"}]"), extra, clause, keys);

        assertEquals(2, DatabaseHelper.countRows("checkins"));
        DataRecord updated = DatabaseHelper.query("checkins", "registrantid = ? AND parentid = ?", new String[]{"7", "3001"});
        assertEquals("checkout", updated.getText("action"));
        assertEquals("200", updated.getText("ctime"));
        assertEquals(2, DatabaseHelper.countRecords("checkins", "synced", "1"));
        List<DataRecord> latest = DatabaseHelper.query("SELECT ctime FROM checkins WHERE from_downloader = '1' ORDER BY ctime DESC LIMIT 1");
        assertEquals("200", latest.get(0).getText("ctime"));
    }

    /** The feed's cache: a new answer replaces only the posts of its own source and scope. */
    @Test
    public void savedPostsReplaceOnlyTheirOwnSource() throws Exception {
        ActivityFeedStore.savePosts(new JSONArray("["
                + "{\"id\":\"1\",\"eventid\":\"1001\",\"source\":\"activityfeed\",\"text\":\"old\"},"
                + "{\"id\":\"2\",\"eventid\":\"1001\",\"source\":\"twitter\",\"text\":\"tweet\"}]"), "1001", null, null, true);
        ActivityFeedStore.savePosts(new JSONArray("[{\"id\":\"3\",\"eventid\":\"1001\",\"source\":\"activityfeed\",\"text\":\"new\"}]"),
                "1001", null, null, true);

        assertFalse(DatabaseHelper.findFirst("posts", "id", "1").has("id"));
        assertEquals("tweet", DatabaseHelper.findFirst("posts", "id", "2").getText("text"));
        assertEquals("new", DatabaseHelper.findFirst("posts", "id", "3").getText("text"));
    }

    /** A language switch drops the event's stored rows and the app's timestamp, nothing else. */
    @Test
    public void resetForEventDropsOnlyThatEvent() throws Exception {
        storeEventData();
        AttendeeParser.parse("app", new JSONArray("[{\"id\":\"300001293\",\"name\":\"App\",\"timestamp\":\"41\"}]"));
        AttendeeParser.parse("launchers", new JSONObject("{\"id\":\"2101\",\"eventid\":\"1002\",\"title\":\"Other\"}"));

        DatabaseHelper.resetForEvent("300001293", "1001");

        assertEquals(0, DatabaseHelper.count("launchers", "eventid", "1001"));
        assertEquals(0, DatabaseHelper.count("sessions", "eventid", "1001"));
        assertFalse(DatabaseHelper.findRecord("events", "id", "1001").hasValue("id"));
        assertEquals("Other", DatabaseHelper.findRecord("launchers", "id", "2101").getText("title"));
        DataRecord app = DatabaseHelper.findRecord("app", "id", "300001293");
        assertEquals("App", app.getText("name"));
        assertFalse(app.hasValue("timestamp"));
    }
}
