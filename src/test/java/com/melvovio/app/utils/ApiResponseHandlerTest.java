package com.melvovio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.melvovio.app.utils.ApiResponseHandler.Action;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.sync.AppGetRequest;
import com.melvovio.stub.ApiServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * An event's answer (getEvent, as the event loader asks for it) tells through checklogin whether
 * the user may open the event.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiResponseHandlerTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        ApiServer.reset();
        context = RuntimeEnvironment.getApplication();
    }

    private Action getEvent(String eventId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appid", AppConstants.appId));
        params.add(new BasicNameValuePair("eventid", eventId));
        params.add(new BasicNameValuePair("timestamp", "0"));
        params.addAll(PreferenceHelper.getAuthParams(context));
        return new ApiResponseHandler(context).sync(AppDataClient.postStream("getEvent", params, context, true), eventId);
    }

    private void login(String login, String password) {
        context.getSharedPreferences(PreferenceHelper.USER_PREFS, 0).edit()
                .putString(PreferenceHelper.KEY_LOGIN, login)
                .putString(PreferenceHelper.KEY_SECRET, TextFormatter.encode(password))
                .commit();
    }

    @Test
    public void eventWithTextLoginAsksForLoginUntilTheUserSignsIn() {
        assertEquals(Action.LoginText, getEvent("1002"));
        assertEquals(0, DatabaseHelper.count("launchers", "eventid", "1002"));

        login("anna@melvovio.test", "anna-pass");

        assertEquals(Action.Continue, getEvent("1002"));
        assertEquals(2, DatabaseHelper.count("launchers", "eventid", "1002"));
        assertEquals("5001", PreferenceHelper.getUserId(context));
    }

    @Test
    public void suspendedUserAndWrongPasswordAreTold() {
        login("ben@melvovio.test", "ben-pass");
        assertEquals(Action.Suspended, getEvent("1002"));

        login("anna@melvovio.test", "wrong");
        assertEquals(Action.LoginText, getEvent("1002"));
    }

    /** Offline a request is not sent and nothing is stored; the callback hears of the missing connection. */
    @Test
    public void requestMadeOfflineDoesNothing() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        final List<String> heard = new ArrayList<String>();

        new AppGetRequest(context, AppConstants.appId).setCallback(new AppGetRequest.AppGetRequestCallback(context, AppConstants.appId) {
            @Override
            protected boolean onInternetNotAvailable(String error) {
                heard.add("offline");
                return false;
            }

            @Override
            public void onLoaded(String appId) {
                heard.add("loaded");
            }

            @Override
            public void onLoginFailed() {
                heard.add("login");
            }

            @Override
            public void onFailed(String errorMessage) {
                heard.add("failed");
            }
        }).runSync();

        assertEquals(1, heard.size());
        assertEquals("offline", heard.get(0));
        assertFalse(ApiServer.requests().contains("app/get"));
        assertFalse(DatabaseHelper.findRecord("app", "id", AppConstants.appId).hasValue("id"));
    }
}
