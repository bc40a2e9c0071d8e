/*
 * Builds the argument bundle for the launcher's main content and shows that content beside an ad
 * fragment when the activity is created. The bundle merges the launch intent's extras with
 * inherited type, notification and conversation fields. Content is an events list when the events
 * table has more than one row and the type is not "eventid", otherwise a single event.
 */
package com.melvovio.app.modules.launcher;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

/**
 * The Launcher for the app.
 *
 */
public class Launcher extends BaseLauncher {
    /**
     * Runs only from onCreate, after super.onCreate, and reads typeKey, typeId,
     * notificationClicked and conversationId from the base class.
     */
    private void loadContentFragment() {
        Bundle bundle;

        // With no extras, a fresh bundle turns home-as-up off; otherwise the intent's extras are
        // used and keep whatever home-as-up value they carry.
        if (getIntent().getExtras() == null || getIntent().getExtras().isEmpty()) {
            bundle = new Bundle();
            bundle.putString("type", typeKey);
            bundle.putString("typeid", typeId);
            bundle.putBoolean(BaseFragment.SHOW_HOME_AS_UP_KEY, false);
        } else {
            bundle = getIntent().getExtras();
            bundle.putString("type", typeKey);
            bundle.putString("typeid", typeId);
        }
        // These are set in both branches, so the fragment always gets the keys, even with null
        // values.
        bundle.putBoolean("notificationClicked", notificationClicked);
        bundle.putString("conversationId", conversationId);
        
        Fragment fragment;
        // Count the number of events
        if (DatabaseHelper.countTable("events") > 1 &&
        		!typeKey.equals("eventid")) {
        	// If more than 1 event show the EventsFragment
            fragment = new EventsFragment();
            // The list's title is the "name" field of the app record whose id is AppConfig.appId.
            bundle.putString("title", DatabaseHelper.findRecord("app", "id", AppConfig.appId).getText("name"));

        } else {
        	// If 1 event show the single event
            fragment = new EventFragment();

            // If we try to open a specific event
            String eventId = getIntent().getStringExtra("eventid");
            // The title is set only when the "eventid" extra and that event's name are both
            // non-blank.
            if (!StringUtils.isBlank(eventId)) {
                DataRecord event = DatabaseHelper.findRecord("events",
                        "id", eventId);
                String title;
                if (!StringUtils.isBlank((title = event.getText("name")))) {
                    bundle.putString("title", title);
                }
            }
        }
        
        // Arguments go on before the transaction, so the fragment has them when it is created.
        fragment.setArguments(bundle);
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Content and ad replacements share one transaction and commit together.
        fragmentTransaction.replace(R.id.contentbox1, fragment);
        fragmentTransaction.replace(R.id.ads, createAdFragment());
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	loadContentFragment();
    }
}
