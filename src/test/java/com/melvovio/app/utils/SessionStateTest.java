package com.melvovio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.util.JsonReader;

import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's state: the event chosen and kept over a restart, and the signed-in user as the
 * screens read it back under their names.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionStateTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        DatabaseHelper.initialize(context);
        restart();
    }

    /** Drops the session held in memory, as a new process starts without it. */
    private static void restart() throws Exception {
        Field instance = EventManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void signIn(String userJson) throws Exception {
        ApiResponseHandler.processLogin(context, new JsonReader(new StringReader("{\"user\":" + userJson + "}")));
        PreferenceHelper.setLogin(context, "ann@melvovio.test", TextFormatter.encode("ann-pass"));
    }

    @Test
    public void chosenEventIsTheSessionsUnderEveryNameAndKeptOverARestart() throws Exception {
        assertNull(EventManager.getInstance().getEventId());

        EventManager.getInstance().setCurrentEvent(context, "1001");
        restart();

        assertEquals("1001", EventSession.getInstance().getEventId());
        assertEquals("1001", EventManager.getSession().getEventId());
        assertEquals("1001", EventManager.getCurrentEvent().getId());
        assertEquals("1001", EventManager.getInstance().getCurrentEventId());

        EventManager.getInstance().setCurrentEvent(context, "");
        restart();
        assertNull(EventManager.getInstance().getEventId());
    }

    @Test
    public void eventListedAsNotAccessibleIsBlocked() {
        ContentValues row = new ContentValues();
        row.put("id", "1003");
        DatabaseHelper.insert("notaccessibleevents", row);

        assertTrue(EventUtils.isEventBlocked(null, "1003"));
        assertFalse(EventUtils.isEventBlocked(null, "1001"));
    }

    @Test
    public void userOfTheLoginAnswerIsReadBackUnderTheNamesCallersUse() throws Exception {
        assertFalse(PreferenceHelper.isLoggedIn(context));
        assertNull(UserUtils.PreferenceHelper.getUserId(context));
        assertFalse(PreferenceHelper.getUserRecord(context).hasValue("id"));
        assertTrue(PreferenceHelper.getAuthParams(context).isEmpty());

        signIn("{\"id\":\"501\",\"firstname\":\"Ann\",\"email\":\"ann@melvovio.test\"}");

        assertTrue(UserUtils.PreferenceHelper.hasAccount(context));
        assertTrue(PreferenceHelper.isLoggedIn(context, "1001"));
        assertEquals("501", UserUtils.PreferenceHelper.getAttendeeId(context));
        assertEquals("501", PreferenceHelper.getRegistrantId(context));
        assertEquals("501", Preferences.PreferenceHelper.getUser(context).get("id"));
        assertEquals("Ann", UserUtils.PreferenceHelper.getCurrentUser(context).getText("firstname"));
        // the bag's address: the user's own until another is given
        assertEquals("ann@melvovio.test", PreferenceHelper.getEmail(context));
        PreferenceHelper.setEmail(context, "bag@melvovio.test");
        assertEquals("bag@melvovio.test", UserUtils.PreferenceHelper.getEmail(context));
    }

    @Test
    public void requestsAreSignedWithLoginTimeSecretAndTheBuildsSalt() throws Exception {
        signIn("{\"id\":\"501\"}");

        Map<String, String> params = new HashMap<String, String>();
        List<NameValuePair> auth = UserUtils.PreferenceHelper.getParams(context);
        for (NameValuePair pair : auth) {
            params.put(pair.getName(), pair.getValue());
        }

        assertEquals("ann@melvovio.test", params.get("login"));
        String expected = TextFormatter.encode("ann@melvovio.test" + params.get("currenttimestamp")
                + TextFormatter.encode("ann-pass") + context.getString(com.melvovio.questsoftwareevents300001293.R.string.hash_salt));
        assertEquals(expected, params.get("hash"));
    }

    @Test
    public void clearingAnEventsDataLogsOutAndDropsItsPreferencesOnly() throws Exception {
        signIn("{\"id\":\"501\"}");
        PreferenceHelper.getEventPreferences(context, "1001").edit().putString("recentagenda", "7").commit();
        PreferenceHelper.getEventPreferences(context, "1002").edit().putString("recentagenda", "8").commit();

        PreferenceHelper.clearEventData(context, "1001");

        assertFalse(PreferenceHelper.isLoggedIn(context));
        assertNull(PreferenceHelper.getUserId(context));
        assertNull(PreferenceHelper.getPreferences(context, "1001").getString("recentagenda", null));
        assertEquals("8", PreferenceHelper.getPreferences(context, "1002").getString("recentagenda", null));
    }

    @Test
    public void loginModeIsTheOpenEventsSetting() {
        ContentValues row = new ContentValues();
        row.put("eventid", "1001");
        row.put("loginmode", "loginenabled");
        DatabaseHelper.insert("loginsettings", row);

        assertEquals("", PreferenceHelper.getLoginMode(context));
        EventManager.getInstance().setCurrentEvent(context, "1001");
        assertEquals("loginenabled", UserUtils.PreferenceHelper.getLoginMode(context));
    }
}
