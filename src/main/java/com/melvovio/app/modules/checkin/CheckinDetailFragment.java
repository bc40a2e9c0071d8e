/*
 * Shows check-in counters (checked in, currently in, checked out) for an event or a session, a
 * pager of check-in content, round scan and search buttons, and an options menu for syncing,
 * picking a session and checking everyone out. onActivityCreated reads the eventid, parenttype and
 * parentid arguments and this event's checkinsettings row, styles the views, wires the click
 * listeners and builds a one-page adapter. Each onResume rebuilds the menu, recomputes the
 * counters and posts resumeRunnable. Scanning needs the camera permission; when it is missing, the
 * scanner opens from onRequestPermissionsResult instead. Check-out-all runs off the UI thread
 * through BackgroundTaskUtil, with this fragment as its own task callback and dispatch keyed by
 * TASK_CHECKOUT_ALL.
 */
package com.melvovio.app.modules.checkin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.listeners.ICheckinListener;
import com.melvovio.app.modules.agenda.AgendaFragment;
import com.melvovio.app.modules.agenda.AgendaManager2;
import com.melvovio.app.modules.checkin.scancode.CheckinCountTask;
import com.melvovio.app.modules.checkin.scancode.CheckinScanner;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.ConfigRecord;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.Strings;
import com.melvovio.app.utils.Database;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IBackgroundTask so that startCheckOutAll can pass this fragment as the task whose
 * doInBackground is run.
 */
public class CheckinDetailFragment extends BaseFragment implements View.OnClickListener, BackgroundTaskUtil.IBackgroundTask {
    /**
     * Handles UI actions when returning to the activity
     **/
    Handler resumeHandler = new Handler();
    /**
     * Posted through resumeHandler on every onResume; isResumed is set to true just before the
     * post and cleared in onPause.
     */
    Runnable resumeRunnable = new ResumeRefresher(this);
    boolean isResumed;
    List<FragmentWithTitle> fragmentsWithTitles;

    /**
     * Only permission results with this code are handled in onRequestPermissionsResult.
     */
    private final int permissionRequestCode2 = 185;

    private TextView inView, outView, totalView;

    private String parentType, parentId;
    /**
     * Default that is kept until onActivityCreated reads the event's checkintype setting; passed
     * on to the list, scan and search screens as the "checkInType" extra.
     */
    private String checkInType = "fastscan";

    /**
     * True when the disablecheckout setting is anything other than "0"; it hides the in and out
     * panels and leaves out the check-out-all menu item.
     */
    private boolean disableCheckout;

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        final Activity activity = getActivity();
        if (activity != null) {
            // Rebuilding the menu runs onCreateOptionsMenu again, so the sync icon reflects the
            // current count of unsynced check-ins.
            activity.invalidateOptionsMenu();
        }

        // Recomputed on every resume so counts changed on the scan or list screens show when the
        // user comes back.
        updateCounters();

