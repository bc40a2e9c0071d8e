/*
 * Check-in dashboard page for one parent, an event or a session, showing how many people are
 * checked in and an optional offline section. For a session the count is set against its planned
 * registration count when it has one. Counts and the offline section are rebuilt on every resume
 * from the view inflated in onCreateView, so rootView must exist first. Offline actions run as
 * keyed background tasks whose callbacks come back to this fragment, which switches on the task
 * key to update the offline widgets.
 */
package com.melvovio.app.modules.checkin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.checkin.scancode.CheckinScanner;
import com.melvovio.app.modules.checkin.scancode.CheckinSync;
import com.melvovio.app.utils.AppStateUpdater;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.PrefsHelper;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.Strings;
import com.melvovio.questsoftwareevents300001293.R;

public class CheckinFragmentFactory extends BaseFragment implements BackgroundTaskUtil.IBackgroundTask {

    /**
     * Kept across onCreateView calls so the same inflated hierarchy can be reattached; every
     * method that touches views reads from it.
     */
    View rootView;
    /** The offline check-in section of the dashboard (its switch, subtitle and refresh icon). */
    View offlineHeader;
    /**
     * Null until newInstance sets them or onActivityCreated restores them; updateCounts
     * dereferences parentType, so it must be set by the time the page resumes.
     */
    private String parentId;
    private String parentType;

    // Background task keys
    private static final String TASK_DOWNLOAD_DATA = "download_registrants_and_checkins";
    /**
     * Keys compared in onPreExecute, doInBackground and onPostExecute; only the download key has
     * UI steps before and after the work.
     */
    private static final String TASK_SYNC = "TASK_SYNC";

    /**
     * parentType and parentId are set here; a page the system recreates reads them back in
     * onActivityCreated from the dashboard's arguments, which the pager hands to its pages.
     */
    /** The dashboard page for a parent; without one (the check-in module of the launcher) the current event. */
    public static CheckinFragmentFactory create(String parentType, String parentId) {
        // A blank type ignores parentId, e.g. create(null, "s1") gives type "event" with the event
        // manager's current id.
        if (StringUtils.isBlank(parentType)) {
            return newInstance("event", EventManager.getInstance().getEventId());
        }
        return newInstance(parentType, parentId);
    }

    /**
     * Sets the fields directly without arguments, so only this instance carries them; a recreated
     * page depends on onActivityCreated instead.
     */
    public static CheckinFragmentFactory newInstance(String parentType, String parentId) {
        CheckinFragmentFactory fragment = new CheckinFragmentFactory();
        fragment.parentType = parentType;
        fragment.parentId = parentId;
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both calls read rootView, so onCreateView must already have inflated it.
        updateCounts();
        setupOfflineSection();
    }

