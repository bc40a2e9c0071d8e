/*
 * Shows one event's activity feed inside a pull-to-refresh container, and adds an "add" menu
 * action for logged-in users. newInstance stores the event id and a progress dialog that may be
 * shared with other fragments. onCreate and onCreateView show that dialog, and onStart tells the
 * feed view to load. The feed view calls back onFeedUpdated, which stops the refresh spinner and
 * dismisses the dialog. The view tree is built once and reused each time the fragment's view is
 * recreated.
 */
package com.melvovio.app.modules.activityfeedposts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.activityfeed.view.ActivityFeedView;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.questsoftwareevents300001293.R;

public class ActivityFeedFragment extends BaseFragment implements ActivityFeedView.FeedListener {

    /**
     * Passed to the feed view and put into the intent that the add action starts.
     */
    private String eventId;
    private SwipeRefreshLayout swipeRefresh;
    private ActivityFeedView feedView;
    /**
     * FeedTabsFragment passes its loadingDialog here, so this fragment dismisses a dialog that
     * another fragment owns; it may be null.
     */
    private ProgressDialog progressDialog;

    /**
     * Sets the fields directly on the new instance; no arguments bundle is used.
     */
    public static ActivityFeedFragment newInstance(String eventid, ProgressDialog progressDialog) {
        ActivityFeedFragment activityFeedFragment = new ActivityFeedFragment();
        activityFeedFragment.eventId = eventid;
        activityFeedFragment.progressDialog = progressDialog;

        return activityFeedFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // feedView is created in onCreateView, which runs before onStart, so it is not null here.
        // RefreshListener also calls this method to reload on pull.
        feedView.startLoading();
    }

    // add
    private final int addMenuId = 2016;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Logged-out users get no menu item at all, so the add action can only run for a logged-in
        // user.
        if (PreferenceHelper.isLoggedIn(getActivity())) {
            MenuItem item = menu.add(0, addMenuId, 0, Localization.translateDeprecated(getActivity(), "activityfeed_action_add"));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            item.setIcon(ViewStyler.tintDrawable(getActivity(), R.drawable.icon_notes_agenda, ThemeColors.getColor("navigationColor")));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For the add item, passes the event id and an adjustResize flag to Navigator; the call
        // then still falls through to super for every item.
        if (item.getItemId() == addMenuId) {
            Intent i = new Intent();
            i.putExtra("eventid", eventId);
            i.putExtra("adjustResize", true);
            Navigator.startActivity(getActivity(), i, Navigator.requestCode, "");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        // The isShowing check keeps show from running on a dialog that is already visible.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        // On the first call, builds the refresh layout and feed view and wires this fragment in as
        // both the feed listener and the refresh target.
        if(swipeRefresh == null) {
            swipeRefresh = new SwipeRefreshLayout(getActivity());
            feedView = new ActivityFeedView(getActivity(), eventId, null, null, this);
            swipeRefresh.setOnRefreshListener(new RefreshListener(this));
            swipeRefresh.addView(feedView);
        } else {
            // A reused view must first be detached from its old parent, because a View can only
            // have one parent and adding it again would throw.
            if(swipeRefresh.getParent()!=null) {
                ((ViewGroup)swipeRefresh.getParent()).removeView(swipeRefresh);
            }
        }

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        return swipeRefresh;
    }

    @Override
    public void onFeedUpdated() {
        // Both the pull-to-refresh spinner and the initial loading dialog end on the same callback
        // from the feed view.
        swipeRefresh.setRefreshing(false);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
