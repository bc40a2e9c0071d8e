package com.melvovio.app.loopdcontainer;

import android.content.Intent;
import android.os.Bundle;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ConfigRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.sync.AppGetRequest;
import com.melvovio.app.utils.sync.EventRequest;
import com.melvovio.questsoftwareevents300001293.R;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The container app's splash: loads each app of the stored access codes (app/get), then the event
 * (getEvent), and goes on to the event timeline or straight into the event. Opened with "eventid"
 * for one event; fromEventListExtra / fromNavbarExtra tell it came from the timeline or the navbar.
 */
public class LoopdSplashActivity extends TCActivity {

    public static final String fromEventListExtra = "fromeventlist";
    public static final String fromNavbarExtra = "fromnavbar";

    String login;
    String passHash;
    final List<String> seenAppIds = new ArrayList<String>();
    boolean hasEventListExtra;
    boolean hasNavbarExtra;
    private String eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loopd_splash);
        Intent intent = getIntent();
        eventId = intent.getStringExtra("eventid");
        hasEventListExtra = intent.getBooleanExtra(fromEventListExtra, false);
        hasNavbarExtra = intent.getBooleanExtra(fromNavbarExtra, false);
        new Thread(new AppContextInitRunnable(new HostCallback(this))).start();
        loadAppData();
    }

    /** Loads the next app not loaded yet in this splash; when all are, routes on. */
    void loadAppData() {
        login = PreferenceHelper.getLogin(this);
        passHash = PreferenceHelper.getSecret(this);
        for (ConfigRecord container : DatabaseHelper.<ConfigRecord>queryTable("appcontainer")) {
            String appId = container.getText("tcappid");
            if (!StringUtils.isBlank(appId) && !seenAppIds.contains(appId)) {
                AppGetRequest request = new AppGetRequest(this, appId);
                for (NameValuePair param : PreferenceHelper.getAuthParams(this)) {
                    request.addParam(param.getName(), param.getValue());
                }
                request.setCallback(new SplashAppGetCallback(this, this, appId, eventId));
                request.executeTask();
                return;
            }
        }
        routeToNextScreen();
    }

    /** Loads the event asked for (or the current one); with none, the timeline opens. */
    void routeToNextScreen() {
        String id = StringUtils.isBlank(eventId) ? EventManager.getInstance().getEventId() : eventId;
        if (StringUtils.isBlank(id)) {
            startActivity(new Intent(this, LoopdEventTimelineActivity.class));
            finish();
            return;
        }
        AppConfig.appId = DatabaseHelper.findRecord("events", "id", id).getTextOrDefault("appid", AppConfig.appId);
        EventManager.getInstance().selectEvent(this, id);
        new EventRequest(this, id).setCallback(new SplashEventCallback(this, false)).executeTask();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoopdLoginActivity.REQUEST_CODE_LOGIN) {
            if (resultCode == RESULT_OK) {
                seenAppIds.clear();
                loadAppData();
            } else {
                finish();
            }
        }
    }
}
