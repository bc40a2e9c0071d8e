/*
 * Runs a camera scanner shared by a check-in tab and, unless checkout is disabled, a check-out
 * tab, with totals for checked in, currently in and checked out. onActivityCreated reads the
 * event's checkinsettings, builds the page fragments into a ViewPager, and wires the counters,
 * section clicks and the scanner. handleResult routes each scan to the fragment of the current
 * page. onResume restarts the camera, refreshes the counts, registers a count-update receiver and
 * posts refreshTask, and onPause stops the camera and unregisters the receiver. Each page change
 * asks for confirmation unless ignorePageChange is set.
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.Result;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Database;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.Strings.Localization;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.PagerSlidingTabStrip;
import com.melvovio.app.views.zxing.CameraConfig;
import com.melvovio.app.views.zxing.ZXingScannerView;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

public class CheckinTabsFragment extends BaseFragment implements ZXingScannerView.ResultHandler,
        ViewPager.OnPageChangeListener {
    /**
     * Pairs a page fragment with its tab label so the adapter can serve both from one list.
     */
    private class FragmentWithTitle {
        public Fragment fragment;
        public String title;

        public FragmentWithTitle(Fragment fragment, String title) {
            super();
            this.fragment = fragment;
            this.title = title;
        }
    }

    /**
     * Pages come straight from the list built in onActivityCreated. getItem returns the prebuilt
     * instance, so index 0 is inFragment and index 1, when present, is outFragment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private List<FragmentWithTitle> titledFragments;

        public SectionsPagerAdapter(List<FragmentWithTitle> fragments, FragmentManager fm) {
            super(fm);
            titledFragments = fragments;
        }

        @Override
        public int getCount() {
            return titledFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return titledFragments.get(position).fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titledFragments.get(position).title;
        }
    }
    /**
     * Its current item decides which CheckinFragment receives each scan in handleResult.
     */
    ViewPager viewPager;

    private TextView totalCountView;
    private TextView inCountView;
    private TextView outCountView;

    /**
     * True when the event's disablecheckout setting is anything other than "0". It hides the out
     * and currently-in sections and the tab container, leaving a single page.
     */
    private boolean checkoutDisabled;

    ZXingScannerView scannerView;
    CheckinFragment inFragment;
    /**
     * Created only when checkout is enabled; otherwise it stays null and no page 1 exists.
     */
    CheckinFragment outFragment;

    /**
     * When true, the next onPageSelected skips its dialog and resets this flag to false.
     */
    boolean ignorePageChange;
    /**
     * True from the end of onResume until onPause.
     */
    boolean resumed;

    /**
     * Registered in onResume and removed in onPause, so count broadcasts refresh the numbers only
     * while this fragment is resumed.
     */
    private BroadcastReceiver checkinCountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateCounts();

        }
    };
    /**
     * Builds a new CheckinScanner for the parent in the fragment arguments on each call. It needs
     * the count views assigned in onActivityCreated, so it cannot run before that.
     */
    final void updateCounts() {
        CheckinData.CheckinScanner checkinScanner = new CheckinData.CheckinScanner(getActivity(), getArguments().getString("parenttype"),
                getArguments().getString("parentid"));    

        int total = checkinScanner.getTotalCount();
        int out = checkinScanner.getCheckedOutCount();
        int in = checkinScanner.getCurrentlyInCount();

        // Concatenating with "" turns the int into text; an int passed to setText directly would
        // be read as a string resource id.
        totalCountView.setText("" + total);
        inCountView.setText("" + in);
        outCountView.setText("" + out);
    }

    final void showEnterCodeDialog() {
        // PositiveCodeListener receives the dialog's OK action with this fragment.
        PositiveCodeListener positiveOnClickListener = new PositiveCodeListener(this);

		AlertDialogs.showInputDialog(getHostContext(),false,Localization.translateDeprecated(getHostContext(), "leadtracking_alert_title_enter_code"),"","", 1,Localization.translateDeprecated(getHostContext(), "leadtracking_alert_placeholder_enter_code"),Localization.translateDeprecated(getHostContext(), "general_alert_button_ok"), Localization.translateDeprecated(getHostContext(), "general_alert_button_cancel"), positiveOnClickListener, null);
    }


    @Override public void onDestroy() {
        super.onDestroy();

        // The null check covers destruction before onActivityCreated assigned scannerView.
        if (scannerView != null) {
            scannerView.stopCamera();
        }

    }

    


    @Override public void onPause() {
        super.onPause();

        if (scannerView != null) {
            scannerView.stopCamera();
        }
        Context context = getHostContext();
        if (context != null) {
            // Removes the receiver added in onResume; the register and unregister calls have to
            // stay paired.
            context.unregisterReceiver(checkinCountReceiver);
        }

        resumed = false;
    }

    
    @Override public void onResume() {
        super.onResume();
        // Stopping before starting restarts the camera even if it was left running. scannerView
        // must already have been assigned in onActivityCreated.
        scannerView.stopCamera();
        scannerView.startCamera();

        // Counts refresh at once here, then stay current through the broadcast receiver and
        // refreshTask.
        updateCounts();

        Context context = getHostContext();
        if (context != null) {
            // Only broadcasts whose action is the package name plus ".checkin_count_updated"
            // trigger updateCounts.
            IntentFilter intentFilter = new IntentFilter(context.getPackageName() + ".checkin_count_updated");
            context.registerReceiver(checkinCountReceiver, intentFilter);
        }

        resumed = true;
        // resumed is set before the post, so refreshTask sees the fragment as resumed when it
        // runs.
        handler3.post(refreshTask);
    }

    

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed this
     * fragment.
     */
    Handler handler3 = new Handler();

    

    /**
     * One instance is kept and posted on each onResume.
     */
    Runnable refreshTask = new CountRefreshRunnable(this);

    @Override public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        // Settings row for the current event. Missing columns fall back to the defaults given in
        // each getTextOrDefault call.
        DataRecord checkinSetting = Database.DatabaseHelper.selectFirst(
                "checkinsettings",
                "eventid", EventManager.getInstance().getEventId());

        // Example: disablecheckout "1" gives true; a missing value or "0" gives false.
        checkoutDisabled = checkinSetting.getTextOrDefault("disablecheckout", "0").equals(
                "0") == false;

        Localization.setTextById(
                getView(),
                R.id.checkins_in_lbl,
                "checkin_label_currently_in");
        Localization.setTextById(
                getView(),
                R.id.checkins_total_lbl,
                "checkin_label_checked_in");
        Localization.setTextById(
                getView(),
                R.id.checkins_out_lbl,
                "checkin_label_checked_out");

        totalCountView = (TextView) getView().findViewById(R.id.checkins_total);
        inCountView = (TextView) getView().findViewById(R.id.checkins_in);
        outCountView = (TextView) getView().findViewById(R.id.checkins_out);

        // The total section always opens the checked-in list, whether or not checkout is disabled.
        getActivity().findViewById(R.id.checkins_total_ll).setOnClickListener(
                new CheckedInClickListener(this));

        final View checkoutSection = getView().findViewById(
                R.id.checkins_out_ll);
        final View separatorCheckoutSection = getView().findViewById(
                R.id.checkout_separator);

        final View currentlyInSention = getView().findViewById(
                R.id.checkins_in_ll);
        final View separatorCurrentSection = getView().findViewById(
                R.id.currently_in_separator);

        // With checkout disabled, both sections and their separators are hidden and get no click
        // listeners.
        if (checkoutDisabled) {
            checkoutSection.setVisibility(View.GONE);
            separatorCheckoutSection.setVisibility(View.GONE);

            currentlyInSention.setVisibility(View.GONE);
            separatorCurrentSection.setVisibility(View.GONE);
        } else {
            checkoutSection.setVisibility(View.VISIBLE);
            separatorCheckoutSection.setVisibility(View.VISIBLE);
            checkoutSection.setOnClickListener(new CheckedOutTabClickListener(CheckinTabsFragment.this));

            currentlyInSention.setVisibility(View.VISIBLE);
            separatorCurrentSection.setVisibility(View.VISIBLE);
            currentlyInSention.setOnClickListener(new CurrentlyInClickListener(
                    this));
        }

        // The boolean is true for the check-in fragment and false for the check-out one. Both get
        // the parent from arguments and the scan mode from checkintype, which defaults to
        // "fastscan".
        inFragment = CheckinFragment.newInstance(getArguments().getString(
                "parenttype"), getArguments().getString("parentid"), true);
        inFragment.setScanMode(checkinSetting.getTextOrDefault("checkintype",
                "fastscan"));
        
        if (!checkoutDisabled) {
            outFragment = CheckinFragment.newInstance(getArguments().getString("parenttype"), getArguments().getString("parentid"), false);
            outFragment.setScanMode(checkinSetting.getTextOrDefault("checkintype", "fastscan"));
        }
        
        // The order is fixed because handleResult maps page 0 to inFragment and page 1 to
        // outFragment.
        List<FragmentWithTitle> titledFragmentList = new ArrayList<FragmentWithTitle>();
        titledFragmentList.add(new FragmentWithTitle(inFragment,
                        Localization.translateDeprecated(
                                getActivity(),
                                "checkin_label_check_in")));
        
        if (!checkoutDisabled) {
            titledFragmentList.add(new FragmentWithTitle(outFragment, Localization.translateDeprecated(
                    getActivity(),
                    "checkin_label_check_out")));
        }

        // The child fragment manager makes the page fragments children of this fragment.
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(
                titledFragmentList, getChildFragmentManager());
        viewPager = (ViewPager) getView().findViewById(R.id.pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) getView().findViewById(
                R.id.tabs);
        tabs.setShouldExpand(true);
        tabs.setViewPager(viewPager);
        View container = getView().findViewById(R.id.tabscontainer);

        // With a single page there is nothing to switch, so the tab container is hidden.
        if (checkoutDisabled) {
            container.setVisibility(View.GONE);
        }

        container.setBackgroundColor(ThemeColors.getColor("topTabBackgroundcolor"));
        tabs.setIndicatorColor(ThemeColors.getColor("topTabBackgroundcolorHigh"));
        tabs.setTextColor(ThemeColors.getColor("topTabTextColor"));
        // Tab selections reach onPageSelected through the tab strip, which is given this fragment
        // as its page change listener.
        tabs.setOnPageChangeListener(this);

        scannerView = (ZXingScannerView) getView().findViewById(R.id.scanner);
        scannerView.setAutoFocus(true);
        // Decoded results come back to handleResult.
        scannerView.setResultHandler(this);

        // Connectivity receivers bound to this fragment are stored in inherited fields.
        offlineReceiver = new NoInternetReceiver(this);
        onlineReceiver = new OnlineReceiver(this);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewStyler.setupButton(
                this,
                R.id.scan_flash,
                R.drawable.flash_on,
                Localization.translateDeprecated(
                        getHostContext(),
                        "scan_label_flash"),
                new ScanButtonClickListener(this));

        // Camera configuration is reset on every view creation, before the camera buttons are set
        // up.
        CameraConfig.reset();

        int cameraSwitchingNumberOfcameras = Camera.getNumberOfCameras();
        DataRecord checkinSetting = Database.DatabaseHelper.selectFirst(
                "checkinsettings",
                "eventid", EventManager.getInstance().getEventId());
        // A missing cameratype setting defaults to "both", which allows the switch button when the
        // device has more than one camera.
        String cameraType = checkinSetting.getTextOrDefault(
                "cameratype",
                "both");
        // the camera switch button is only shown when more cameras exist and both camera types are allowed
        if (cameraSwitchingNumberOfcameras <= 1 || !cameraType.equals("both")) {
            view.findViewById(R.id.scan_change_camera).setVisibility(View.GONE);
        } else {
            ViewStyler.setupButton(
                    this,
                    R.id.scan_change_camera,
                    R.drawable.selfie,
                    Localization.translateDeprecated(
                            getHostContext(),
                            "scan_change_camera"),
                    new SwitchCameraClickListener(this));
        }

        ViewStyler.setupButton(
                this,
                R.id.scan_manual_input,
                R.drawable.manual_input,
                Localization.translateDeprecated(
                        getHostContext(),
                        "scan_label_keyboard"),
                new View.OnClickListener() {

                    @Override public void onClick(View v) {
                        // Manual entry goes through the same dialog as showEnterCodeDialog.
                        showEnterCodeDialog();
                    }
                });
    }

    @Override public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // contentView survives view recreation. On reuse it is first detached from its old parent,
        // because a view that already has a parent cannot be added to another; isLoaded then marks
        // the reuse.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_scan_tabs, container, false);
        } else {
            ViewGroup oldParent = (ViewGroup) contentView.getParent();
            if (oldParent != null) {
                oldParent.removeView(contentView);
            }
            isLoaded = true;
        }
        return contentView;
    }

    @Override public void handleResult(Result rawResult) {
        // Example: with page 1 selected, the scan goes to outFragment. With checkout disabled the
        // adapter has one page, so the current item stays 0 and case 1 is not reached.
        switch (this.viewPager.getCurrentItem()) {
            case 0:
                inFragment.onScanEvent(rawResult);
                break;

            case 1:
                outFragment.onScanEvent(rawResult);
                break;

            default:
                break;
        }

        // Each scan schedules a ScannerRestartRunnable 2000 ms later on a new Handler for the
        // calling thread's looper.
        new Handler().postDelayed(new ScannerRestartRunnable(this), 2000);
    }

    @Override public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) { }

    /**
     * Every page change opens a confirmation dialog before the tab switch is kept.
     * ignorePageChange lets exactly one following change pass without a dialog.
     */
    @Override public void onPageSelected(int position) {
        if (ignorePageChange) {
            ignorePageChange = false;
        } else {
            // PagerSwitchListener is given the newly selected position so it can act on the
            // dialog's answer.
            PagerSwitchListener changeListener = new PagerSwitchListener(this, position);
            AlertDialogs.showDialog(getActivity(),false,"",
                    Localization.translateDeprecated(getActivity(), "checkin_alert_message_are_you_sure"),
                    Localization.translateDeprecated(getActivity(), "general_alert_button_yes"),
                    Localization.translateDeprecated(getActivity(), "general_alert_button_no"),
                    null,
                    changeListener
            );
        }
    }

    @Override public void onPageScrollStateChanged(int state) { }
}