    /**
     * Zero or fewer check-ins show the empty view, otherwise the counter and bar. E.g. 12 checked
     * in against regcount "40" sets max 40, progress 12 and text "12/40"; an event, or a regcount
     * of "-" or "0", shows just "12" with a full bar.
     */
    public void updateCounts() {
        View woopWoop  = rootView.findViewById(R.id.widget);
        View emptyView = rootView.findViewById(R.id.no_content);
        String plannedCount = "-";

        // The scanner is scoped to this page's parent, so the count covers only that event or
        // session.
        CheckinScanner cs = new CheckinScanner(getActivity(), parentType, parentId);
        final int count = cs.getCheckedInCount();

        // Only sessions read a planned count; for any other type plannedCount stays "-", and a
        // missing regcount field also gives "-".
        if (parentType.equals("session")){
            plannedCount = DatabaseHelper.getRecord("sessions", "id", parentId).getTextOrDefault("regcount", "-");
        }

        if (count <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            woopWoop.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            woopWoop.setVisibility(View.VISIBLE);

            ProgressBar progress = ((ProgressBar) rootView.findViewById(R.id.progressBar));
            // Progress tint lists need API 21, so older devices keep the default bar colour.
            if (Build.VERSION.SDK_INT >= 21) {
                progress.setProgressTintList(ColorStateList.valueOf(ThemeColors.getColor("buttonBackgroundColor")));
            }

            TextView counter = (TextView) rootView.findViewById(R.id.total_counter);
            if (plannedCount.equals("-") || plannedCount.equals("0")) {
                counter.setText(String.valueOf(count));
                counter.setContentDescription(count + "," + Strings.translate("checkin_label_checked_in"));
                progress.setMax(100);
                progress.setProgress(100);
            } else {
                // regcount has to parse as an int here, since any value other than "-" or "0"
                // reaches parseInt.
                progress.setMax(Integer.parseInt(plannedCount));
                progress.setProgress(count);
                counter.setText(count + "/" + plannedCount);
                counter.setContentDescription(count + "/" + plannedCount + "," + Strings.translate("checkin_label_checked_in"));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null type means this instance was not built by newInstance; routing through create
        // keeps the blank-type fallback to the current event. getArguments() must be non-null
        // here.
        if (parentType == null) {
            CheckinFragmentFactory page = create(getArguments().getString("parenttype"), getArguments().getString("parentid"));
            parentType = page.parentType;
            parentId = page.parentId;
        }
        ContentTracker.track(this, ContentTracker.buildKey("93", "list", null));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse the existing view by detaching it from its old parent; otherwise inflate a new one
        if (rootView == null || rootView.getClass() == ViewGroup.class || rootView.getParent() == null) {
            // Inflated without attaching, since the framework adds the returned view to container;
            // offlineHeader is only looked up on a fresh inflation.
            rootView = inflater.inflate(R.layout.fragment_checkin_dashboard, container, false);
            offlineHeader = rootView.findViewById(R.id.offline_container);
        } else {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }


        // Labels are set on every call, including when an existing view is reattached.
        Strings.setTextById(rootView, R.id.dashboard_text, "checkin_label_total_checkins");
        Strings.setTextById(rootView, R.id.leadtracking_label_explain_scan_code, "checkin_label_explain_scan_code");
        Strings.setTextById(rootView, R.id.leadtracking_label_explain_email_leads, "checkin_label_search_for_attendees");
        return rootView;
    }

    //<editor-fold desc="Offline Checkin section">
    final void syncOfflineCheckins(Context context) {
        // Starts the offline check-in upload; the context only serves to translate the progress
        // message.
        startUpload(context);
    }

    final void refreshOfflineState() {
        setupOfflineSection();
    }

    private void startUpload(Context context){
        // Runs the sync key with this fragment as the callback target, so doInBackground calls
        // CheckinSync; onPreExecute and onPostExecute take no UI steps for this key.
        BackgroundTaskUtil.execute(this, this, TASK_SYNC,
                null,
                Strings.translateDeprecated(context.getApplicationContext(), "photosharer_alert_message_uploading"));
    }

    final void setupOfflineSection() {
        // The offline setting comes from the current event's check-in settings, not from parentId;
        // a missing supportofflinebehaviour field counts as "0".
        final String offlineAllowed = DatabaseHelper.getRecord("checkinsettings", "eventid", EventManager.getInstance().getEventId()).getTextOrDefault("supportofflinebehaviour", "0");

        // Only "0" hides the section; any other value shows it.
        if (offlineAllowed.equals("0")) {
            rootView.findViewById(R.id.offline_container).setVisibility(View.GONE);
            return;
        }

        final ImageView refresh = ((ImageView) rootView.findViewById(R.id.offline_refresh_icon));
        refresh.setImageDrawable(ViewStyler.tintDrawable(getHostContext(), R.drawable.ic_sync, ThemeColors.getColor("navbarColor")));
        refresh.setOnClickListener(new OfflineRefreshClickListener(this));

        ((TextView) rootView.findViewById(R.id.offline_subtitle)).setText(buildSyncStatus());

        final SwitchCompat offlineToggle = (SwitchCompat) rootView.findViewById(R.id.offline_switch);
        offlineToggle.setContentDescription(Strings.translate("checkin_label_download_all_registrants"));
        // The switch mirrors the stored per-event preference; the listener is attached after
        // setChecked, so this redraw is not reported to the listener created here.
        offlineToggle.setChecked(isOfflineEnabled());
        offlineToggle.setOnCheckedChangeListener(new OfflineToggleListener(this));

        // Enabled shows the title, sync status and refresh icon; disabled keeps the title and
        // hides the subtitle and icon.
        if (isOfflineEnabled()) {
            Strings.setTextById(rootView, R.id.offline_title, "checkin_label_download_all_registrants");
            rootView.findViewById(R.id.offline_subtitle).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.offline_subtitle)).setText(buildSyncStatus());
            final ImageView offlineRefreshIcon = (ImageView) rootView.findViewById(R.id.offline_refresh_icon);
            offlineRefreshIcon.setVisibility(View.VISIBLE);
            offlineRefreshIcon.setContentDescription(Strings.translate("general_action_refresh_data"));
        } else {
            Strings.setTextById(rootView, R.id.offline_title, "checkin_label_download_all_registrants");
            rootView.findViewById(R.id.offline_subtitle).setVisibility(View.GONE);
            rootView.findViewById(R.id.offline_refresh_icon).setVisibility(View.GONE);
        }
    }

