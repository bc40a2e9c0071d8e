package com.melvovio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melvovio.app.modules.favorites.FavoritesStore;
import com.melvovio.app.utils.metadata.DatabaseHelper;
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

@RunWith(RobolectricTestRunner.class)
public class AppDataClientTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        ApiServer.reset();
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(PreferenceHelper.USER_PREFS, 0).edit()
                .putString(PreferenceHelper.KEY_LOGIN, "anna@melvovio.test")
                .putString(PreferenceHelper.KEY_SECRET, TextFormatter.encode("anna-pass"))
                .commit();
    }

    private void getEvent() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appid", AppConstants.appId));
        params.add(new BasicNameValuePair("eventid", "1001"));
        params.add(new BasicNameValuePair("timestamp", DatabaseHelper.findRecord("events", "id", "1001").getTextOrDefault("timestamp", "0")));
        params.addAll(PreferenceHelper.getAuthParams(context));
        new ApiResponseHandler(context).sync(AppDataClient.postStream("getEvent", params, context, true), "1001");
    }

    /**
     * A favorite added on the device is sent by the background sync, marked synced, and comes
     * back with the event's content on another device of the same user.
     */
    @Test
    public void favoriteIsSyncedAndComesBackWithTheEvent() throws Exception {
        getEvent();
        DataRecord session = DatabaseHelper.findRecord("sessions", "id", "3002");
        FavoritesStore.addFavorite("sessions", session);

        AppDataClient.startSync(context);
        long until = System.currentTimeMillis() + 10000;
        while (!FavoritesStore.selectUnsynced().isEmpty() && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        assertTrue(FavoritesStore.selectUnsynced().isEmpty());

        DatabaseHelper.delete("favoritesv2", null, (String[]) null);
        getEvent();

        DataRecord favorite = DatabaseHelper.findRecord("favoritesv2", "table_value", "sessions");
        assertEquals("3002", favorite.getText("tableid"));
        assertEquals("1", favorite.getText("isSynced"));
    }
}
