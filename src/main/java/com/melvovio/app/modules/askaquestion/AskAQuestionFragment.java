/*
 * Shows the Q&A (or, for module type 106, the rating and review) entry screen of an event, with a
 * session list and a speaker list that can appear as two tabs. onCreate reads the arguments, and
 * onCreateView binds the views, builds the session SQL and calls refreshTabs. refreshTabs decides
 * from database content, enabled launchers and rating settings whether to show one tab, two tabs
 * or an empty message. showSelectedTab then fills the session RecyclerView from the query or
 * embeds a SpeakerListFragment. The speakerTabSelected flag links tab clicks, the options menu's
 * search item and the content that is shown.
 */
package com.melvovio.app.modules.askaquestion;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.speakers.SpeakerListFragment;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.AppConstants;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.ModuleNames;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AskAQuestionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Selected tab: true means speakers. Set by showSpeakerTab, showSessionTab and onClick, and
     * read by showSelectedTab and onCreateOptionsMenu to choose content and whether search
     * appears.
     */
    private boolean speakerTabSelected;
    /**
     * Row that holds both tab labels. Hidden whenever only one tab remains or the empty state is
     * shown.
     */
    private LinearLayout tabsLayout;
    private View dividerLine;
    /**
     * Container for the embedded SpeakerListFragment, tagged "speaker". Visible only while the
     * speaker tab is active; the session RecyclerView is shown in its place otherwise.
     */
    private FrameLayout sessionListFrame;
    /**
     * Event id from the arguments. It is joined straight into the session and speaker SQL, so it
     * must be a numeric string.
     */
    private String eventId;
    private RecyclerView sessionsRecycler;

    /**
     * SessionAdapter
     */
    SessionAdapter sessionAdapter;

    /**
     * sessionsQuery is built once in onCreateView and re-run by hasAskableSessions and by every
     * session-tab refresh. moduleTypeId defaults to "" and selects the 106 (ratings) path or the
     * Q&A path.
     */
    private String sessionsQuery, moduleTypeId;

    /**
     * session ratings should be shown or not
     */
    private String allowSessionRatings;
    /**
     * session reviews should be shown or not
     */
    private String sessionReviewsAllowed;
    /**
     * speaker ratings should be shown or not
     */
    private String speakerRatingsAllowed;
    /**
     * speaker reviews should be shown or not
     */
    private String speakerReviewsAllowed;

    /**
     * questionsettings
     */
    private DataRecord questionSettings;

    /**
     * Filled only when the arguments carry a speakerid, in which case onCreate jumps straight to
     * that speaker's detail screen.
     */
    private String speakerId, speakerName;

    private TextView notAvailableText, sessionLabel, speakerLabel;

    /**
     * searchitem
     */
    private MenuItem searchItem;

    /**
     * speakerfragment
     */
    private SpeakerListFragment speakerFragment;

    /**
     * sessionitemsarray
     */
    private List<DataRecord> sessionItems = new ArrayList<DataRecord>();

    /**
     * issessiontabhidden
     */
    private boolean sessionTabHidden;

    /**
     * isspeakertabhidden
     */
    private boolean speakerTabHidden;

    /**
     * ratingssettings
     */
    private DataRecord ratingsSettings;

    /**
     * Parses a "yyyy-MM-dd" string and returns it as an upper-cased English month abbreviation
     * followed by the day without a leading zero, so a day written as 05 comes out as 5. English
     * locale is fixed on both formats so the result does not depend on the device language.
     */
    private String formatDate(String rawDateString) {
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = null;
        try {
            date = originalFormat.parse(rawDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat newFormat = new SimpleDateFormat("MMM d", Locale.ENGLISH);
        String formattedDate = newFormat.format(date).toUpperCase();

        return formattedDate;
    }

    /**
     * Initializes ui widgets
     */
    private void bindViews(View view) {

        sessionLabel = (TextView) view.findViewById(R.id.tv_session_label);
        speakerLabel = (TextView) view.findViewById(R.id.tv_speaker_label);
        sessionsRecycler = (RecyclerView) view.findViewById(R.id.recycle_view_sessions_speaker);

        sessionListFrame = (FrameLayout) view.findViewById(R.id.frame_layout_session_list);
        tabsLayout = (LinearLayout) view.findViewById(R.id.linear_layout_tabs_ask_question);
        dividerLine = (View) view.findViewById(R.id.line);

        // Vertical list. Its orientation is passed to the divider decoration so separators are
        // drawn horizontally between rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        sessionsRecycler.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(sessionsRecycler.getContext(), layoutManager.getOrientation());
        // A 2x2 rectangle in the theme's cellSeparator color serves as the divider drawable, so
        // separators are 2 px tall whatever divider the theme defines.
        GradientDrawable itemSeparatorBackGround = new GradientDrawable();
        itemSeparatorBackGround.setSize(2, 2);
        itemSeparatorBackGround.setShape(GradientDrawable.RECTANGLE);
        itemSeparatorBackGround.setColor(ThemeColors.getColor("cellSeparator"));
        dividerItemDecoration.setDrawable(itemSeparatorBackGround);

        sessionsRecycler.addItemDecoration(dividerItemDecoration);

        // Both labels route to onClick, which switches tabs only when the label tapped is not
        // already selected.
        sessionLabel.setOnClickListener(this);
        speakerLabel.setOnClickListener(this);

        View view1 = (View) view.findViewById(R.id.line);
        view1.setBackgroundColor(ThemeColors.getColor("cellSeparator"));

        notAvailableText = (TextView) view.findViewById(R.id.tv_content_not_available);
        ViewStyler.styleTextView(notAvailableText);
        ViewStyler.setTextColor(R.id.tv_content_not_available, ThemeColors.getColor("textcolor"), view);
    }

    /**
     * Checks if module contains sessions that can be asked questions to.
     */
    private boolean hasAskableSessions() {
        // True only when the session query returns at least one row and a session launcher (107 or
        // 10) exists in the event. The cursor is closed in finally, so it is released even if the
        // module check throws.
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sessionsQuery, null);
        boolean isSessionPresent = false;
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    if (isSessionModuleEnabled())
                        isSessionPresent = true;
                }
            } finally {
                cursor.close();
            }
            return isSessionPresent;
        }
        return false;
    }

    /**
     * Checks if module contains speakers that can be asked questions to.
     */
    private boolean hasAskableSpeakers() {
        // Returns false at once when the event's question settings set
        // disableaskaquestionforspeakers to "1"; a missing value counts as "0". Otherwise it needs
        // at least one speaker of this event with allowQandA = 1 and the speaker launcher (40).
        // Each call runs a new query.
        DataRecord dataRecord = DatabaseHelper.getRecord("questionsettings", "eventid", eventId);
        String isDisabled = dataRecord.getOrDefault("disableaskaquestionforspeakers", "0");
        if (isDisabled.equals("1")) {
            return false;
        }
        String query = "SELECT * FROM speakers where eventid = " + eventId + " AND allowQandA = 1";
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(query, null);
        if (cursor != null) {
            if (!cursor.moveToNext()) {
                cursor.close();
                return false;
            }
            cursor.close();
            return isSpeakerModuleEnabled();
        }
        return false;
    }

    /**
     * Hides list and associated ui if no askable items are present.
     */
    private void showEmptyState() {
        // Hides every list container and the tab row, leaving only the localized "content not
        // available" text.
        tabsLayout.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
        sessionListFrame.setVisibility(View.GONE);
        sessionsRecycler.setVisibility(View.GONE);
        notAvailableText.setVisibility(View.VISIBLE);
        notAvailableText.setText(Localization.getString(getActivity(),
                Localization.getString(getActivity(), AppConstants.CONTENT_NOT_AVAILABLE)));
    }

    /**
     * Checks if session module is enabled in current event.
     *
     * @return true if session module is enabled.
     */
    private boolean isSessionModuleEnabled() {
        // Launcher 107 is checked before 10. refreshTabs uses the same order to decide which
        // launcher's title names the session tab.
        if (ModuleNames.hasLauncherInCurrentEvent("107"))
            return true;
        return ModuleNames.hasLauncherInCurrentEvent("10");
    }

    /**
     * Checks if speaker module is enabled in current event.
     *
     * @return true if speaker module is enabled.
     */
    private boolean isSpeakerModuleEnabled() {
        return ModuleNames.hasLauncherInCurrentEvent("40");
    }

    /**
     * Refreshes tab titles and tab visibility based on data.
     */
    private void refreshTabs() {

        // Sets both tab titles first, then settles which tabs stay. The session title comes from
        // the event's 107 launcher, else its 10 launcher, else the localized
        // "agenda_title_sessions" string. The speaker title comes from the first launcher record
        // with module type 40.
        String sessionTitle = "";
        String moduleType = "";

        if (ModuleNames.hasLauncherInCurrentEvent("107"))
            moduleType = "107";
        else if (ModuleNames.hasLauncherInCurrentEvent("10"))
            moduleType = "10";

        if (StringUtils.isBlank(moduleType))
            sessionTitle = Localization.getString(getActivity(),
                    Localization.getString(getActivity(), "agenda_title_sessions"));
        else
            sessionTitle = DatabaseHelper.queryRecord("launchers",
                    "moduletypeid =? AND eventid =?",
                    new String[]{moduleType, eventId}).get("title");
        sessionLabel.setText(sessionTitle);

        DataRecord speakerRecord = DatabaseHelper.getRecord("launchers", "moduletypeid", "40");
        speakerLabel.setText(speakerRecord.get("title"));

        // With neither sessions nor speakers askable, the empty message replaces everything and no
        // list is loaded.
        if (!hasAskableSpeakers() && !hasAskableSessions()) {
            showEmptyState();
            return;
        }

        // If only one side has content, the single-tab helpers select it and hide the tab row. For
        // example, speakers askable but no matching sessions gives speakerTabSelected = true and a
        // speaker list without tabs. With both sides present, speakerTabSelected keeps its default
        // false, so sessions open first.
        if (!hasAskableSessions()) {
            if (hasAskableSpeakers())
                showSpeakerTab();
        } else if (!hasAskableSpeakers()) {
            showSessionTab();
        }

        // Ratings mode can also drop a tab from the settings. If both session flags are "0", the
        // speaker tab is forced. If both speaker flags are "0", the session tab is forced. If both
        // pairs are "0", the empty message is shown even though rows exist. These string fields
        // are set in onCreateView before this runs.
        if ("106".equals(moduleTypeId)) {

            if (allowSessionRatings.equalsIgnoreCase("0") && sessionReviewsAllowed.equalsIgnoreCase("0")) {
                showSpeakerTab();
                sessionTabHidden = true;
            }

            if (speakerRatingsAllowed.equalsIgnoreCase("0") && speakerReviewsAllowed.equalsIgnoreCase("0")) {
                showSessionTab();
                speakerTabHidden = true;
            }
            if (sessionTabHidden && speakerTabHidden) {
                showEmptyState();
                return;
            }
        }

        // Both askable checks run again here; reaching this line means at least one was true, so
        // the selected tab's content is loaded.
        if (hasAskableSpeakers() || hasAskableSessions())
            showSelectedTab();
    }

    /**
     * Changes appearance of the session tab.
     */
    private void showSessionTab() {

        // Single-tab layout: the speaker label is removed, and the session label gets the tab
        // background and weight 1 so it would fill the row, but the whole tab row is hidden as
        // well.
        speakerTabSelected = false;
        speakerLabel.setVisibility(View.GONE);
        sessionLabel.setBackgroundResource(R.drawable.tab_background);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        sessionLabel.setLayoutParams(params);
        tabsLayout.setVisibility(View.GONE);
    }

    /**
     * Refreshes the use state for tabs, depending on which tab is currently selected by the user.
     */
    private void showSelectedTab() {
        // Both label backgrounds must be GradientDrawable instances, since they are cast to set a
        // 2 px stroke and a fill. The selected tab is filled with the highlight color and button
        // text color. The other tab is filled white with highlight-colored text.
        Drawable leftDrawable = sessionLabel.getBackground();
        Drawable rightDrawable = speakerLabel.getBackground();

        GradientDrawable leftGradientDrawable = (GradientDrawable) leftDrawable;
        GradientDrawable rightGradientDrawable = (GradientDrawable) rightDrawable;
        int strokeColor = ThemeColors.getColor("topTabBackgroundcolorHigh");
        leftGradientDrawable.setStroke(2, strokeColor);
        rightGradientDrawable.setStroke(2, strokeColor);

        // Arguments for the embedded speaker list: the event, the module type, and a flag telling
        // it it is shown inside this screen.
        Bundle bundle = new Bundle();
        bundle.putString("eventid", eventId);
        bundle.putBoolean("coming_from_askAQuestion", true);
        bundle.putString("moduletypeid", moduleTypeId);

        // A new SpeakerListFragment is created on every call but used only in the speaker branch.
        speakerFragment = new SpeakerListFragment();
        if (speakerTabSelected) {
            sessionListFrame.setVisibility(View.VISIBLE);
            sessionsRecycler.setVisibility(View.GONE);

            rightGradientDrawable.setColor(strokeColor);
            speakerLabel.setTextColor(ThemeColors.getColor("textcolorButtons"));

            sessionLabel.setTextColor(strokeColor);
            leftGradientDrawable.setColor(ContextCompat.getColor(getActivity(), android.R.color.white)); // body background color

            // The speaker branch replaces whatever is in the frame under the tag "speaker", so the
            // session branch can later find and remove it. Search is hidden because only the
            // session list is searchable from here.
            speakerFragment.prepareEmbedded();
            speakerFragment.setArguments(bundle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_layout_session_list, speakerFragment, "speaker");
            transaction.commit();
            if (searchItem != null) {
                searchItem.setVisible(false);
            }

        } else {
            sessionListFrame.setVisibility(View.GONE);
            sessionsRecycler.setVisibility(View.VISIBLE);

            leftGradientDrawable.setColor(strokeColor);
            sessionLabel.setTextColor(ThemeColors.getColor("textcolorButtons"));

            speakerLabel.setTextColor(strokeColor);
            rightGradientDrawable.setColor(ContextCompat.getColor(getActivity(), android.R.color.white));

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Looks up the embedded speaker list by the tag set in the speaker branch and removes
            // it when switching back to sessions. If it is absent, no transaction is committed.
            Fragment speakerFragment = getActivity().getSupportFragmentManager().findFragmentByTag("speaker");
            if (speakerFragment != null) {
                transaction.remove(speakerFragment);
                transaction.commit();
                transaction.setTransition(8194);
            }

            if (searchItem != null) {
                searchItem.setVisible(true);
            }

            // Re-runs the session query on each switch to this tab and clears the shared list
            // first, so rows are not added twice.
            Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sessionsQuery, null);
            sessionItems.clear();

            if (cursor != null && cursor.moveToNext()) {
                do {
                    DataRecord dataRecord = new DataRecord(cursor);

                    // Dates and times are rewritten in the record's own values before the adapter
                    // sees them. For example, a starttime of "14h30" is stored back as "02:30 PM".
                    String date = dataRecord.get("startdate");

                    if (date != null) {
                        date = formatDate(date);
                        dataRecord.values.put("startdate", date);
                    }

                    String startTime = dataRecord.get("starttime");
                    String endTime = dataRecord.get("endtime");

                    if (startTime != null) {
                        startTime = formatTime(startTime);
                        dataRecord.values.put("starttime", startTime);
                    }
                    if (endTime != null) {
                        endTime = formatTime(endTime);
                        dataRecord.values.put("endtime", endTime);
                    }

                    sessionItems.add(dataRecord);
                } while (cursor.moveToNext());
                // A fresh SessionAdapter gets the list, question settings (null on the 106 path,
                // where onCreate does not load them) and the module type. Detaching the old
                // adapter first forces the RecyclerView to rebind from scratch. When the query
                // returns no rows, the adapter is not replaced.
                sessionsRecycler.setAdapter(null);
                sessionAdapter = new SessionAdapter(sessionItems, getActivity(), questionSettings);
                sessionAdapter.setModuleTypeId(moduleTypeId);
                sessionsRecycler.setAdapter(sessionAdapter);
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Changes appearance of the speaker tab.
     */
    private void showSpeakerTab() {
        // Mirror of showSessionTab: the session label is removed, and the speaker label gets the
        // tab background and full weight while the tab row is hidden.
        speakerTabSelected = true;
        sessionLabel.setVisibility(View.GONE);
        speakerLabel.setBackgroundResource(R.drawable.tab_background);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        speakerLabel.setLayoutParams(params);
        tabsLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Records a launcher view on every resume, but only when the arguments carry a launcherid.
        // On the 106 path, onCreate also records one.
        Bundle bundle = getArguments();

        if (bundle != null && bundle.containsKey("launcherid")) {
            Analytics.instance.track("launcher", getArguments().getString("launcherid", null));
        }
    }

    @Override
    public void onClick(View view) {
        // Only a tap on the label that is not selected changes state, so repeated taps do not
        // reload the list or re-add the speaker fragment.
        switch (view.getId()) {
            case R.id.tv_session_label:
                if (speakerTabSelected) {
                    speakerTabSelected = false;
                    showSelectedTab();
                }
                break;
            case R.id.tv_speaker_label:
                if (speakerTabSelected == false) {
                    speakerTabSelected = true;
                    showSelectedTab();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The arguments must be present and hold "eventid". A missing bundle would fail here
        // before any view exists.
        Bundle bundle = getArguments();
        eventId = bundle.getString("eventid");
        moduleTypeId = bundle.getString("moduletypeid", "");

        if ("106".equals(moduleTypeId)) {

            Analytics.instance.track("launcher", getArguments().getString("launcherid", null));
        } else {
            // For Q&A mode, question settings are loaded for the session adapter. If a speakerid
            // was passed, the fragment does not show its own list: it opens that speaker's detail
            // screen and finishes the host activity.
            questionSettings = DatabaseHelper.getRecord("questionsettings", "eventid", eventId);
            if (bundle.containsKey("speakerid") && bundle.getString("speakerid") != null) {
                speakerId = bundle.getString("speakerid");
                speakerName = bundle.getString("speakername");
                Intent intent = new Intent();
                intent.putExtra("speakerid", speakerId);
                intent.putExtra("eventid", eventId);
                intent.putExtra("speakername", speakerName);
                Navigator.open(getActivity(), intent, Navigator.speakerDetail, speakerName, Navigator.OpenType.Activity, false);
                getActivity().finish();
            }
        }
        // Requests an options menu before super.onCreate, so onCreateOptionsMenu runs and can add
        // search.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Content key built from the module type with the "list" view kind.
        ContentTracker.trackContent(this, ContentTracker.buildContentKey(moduleTypeId, "list", null));
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // The search item is inflated only if the session tab is selected when the menu is built.
        // Its reference is kept so showSelectedTab can later hide or show it. Its SearchView sends
        // query changes to SearchQueryListener, which gets this fragment.
        if (speakerTabSelected == false) {
            inflater.inflate(R.menu.menu_search, menu);
            searchItem = menu.findItem(R.id.search);
            searchItem.setTitle(Localization.getString(getContext(), "general_label_search"));
            searchItem.setIcon(ViewStyler.tintDrawable(searchItem.getIcon(), ThemeColors.getColor("navigationColor")));
            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            SearchView searchView = (SearchView) searchItem.getActionView();
            searchItem.setVisible(true);
            SearchQueryListener queryListener = new SearchQueryListener(this);
            searchView.setOnQueryTextListener(queryListener);
        } else {
            if (searchItem != null) {
                searchItem.setVisible(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views must be bound before refreshTabs, which reads and restyles them.
        View view = inflater.inflate(R.layout.fragment_ask_a_question, null, false);

        bindViews(view);

        // Ratings mode lists non-meeting sessions of the event that allow a rating or a review,
        // and pulls in rating fields and a persprog join with DISTINCT. Q&A mode lists non-meeting
        // sessions with allowQandA = 1. In both modes speakernames is a ", "-joined list of
        // "firstname name", sorted case-insensitively by last name then first name, and rows are
        // ordered by start date, start time and name.
        if ("106".equals(moduleTypeId)) {


            // With launcher 10, location and locationid are read from the session row itself.
            // Without it, they come from a LEFT OUTER JOIN on locations, so sessions without a
            // location still appear with a null location.
            if (ModuleNames.hasLauncherInCurrentEvent("10")) {
                sessionsQuery = "SELECT distinct sessions.name,sessions.id, sessions.location, sessions.locationid,sessions.allowsessionreview, sessions.allowSessionRating, sessions.starttime, sessions.endtime,sessions.startdate,sessions.eventid,\n" +
                        " (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') \n" +
                        "FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid\n" +
                        " WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames FROM (sessions LEFT JOIN persprog ON sessions.id = persprog.sessionid) \n" +
                        " Where sessions.meeting = 0 AND sessions.eventid=" + eventId + " and (allowSessionRating = 1 OR allowsessionreview = 1 ) " +
                        " ORDER BY\n" +
                        " sessions.startdate COLLATE NOCASE, sessions.starttime, name\n ";
            } else {
                sessionsQuery = "SELECT distinct sessions.name,sessions.id, sessions.allowsessionreview, sessions.allowSessionRating, sessions.starttime, sessions.endtime, sessions.startdate, sessions.eventid, locations.name as location, locations.id as locationid, (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames FROM sessions LEFT OUTER JOIN persprog ON sessions.id = persprog.sessionid LEFT OUTER  JOIN locations ON sessions.locationid=locations.id Where sessions.meeting = 0 AND sessions.eventid = " + eventId + " and (allowSessionRating = 1 OR allowsessionreview = 1 ) ORDER BY sessions.startdate COLLATE NOCASE, sessions.starttime, sessions.name";
            }
            // Each rating and review flag defaults to "0" when the first ratings-settings record
            // lacks it, which refreshTabs treats as disabled.
            ratingsSettings = DatabaseHelper.getFirstRecord("ratingsnreviewssettings");
            allowSessionRatings = ratingsSettings.getOrDefault("allowsessionratings", "0");
            sessionReviewsAllowed = ratingsSettings.getOrDefault("allowsessionreviews", "0");
            speakerRatingsAllowed = ratingsSettings.getOrDefault("allowspeakerratings", "0");
            speakerReviewsAllowed = ratingsSettings.getOrDefault("allowspeakerreviews", "0");
        } else {

            if (ModuleNames.hasLauncherInCurrentEvent("10")) {
                sessionsQuery = "SELECT  sessions.name,sessions.id, sessions.location, sessions.locationid,sessions.starttime, sessions.endtime,sessions.startdate,sessions.eventid,\n" +
                        " (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') \n" +
                        "FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid\n" +
                        " WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames FROM sessions \n" +
                        " Where sessions.eventid=" + eventId + " and sessions.meeting = 0 and sessions.allowQandA = 1 " +
                        " ORDER BY\n" +
                        " sessions.startdate COLLATE NOCASE,sessions.starttime,name\n ";
            } else {
                sessionsQuery = " SELECT  sessions.name,sessions.id,sessions.starttime, sessions.endtime,sessions.startdate,sessions.eventid, locations.name as location, locations.id as locationid, (SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid WHERE speaker_session.sessionid = sessions.id ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames FROM sessions LEFT OUTER  JOIN locations ON sessions.locationid=locations.id Where sessions.eventid = " + eventId + " and sessions.meeting = 0 and sessions.allowQandA = 1  ORDER BY sessions.startdate COLLATE NOCASE,sessions.starttime, sessions.name";
            }
        }
        // Runs last, because it needs the bound views, sessionsQuery and, in ratings mode, the
        // four flag strings.
        refreshTabs();

        return view;
    }

    /**
     * Converts "HHhMM" 24-hour text to 12-hour text with a two-digit hour. For example, "14h30"
     * becomes "02:30 PM", "12h05" becomes "12:05 PM", "0h15" becomes "00:15 AM" and "24h00"
     * becomes "00:00 AM". If the hour part is not an integer, the input is returned unchanged.
     */
    private String formatTime(String rawTime) {
        String[] time = rawTime.split("h");
        String formattedTime = rawTime;
        try {
            int hour = Integer.parseInt(time[0]);

            // Hour 24 is excluded from the PM branch so that it maps to 0 AM rather than 12 PM. In
            // the PM branch, 12 minus 12 gives 0, which is shown as 12.
            if (hour >= 12 && hour != 24) {
                hour = hour - 12;
                hour = hour == 0 ? 12 : hour;
                formattedTime = 10 > hour ? "0" + hour + ":" + time[1] + " PM" : hour + ":" + time[1] + " PM";
            } else {
                hour = hour == 24 ? 0 : hour;
                formattedTime = 10 > hour ? "0" + hour + ":" + time[1] + " AM" : hour + ":" + time[1] + " AM";
            }
        } catch (NumberFormatException e) {
            return rawTime;
        }
        return formattedTime;
    }
}