    private boolean isOfflineEnabled() {
        return PrefsHelper.OfflineCheckIn.isOfflineUsage(getHostContext(), EventManager.getInstance().getEventId());
    }

    /**
     * A blank stored timestamp gives the downloading label; otherwise the text reads "<downloaded>
     * - <last sync>: <timestamp>", each label translated.
     */
    private String buildSyncStatus() {
        final String syncTimestamp = PrefsHelper.OfflineCheckIn.getSyncTimestamp(getHostContext(), EventManager.getInstance().getEventId());
        if (StringUtils.isBlank(syncTimestamp)) {
            return Strings.translateDeprecated(getHostContext(), "checkin_label_downloading");
        } else {
            return Strings.translateDeprecated(getHostContext(), "checkin_label_downloaded") + " - " +
                    Strings.translateDeprecated(getHostContext(), "checkin_label_last_sync") + ": " + syncTimestamp;
        }
    }

    //</editor-fold>

    @Override
    public void onPreExecute(String taskKey) {
        // The switch stays disabled until onPostExecute re-enables it, so it can't be toggled
        // mid-download; the progress bar takes the refresh icon's place meanwhile.
        if (TASK_DOWNLOAD_DATA.equals(taskKey)) {
            rootView.findViewById(R.id.offline_switch).setEnabled(false);
            Strings.setTextById(rootView, R.id.offline_subtitle, "checkin_label_downloading");
            rootView.findViewById(R.id.offline_subtitle).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.offline_progress_bar).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.offline_refresh_icon).setVisibility(View.GONE);
        }
    }

    @Override
    public Object doInBackground(String taskKey, Object preResult) {
        // Both branches work on the current event, not parentId; the result is always null and
        // onPostExecute does not use it.
        if (TASK_DOWNLOAD_DATA.equals(taskKey)) {
            final String eventId = EventManager.getInstance().getEventId();
            AppStateUpdater.refresh(getHostContext(), eventId);
        }
        else if(TASK_SYNC.equals(taskKey)){
            // Receives the application context, which outlives this fragment's host.
            CheckinSync.startSync(getHostContext().getApplicationContext(), true);
        }
        return null;
    }

    @Override
    public void onProgressUpdate(String taskKey, Object progressInfo) {

    }

    @Override
    public void onPostExecute(String taskKey, Object result) {
        // The offline preference is switched on before setupOfflineSection runs, so the section
        // redraws in its enabled state; the progress bar is then hidden and the refresh icon
        // shown.
        if (TASK_DOWNLOAD_DATA.equals(taskKey)) {
            rootView.findViewById(R.id.offline_switch).setEnabled(true);
            PrefsHelper.OfflineCheckIn.setOfflineUsage(getHostContext(), EventManager.getInstance().getEventId(), true);
            setupOfflineSection();
            ((TextView) rootView.findViewById(R.id.offline_subtitle)).setText(buildSyncStatus());
            rootView.findViewById(R.id.offline_subtitle).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.offline_progress_bar).setVisibility(View.GONE);
            rootView.findViewById(R.id.offline_refresh_icon).setVisibility(View.VISIBLE);
        }
    }
}