        isResumed = true;
        resumeHandler.post(resumeRunnable);
    }

    /**
     * Maps the tapped counter panel to the list filter passed to CheckinListFragment2.newIntent:
     * currently in gives 1, checked out gives 2 and total gives 0, each with its own translated
     * title.
     */
    private void openCheckinList(int id) {
        // Prevent two clicks in 1 sec window
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            return;
        // Only accepted clicks move the mark: clicks at 5000 ms and 5600 ms since boot give 600 <
        // 1000, so the second is dropped, while a third at 6100 ms gives 1100 and opens a list.
        lastClickTime = SystemClock.elapsedRealtime();

        switch (id) {
            case R.id.checkins_in_ll: {
                String title = Strings.translateDeprecated(getContext(), "checkin_label_currently_in");
                Intent intent = CheckinListFragment2.newIntent(1, parentType, parentId);

                // If no intent is built, nothing opens, but lastClickTime has already moved, so
                // further clicks within a second are also ignored.
                if (intent == null) return;

                intent.putExtra("checkInType", checkInType);

                Navigator.navigate(getActivity(), intent, CheckinListFragment2.class, title);

                break;
            }
            case R.id.checkins_out_ll: {
                String title = Strings.translateDeprecated(getContext(), "checkin_label_checked_out");
                Intent intent = CheckinListFragment2.newIntent(2, parentType, parentId);

                if (intent == null) return;

                intent.putExtra("checkInType", checkInType);

                Navigator.navigate(getActivity(), intent, CheckinListFragment2.class, title);

                break;
            }
            case R.id.checkins_total_ll: {
                String title = Strings.translateDeprecated(getContext(), "checkin_label_checked_in");
                Intent intent = CheckinListFragment2.newIntent(0, parentType, parentId);

                if (intent == null) return;

                intent.putExtra("checkInType", checkInType);

                Navigator.navigate(getActivity(), intent, CheckinListFragment2.class, title);

                break;
            }
        }
    }

    /**
     * Stores the time of the last click that opened a list, for the minimum delay between such clicks
     **/
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan:
                // Without the camera permission the scanner is not opened; the request is made and
                // onRequestPermissionsResult opens the scanner if it is granted.
                if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{
                            Manifest.permission.CAMERA}, permissionRequestCode2);

                    break;
                }

                // Carries the event id, parent type and id, and the check-in type.
                Intent scanIntent = createBaseIntent();

                Navigator.navigate(getActivity(), scanIntent, Navigator.CHECKIN_SCAN, Strings.translateDeprecated(getActivity(), "checkin_action_scan"));

                break;
            case R.id.search:

                Intent searchIntent = createBaseIntent();

                // Extra that is set only for the search screen, not for the scanner.
                searchIntent.putExtra("intent_extra_open_search", true);

                Navigator.navigate(getActivity(), searchIntent, Navigator.CHECKIN_SEARCH, Strings.translateDeprecated(getActivity(), "checkin_action_search"));

                break;
            case R.id.checkins_in_ll:
            case R.id.checkins_out_ll:
            case R.id.checkins_total_ll: {
                openCheckinList(v.getId());

                break;
            }
        }
    }

    /**
     * Pairs a pager page with the title that SectionsPagerAdapter returns for its tab.
     */
    class FragmentWithTitle {
        public Fragment fragment;
        public String title;

        public FragmentWithTitle(Fragment fragment, String title) {
            this.fragment = fragment;
            this.title = title;
        }
    }

    /**
     * Filled from the arguments in onActivityCreated; null before that, so createBaseIntent and
     * the menu handlers rely on that call having run.
     */
    String eventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment gets no onCreateOptionsMenu or onOptionsItemSelected calls.
        setHasOptionsMenu(true);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ContentTracker.track(this, ContentTracker.buildMeta("93", "list", null));

        Strings.setTextById(getView(), R.id.checkins_in_lbl, "checkin_label_currently_in");
        Strings.setTextById(getView(), R.id.checkins_total_lbl, "checkin_label_checked_in");
        Strings.setTextById(getView(), R.id.checkins_out_lbl, "checkin_label_checked_out");

        // Retrieve from Bundle
        eventId = getArguments().getString("eventid");
        // getString gives null for a missing key, and those nulls flow into every intent and
        // CheckinScanner built here.
        parentType = getArguments().getString("parenttype");
        parentId = getArguments().getString("parentid");

        // A missing disablecheckout value takes the default "0" and keeps check-out enabled; any
        // other value, such as "1", disables it.
        final ConfigRecord settings = Database.getFirstRecord("checkinsettings", "eventid", eventId);

        disableCheckout = !settings.getTextOrDefault("disablecheckout", "0").equals("0");

        checkInType = settings.getTextOrDefault("checkintype", "fastscan");

        totalView = (TextView) getView().findViewById(R.id.checkins_total);
        inView = (TextView) getView().findViewById(R.id.checkins_in);
        outView = (TextView) getView().findViewById(R.id.checkins_out);

        getView().findViewById(R.id.checkins_counter_wrapper).setBackgroundColor(ThemeColors.getColor("actionbarBackgroundColor"));
        getView().findViewById(R.id.checkins_counter_border_1).setBackgroundColor(ThemeColors.getColor("actionbarContentColor"));
        getView().findViewById(R.id.checkins_counter_border_2).setBackgroundColor(ThemeColors.getColor("actionbarContentColor"));

        ((TextView) getView().findViewById(R.id.checkins_in_lbl)).setTextColor(ThemeColors.getColor("actionbarContentColor"));
        ((TextView) getView().findViewById(R.id.checkins_total_lbl)).setTextColor(ThemeColors.getColor("actionbarContentColor"));
        ((TextView) getView().findViewById(R.id.checkins_out_lbl)).setTextColor(ThemeColors.getColor("actionbarContentColor"));

        totalView.setTextColor(ThemeColors.getColor("actionbarContentColor"));
        inView.setTextColor(ThemeColors.getColor("actionbarContentColor"));
        outView.setTextColor(ThemeColors.getColor("actionbarContentColor"));

        // The three counter panels route their taps to onClick, which hands them to
        // openCheckinList.
        getActivity().findViewById(R.id.checkins_total_ll).setOnClickListener(this);
        getActivity().findViewById(R.id.checkins_in_ll).setOnClickListener(this);
        getActivity().findViewById(R.id.checkins_out_ll).setOnClickListener(this);

        ImageView scanfab = (ImageView) getView().findViewById(R.id.scan);
        ShapeDrawable scanbg = new ShapeDrawable(new OvalShape());
        // Both buttons get an oval background in navbarColor.
        scanbg.getPaint().setColor(ThemeColors.getColor("navbarColor"));

        // Convert icon to navigation color
        if (ThemeColors.getColor("navbarColor") == Color.WHITE) {
            // Only a white button background gets the icon tinted with navigationColor; any other
            // background keeps the icon from the layout.
            scanfab.setImageDrawable(ViewStyler.tintedDrawable(getActivity(), R.drawable.icon_barcode, ThemeColors.getColor("navigationColor")));
        }

        scanfab.setBackgroundDrawable(scanbg);
        scanfab.setContentDescription(Strings.translateDeprecated(getContext(), "general_action_scan"));
        scanfab.setOnClickListener(this);

        ImageView searchfab = (ImageView) getView().findViewById(R.id.search);
        ShapeDrawable searchfabbg = new ShapeDrawable(new OvalShape());
        searchfabbg.getPaint().setColor(ThemeColors.getColor("navbarColor"));

        // Convert icon to navigation color
        if (ThemeColors.getColor("navbarColor") == Color.WHITE) {
            searchfab.setImageDrawable(ViewStyler.tintedDrawable(getActivity(), R.drawable.icon_search, ThemeColors.getColor("navigationColor")));
        }

        searchfab.setBackgroundDrawable(searchfabbg);
        searchfab.setContentDescription(Strings.translateDeprecated(getContext(), "general_label_search"));
        searchfab.setOnClickListener(this);

        // The pager holds one page: the fragment from CheckinFragmentFactory for this parent,
        // titled as checked in.
        fragmentsWithTitles = new ArrayList();
        fragmentsWithTitles.add(new FragmentWithTitle(CheckinFragmentFactory.create(parentType, parentId), Strings.translateDeprecated(getActivity(), "checkin_label_checked_in")));

        final View checkoutLl = getView().findViewById(R.id.checkins_out_ll);
        final View middleBorder = getView().findViewById(R.id.checkins_counter_border_2);
        final View checkinLl = getView().findViewById(R.id.checkins_in_ll);
        final View checkinBorder = getView().findViewById(R.id.checkins_counter_border_1);

        // With check-out disabled, both side panels and both borders are hidden, leaving only the
        // total counter.
        if (disableCheckout) {
            checkoutLl.setVisibility(View.GONE);
            middleBorder.setVisibility(View.GONE);
            checkinLl.setVisibility(View.GONE);
            checkinBorder.setVisibility(View.GONE);
        } else {
            checkoutLl.setVisibility(View.VISIBLE);
            middleBorder.setVisibility(View.VISIBLE);
            checkinLl.setVisibility(View.VISIBLE);
            checkinBorder.setVisibility(View.VISIBLE);
        }

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        SectionsPagerAdapter pagerAdapter = new SectionsPagerAdapter(fragmentsWithTitles, getChildFragmentManager());

        ViewPager viewPager = (ViewPager) getView().findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        offlineReceiver = new SearchButtonAnimator(this, searchfab);
        onlineReceiver = new SearchButtonHelper(this, searchfab);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused; a view that still has a parent cannot be added
        // again (Android throws IllegalStateException), so it is detached from its old parent
        // before being returned, and isLoaded is set.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_checkin_detail, container, false);
        } else {
            ViewGroup oldParent = (ViewGroup) contentView.getParent();
            if (oldParent != null) {
                oldParent.removeView(contentView);
            }

            isLoaded = true;
        }

        return contentView;
    }

    /**
     * Shared by the scan and search buttons so that both screens get the same event, parent and
     * check-in type extras.
     */
    private Intent createBaseIntent() {
        Intent i = new Intent();
        i.putExtra("eventid", eventId);
        i.putExtra("parenttype", parentType);
        i.putExtra("parentid", parentId);
        i.putExtra("checkInType", checkInType);

        return i;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for other request codes are ignored.
        if (requestCode != permissionRequestCode2) {
            return;
        }

        Intent scanIntent = new Intent();
        scanIntent.putExtra("eventid", eventId);
        scanIntent.putExtra("parenttype", parentType);
        scanIntent.putExtra("parentid", parentId);

        // Opens the scanner only if the permission is now granted; a denial leaves the user on
        // this screen with no message.
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Navigator.navigate(getActivity(), scanIntent, Navigator.CHECKIN_SCAN, Strings.translateDeprecated(getActivity(), "checkin_action_scan"));
        }
    }

    /**
     * Passed to CheckinCountTask when the refresh item is chosen.
     */
    ICheckinListener syncListener = new SyncListener(this);
    Handler uiHandler = new Handler();
    Runnable refreshRunnable = new CountsRefresher(this);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 43 asks for confirmation before checking everyone out; item 44 starts a background
        // count task that reports back to syncListener; item 45 opens the session picker. These ids
        // must match those added to the menu below.
        if (item.getItemId() == 43) {
            CheckOutAllDialogListener listener = new CheckOutAllDialogListener(this);

            AlertDialogs.show(getActivity(), false, "", Strings.translateDeprecated(getActivity(), "checkin_alert_message_are_you_sure_check_out_all_attendees"),
                    Strings.translateDeprecated(getActivity(), "general_alert_button_yes"),
                    Strings.translateDeprecated(getActivity(), "general_alert_button_no"),
                    listener, null);
        } else if (item.getItemId() == 44) {
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queueing behind them on the default serial executor.
            new CheckinCountTask(getContext(), syncListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (item.getItemId() == 45) {
            Intent intent = new Intent();
            intent.putExtra("eventid", eventId);
            // The view type tells the agenda to open in its check-in mode for the chosen session.
            intent.putExtra("viewtype", AgendaManager2.checkinType);
            Navigator.navigate(getActivity(), intent, AgendaFragment.class, Strings.translateDeprecated(getActivity(), "agenda_title_sessions"));
        }

        // The result of the superclass is returned even for items handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Key shared by startCheckOutAll and doInBackground; a different key would make doInBackground
     * do nothing.
     */
    private static final String TASK_CHECKOUT_ALL = "TASK_CHECKOUT_ALL";

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Both branches add the same item 44 and differ only in the icon: the unsynced icon
        // appears when any checkins row has synced equal to "0".
        if (Database.countRows("checkins", "synced", "0") > 0) {
            MenuItem menuitem = menu.add(0, 44, 0, Strings.translate("general_action_refresh_data"));

            menuitem.setIcon(R.drawable.navbar_sync_unsynceditems);
            menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            MenuItem menuitem = menu.add(0, 44, 0, Strings.translate("general_action_refresh_data"));

            menuitem.setIcon(R.drawable.navbar_sync);
            menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // The event's check-in picks a session in the agenda for the session's own check-in.
        if (!"session".equals(parentType)) {
            menu.add(0, 45, 0, Strings.translateDeprecated(getActivity(), "agenda_title_sessions")).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        // The check-out-all item appears only when check-out is enabled, matching the hidden
        // counters.
        if (!disableCheckout) {
            menu.add(0, 43, 0, Strings.translateDeprecated(getActivity(), "checkin_action_check_out_all_attendees")).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    final void startCheckOutAll() {
        // Runs this fragment's doInBackground with TASK_CHECKOUT_ALL and no extras, showing the
        // translated message while it runs. onPostExecute is empty, so the counters change only at
        // the next updateCounters call, such as the next onResume.
        BackgroundTaskUtil.runTask(this, this, TASK_CHECKOUT_ALL, null, Strings.translateDeprecated(getContext().getApplicationContext(), "photosharer_alert_message_uploading"));
    }

    @Override
    public Object doInBackground(String taskKey, Object extras) {
        switch (taskKey) {
            case TASK_CHECKOUT_ALL: {
                // Runs off the UI thread, so it uses the application context rather than the
                // fragment's views.
                new CheckinScanner(getContext().getApplicationContext(), parentType, parentId).checkOutAll();
            }
        }

        // No result is returned for any key.
        return null;
    }

    @Override
    public void onPostExecute(String taskKey, Object extras) {
    }

    @Override
    public void onProgressUpdate(String taskKey, Object extras) {
    }

    @Override
    public void onPreExecute(String taskKey) {
    }

    final void updateCounters() {
        // Every call builds a new scanner for the current parent and reads all three counts; "" +
        // int turns each count into its text.
        CheckinScanner scanner = new CheckinScanner(getActivity(), parentType, parentId);
        int total = scanner.getTotalCount(), checkedOut = scanner.getCheckedOutCount(), currentlyIn = scanner.getCurrentlyInCount();

        // Each view is set only if onActivityCreated has already found it; a call made before that
        // updates nothing.
        if (totalView != null) totalView.setText("" + total);
        if (inView != null) inView.setText("" + currentlyIn);
        if (outView != null) outView.setText("" + checkedOut);
    }

    /**
     * Serves the pages and titles from the fragmentsWithTitles list it is given; getCount follows
     * that list, so it shows one page here.
     */
    public class SectionsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private List<FragmentWithTitle> fragments;

        public SectionsPagerAdapter(List<FragmentWithTitle> fragmentsWithTitles, FragmentManager fm) {
            super(fm);

            fragments = fragmentsWithTitles;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets this fragment's own arguments, so it sees the same eventid,
            // parenttype and parentid.
            fragments.get(position).fragment.setArguments(getArguments());

            return fragments.get(position).fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).title;
        }
    }
}
