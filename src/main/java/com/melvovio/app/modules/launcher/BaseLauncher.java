package com.melvovio.app.modules.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.melvovio.app.Splash;
import com.melvovio.app.TCActivity;
import com.melvovio.app.loopdcontainer.LoopdAccessCodeActivity;
import com.melvovio.app.modules.eventdetail.EventDetailScreen;
import com.melvovio.app.modules.search.SearchFragment;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ConfigRecord;
import com.melvovio.app.utils.LocalBroadcastUtils;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.UpdatePrefs;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.List;

/**
 * Base of the launcher screens, which show the modules of an event ("type" eventid, "typeid" the
 * event) or the events of the app (type appid). A restart result (415) from a screen it opened
 * starts the app again from the splash, a login result (245) opens the login.
 */
public abstract class BaseLauncher extends TCActivity {

    protected String typeKey;
    protected String typeId;
    protected boolean notificationClicked;
    protected String conversationId;
    protected Fragment adFragment;
    /** Set while the navbar event list is being filled, so its first selection is not a choice. */
    boolean active;

    private final LauncherBroadcastReceiver launcherReceiver = new LauncherBroadcastReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);

        Intent intent = getIntent();
        typeKey = intent.hasExtra("type") ? intent.getStringExtra("type") : "appid";
        typeId = intent.hasExtra("typeid") ? intent.getStringExtra("typeid") : AppConfig.appId;
        notificationClicked = intent.getBooleanExtra("notificationClicked", false);
        conversationId = intent.getStringExtra("conversationId");
    }

    /**
     * In the container app the navbar of an event's launcher lists the recent events, to switch
     * to another one, and "MORE" for the event timeline.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar bar = getSupportActionBar();
        if (bar == null || !"eventid".equals(typeKey) || !getResources().getBoolean(R.bool.loopdapp)) {
            return;
        }
        List<ConfigRecord> events = LoopdAccessCodeActivity.loadRecentEvents();
        EventsAdapter adapter = new EventsAdapter(bar.getThemedContext(), events);
        Spinner spinner = new Spinner(bar.getThemedContext());
        spinner.setAdapter(adapter);
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getText("id").equals(typeId)) {
                spinner.setSelection(i);
            }
        }
        active = true;
        spinner.setOnItemSelectedListener(new EventSelectionListener(this, adapter));
        bar.setCustomView(spinner);
        bar.setDisplayShowCustomEnabled(true);
    }

    /** An event's launcher offers the search of the event and the event's detail. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if ("eventid".equals(typeKey)) {
            menu.add(Menu.NONE, R.id.launcher_search, Menu.NONE, titleOf(R.id.launcher_search))
                    .setIcon(R.drawable.icon_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(Menu.NONE, R.id.header, Menu.NONE, titleOf(R.id.header));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.launcher_search || item.getItemId() == R.id.header) {
            Intent intent = new Intent();
            intent.putExtra("eventid", typeId);
            Navigator.open(this, intent, item.getItemId() == R.id.launcher_search ? SearchFragment.class : EventDetailScreen.class, titleOf(item.getItemId()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The search's title, or the event's name for its detail. */
    private String titleOf(int itemId) {
        return itemId == R.id.launcher_search ? Localization.translate("general_label_search")
                : DatabaseHelper.findRecord("events", "id", typeId).getText("name");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastUtils.registerLocalReceiver(this, getPackageName() + "ACTION_UPDATE_LAUNCHER", launcherReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastUtils.unregisterLocalReceiver(this, launcherReceiver);
    }

    public Fragment createAdFragment() {
        adFragment = AdCarouselFragment.newInstance();
        return adFragment;
    }

    public Fragment getAdFragment() {
        return adFragment != null ? adFragment : createAdFragment();
    }

    /** Shows the ads of the launcher again (after a module is opened). */
    public void showFullscreenAd() {
        if (adFragment instanceof AdCarouselFragment && adFragment.isResumed()) {
            ((AdCarouselFragment) adFragment).startAds();
        }
    }

    public Toolbar getToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        return toolbar instanceof Toolbar ? (Toolbar) toolbar : null;
    }

    /** Launchers with a notification bell show the unread count on it. */
    protected void updateNotificationBadge() {
    }

    /**
     * Tells once that an update of the app is available (UpdateService keeps the answer of the
     * update check); the button opens the store.
     */
    public static void showUpdateDialog(final Activity activity) {
        if (activity == null || !UpdatePrefs.shouldNotifyUser(activity) || UpdatePrefs.isUpdateDialogShown(activity)) {
            return;
        }
        UpdatePrefs.getPrefs(activity).edit().putBoolean("updateDialogShown", true).commit();
        new AlertDialog.Builder(activity)
                .setMessage(Localization.translateDeprecated(activity, "update_app_label_update_available_android"))
                .setPositiveButton(Localization.translateDeprecated(activity, "update_app_action_update"),
                        (dialog, which) -> UpdateClickListener.openStore(activity))
                .setNegativeButton(Localization.translateDeprecated(activity, "general_alert_button_cancel"), null)
                .show();
    }

    /** Starts the app again from the splash; with an event id, that event opens. */
    public void openSplash(String eventId) {
        Intent intent = new Intent(this, Splash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (eventId != null) {
            intent.putExtra("eventid", eventId);
        }
        startActivity(intent);
        finish();
    }

    /** Opens the login; a login made there starts the app again. */
    public void goToLogin() {
        Intent intent = Login.createIntent(this);
        intent.putExtra("homebutton", true);
        intent.putExtra("restart", true);
        if ("eventid".equals(typeKey)) {
            intent.putExtra("eventid", typeId);
        }
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 415) {
            String eventId = data != null ? data.getStringExtra("eventid") : null;
            openSplash(eventId != null ? eventId : ("eventid".equals(typeKey) ? typeId : null));
        } else if (resultCode == 245) {
            goToLogin();
        }
    }

    /** The events of the navbar event list, then "MORE". */
    static class EventsAdapter extends ArrayAdapter<Object> {
        EventsAdapter(Context context, List<ConfigRecord> events) {
            super(context, android.R.layout.simple_spinner_item);
            addAll(events);
            add("MORE");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_item, parent, false));
            Object item = getItem(position);
            text.setText(item instanceof ConfigRecord ? ((ConfigRecord) item).getText("name")
                    : Localization.translate("general_label_more"));
            return text;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }
    }
}
