package com.melvovio.app.loopdcontainer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.ConfigRecord;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.RequestBuilder;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.callback.Callback;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.loopdcontainer.LoopdContainerButton;
import com.melvovio.questsoftwareevents300001293.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The container app's entry: the user types or scans an access code, which the server resolves to
 * an app and an event; the event's appearance is fetched and its splash opens. Below, the events
 * opened before (recent events) can be opened again or, in delete mode, removed.
 */
public class LoopdAccessCodeActivity extends TCActivity implements RecentEventsAdapter.RecentEventDeletedListener {

    LoopdContainerButton accessCodeOkButton;
    RecentEventsAdapter recentEventsAdapter;
    private EditText accessCodeInput;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loopd_access_code);

        accessCodeInput = (EditText) findViewById(R.id.access_code_input);
        accessCodeInput.setHint(Localization.translateDeprecated(this, "accesscode_placeholder_code"));
        progress = findViewById(R.id.access_code_progress);
        accessCodeOkButton = (LoopdContainerButton) findViewById(R.id.access_code_ok);
        accessCodeOkButton.setText(Localization.translateDeprecated(this, "general_alert_button_ok"));
        accessCodeOkButton.setOnClickListener(new AccessCodeDoneClickListener(this));
        findViewById(R.id.access_code_scan).setOnClickListener(new ScanAccessCodeClickListener(this));
        TextView lost = (TextView) findViewById(R.id.access_code_lost);
        lost.setText(Localization.translateDeprecated(this, "accesscode_action_lost"));
        lost.setOnClickListener(new AccessCodeClickListener(this));
        findViewById(R.id.access_code_recent_events_gear).setOnClickListener(new AccessCodeGearClickListener(this));
        findViewById(R.id.access_code_recent_events_gear_done).setOnClickListener(new AccessCodeRecentEventsListener(this));

        RecyclerView recentEvents = (RecyclerView) findViewById(R.id.access_code_recent_events);
        recentEvents.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recentEventsAdapter = new RecentEventsAdapter(this, loadRecentEvents(), this);
        recentEvents.setAdapter(recentEventsAdapter);
        recentEvents.scrollToPosition(recentEventsAdapter.findLiveEventPosition());

        // The container's first run opens its wizard once.
        SharedPreferences wizard = getSharedPreferences("loopdwizard", 0);
        if (!wizard.getBoolean("shown", false)) {
            wizard.edit().putBoolean("shown", true).commit();
            startActivity(new Intent(this, LoopdWizardActivity.class));
        }
    }

    /** The events whose data was loaded (a removed one has its timestamp reset to "0"). */
    public static List<ConfigRecord> loadRecentEvents() {
        return DatabaseHelper.queryList("events", "timestamp IS NOT NULL AND timestamp != ?", new String[]{"0"});
    }

    @Override
    public void onRecentEventDeleted() {
        recentEventsAdapter.setEvents(loadRecentEvents());
        recentEventsAdapter.notifyDataSetChanged();
    }

    /** Looks the typed code up on the server; AccessCodeRequestCallback carries the result on. */
    void submitAccessCode() {
        String accessCode = accessCodeInput.getText().toString().trim();
        if (StringUtils.isBlank(accessCode)) {
            return;
        }
        accessCodeOkButton.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        new RequestBuilder(this, "appcontainer/get")
                .addParam("accesscode", accessCode)
                .setCallback(new AccessCodeRequestCallback(this, accessCode))
                .executeTask();
    }

    void resetLoadingState() {
        progress.setVisibility(View.GONE);
        accessCodeOkButton.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    void openLostAccessCode() {
        AlertDialogs.show(this, true, Localization.translateDeprecated(this, "accesscode_title_lost"),
                Localization.translateDeprecated(this, "accesscode_label_lost"));
    }

    /** Fetches the app's appearance; the splash opens once its images are in the cache. */
    void loadAppearance(String appId, String eventId) {
        AppearanceFetcher.fetchAppearance(this, appId, new AppearanceCallback(appId, eventId));
    }

    void openSplash(String eventId) {
        resetLoadingState();
        Intent i = new Intent(this, LoopdSplashActivity.class);
        i.putExtra("eventid", eventId);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner answers with the code it read.
        if (requestCode == AccessCodeActivity.requestCode && resultCode == AccessCodeActivity.resultCode && data != null) {
            accessCodeInput.setText(data.getStringExtra(AccessCodeActivity.extraAccessCode));
            submitAccessCode();
        }
    }

    private static String firstImage(List<DataRecord> records) {
        for (DataRecord record : records) {
            if (record.hasValue("value")) {
                return record.getText("value");
            }
        }
        return null;
    }

    /**
     * Stores the appearance, then loads the app's image and after it the event's navbar image.
     */
    class AppearanceCallback extends AppearanceFetcher.GetAppearanceCallback {
        final LoopdAccessCodeActivity activity = LoopdAccessCodeActivity.this;
        final String appId;
        final String eventId;

        AppearanceCallback(String appId, String eventId) {
            this.appId = appId;
            this.eventId = eventId;
        }

        @Override
        protected void onJsonObject(JSONObject json) throws JSONException {
            super.onJsonObject(json);
            String image = firstImage(DatabaseHelper.<DataRecord>queryWhere("appearance", "type = 'image' AND appid", appId));
            if (image == null) {
                loadNavbarImage();
            } else {
                ImageUtil.preloadImageWithCallback(activity, image, new AppearanceImageCallback(this));
            }
        }

        @Override
        public void onError(String error) {
            super.onError(error);
            // Without appearance the event opens in the default colours.
            loadNavbarImage();
        }

        void loadNavbarImage() {
            final Callback done = new AccessCodeAppearanceCallback(this);
            String image = firstImage(DatabaseHelper.<DataRecord>queryList("eventappearance", "type = ? AND eventid = ?", new String[]{"image", eventId}));
            if (image == null) {
                done.onComplete();
                return;
            }
            ImageUtil.preloadImageWithCallback(activity, image, new ImageUtil.ImageCallBack() {
                @Override
                public void onSuccess() {
                    done.onComplete();
                }

                @Override
                public void onError() {
                    done.onComplete();
                }
            });
        }
    }
}
