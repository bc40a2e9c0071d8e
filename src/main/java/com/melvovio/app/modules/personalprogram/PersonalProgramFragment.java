/*
 * Shows the current attendee's personal program as a tabbed pager of list pages built from local
 * database rows joined through the persprog table. SectionsPagerAdapter builds each page on
 * demand, dispatching on its Type to loadSessions, loadExhibitors or loadAttendees, and the same
 * dispatch reads the tab title from the launchers table. Only a Session page is configured, so the
 * tab strip is hidden. Because every page reports POSITION_NONE, each notifyDataSetChanged (on
 * view reuse, or after a SaltProvider refresh in onResume) re-runs the queries. A floating button
 * opens the meeting-request screen, sending users who are not logged in to Login instead.
 */
package com.melvovio.app.modules.personalprogram;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.agenda.AgendaManager;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.modules.personalprogram.PersonalListFragment.BagType;
import com.melvovio.app.modules.personalprogram.PersonalListFragment.Type;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.AppDateFormatter;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Database.DatabaseHelper;
import com.melvovio.app.utils.DeviceInfo;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ModuleNames;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.SaltProvider;
import com.melvovio.app.utils.Strings;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.UserUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.views.PagerSlidingTabStrip;
import com.melvovio.app.views.TagView;
import com.melvovio.questsoftwareevents300001293.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PersonalProgramFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read from the arguments in onActivityCreated before the pager is attached, so the session
     * query and meeting intents always see it; page loaders run only after that assignment.
     */
    private String eventId;
    /**
     * Created once in onActivityCreated and kept while the cached content view is reused, so later
     * refreshes only call notifyDataSetChanged on it.
     */
    SectionsPagerAdapter pagerAdapter;

    /**
     * Builds the attendee page from every attendees row linked by persprog, with no event or
     * attendee filter. The display name is firstname and name joined by a space. The company goes
     * in the first subtitle, and the exhibitor placeholder image is always the default.
     */
    private Fragment loadAttendees() {
        List<DataRecord> data = DatabaseHelper
            .query(
                "SELECT attendees.* FROM persprog INNER JOIN attendees ON persprog.attendeeid == attendees.id");

        List<Object> objects = new ArrayList<Object>();
        for (DataRecord hashMap : data) {
            objects.add(new Attendee(
                hashMap.getText("id"),
                hashMap.getText("firstname") + " "
                    + hashMap.getText("name"), hashMap
                    .getText("company"), null, hashMap
                    .getTextOrDefault("imageurl", ""), false));
        }

        Attendee.TCListObjectAdapter adapter = new Attendee.TCListObjectAdapter(getActivity(),
                objects, R.drawable.l_def_exhibitors);
        return PersonalListFragment.newInstance(adapter, Type.Attendee, BagType.Personal);
    }

    /**
     * Tab title comes from the launchers row whose moduletypeid is "14"; getFirstWhere's result is
     * dereferenced directly, so that row is expected to exist.
     */
    private String getAttendeesTitle() {
        DataRecord dataRecord = DatabaseHelper.getFirstWhere("launchers", "moduletypeid",
                "14");

        return dataRecord.getText("title");
    }

    /**
     * Builds the exhibitor page from exhibitors linked by persprog. The subtitle is the localized
     * booth label plus the booth value, or empty when the row has no booth.
     */
    private Fragment loadExhibitors() {
        List<DataRecord> data = DatabaseHelper
                .query("SELECT exhibitors.* FROM persprog INNER JOIN exhibitors ON persprog.exhibitorsid == exhibitors.id");

        boolean hasImages = false;

        List<Object> objects = new ArrayList<Object>();
        for (DataRecord hashMap : data) {
            String booth = "";

            if (hashMap.hasValue("booth")) {
                booth = Strings.Localization.translateDeprecated(getActivity(), "exhibitor_label_booth") + " "
                        + hashMap.getText("booth");
            }

            objects.add(new Attendee(hashMap.getText("id"), hashMap
                    .getText("name"), booth, null, hashMap
                    .getTextOrDefault("imageurl", "")));

            // If any one row has a non-null imageurl, the whole list uses the default placeholder
            // for rows lacking images; otherwise 0 is passed and no placeholder is used.
            if (hashMap.getText("imageurl") != null) {
                hasImages = true;
            }
        }

        Attendee.TCListObjectAdapter adapter = new Attendee.TCListObjectAdapter(getActivity(),
                objects, hasImages ? R.drawable.l_def_exhibitors : 0);
        return PersonalListFragment.newInstance(adapter, Type.Exhibitor, BagType.Personal);
    }

    /**
     * Same lookup as the attendee title, using the launcher row with moduletypeid "2".
     */
    private String getExhibitorsTitle() {
        DataRecord dataRecord = DatabaseHelper.getFirstWhere("launchers", "moduletypeid",
                "2");
        return dataRecord.getText("title");
    }

    /**
     * Builds the session page for this event and the logged-in attendee as a flat list mixing
     * String section headers with Attendee rows. FavoritesListAdapter later styles these rows.
     */
    private Fragment loadSessions() {
        String attendeeId = UserUtils.PreferenceHelper.getAttendeeId(getActivity());

        // The ORDER BY ranks 'awaiting response' rows 0 and all others (including NULL status) 1,
        // then sorts by start date, start time and end time. For example, a pending request on day
        // 2 is listed before a normal session on day 1. speakernames is a placeholder column
        // overwritten per row below.
        List<DataRecord> dataRecordList = DatabaseHelper
                .query("SELECT DISTINCT sessions.*, "
                        + "sessions.starttime, sessions.endtime, "
                        + "' ' AS speakernames, persprog.meetingstatus "
                        + "FROM persprog "
                        + "INNER JOIN sessions ON persprog.sessionid == sessions.id "
                        + "WHERE sessions.eventid == '" + eventId
                        + "' AND persprog.attendeeid == '" + attendeeId
                        +"' GROUP BY sessions.id "
                        + "ORDER BY CASE WHEN meetingstatus IS NULL THEN 1 WHEN meetingstatus = 'awaiting response' THEN 0 WHEN meetingstatus != 'awaiting response' THEN 1 END, date(startdate), starttime, endtime");

        List<Object> objects = new ArrayList<Object>();
        SimpleDateFormat newdateformat = new SimpleDateFormat(
                "dd/MM/yyyy", Locale.ENGLISH);

        String timeFormat = DeviceInfo.getTimeFormat(getActivity(),
                EventManager.getInstance().getCurrentEvent());

        Context context = getContext();

        String labelFull = Strings.Localization.translateDeprecated(context, "session_label_full");
        int colorFull = Color.rgb(231, 76, 60);
        String labelClosed = Strings.Localization.translateDeprecated(context, "session_label_closed");
        int colorClosed = Color.rgb(231, 76, 60);
        String labelRegistrationRequired = Strings.Localization.translateDeprecated(context, "session_label_registrationrequired");
        int colorRegistrationRequired = Color.rgb(243, 156, 18);
        String labelRegistered = Strings.Localization.translateDeprecated(context, "session_label_registered");
        int colorRegistered = Color.rgb(46, 204, 113);

        // Headers are inserted just before the first row that needs them. Since rows arrive sorted
        // by status then date, each header string is added once, guarded by contains().
        for (DataRecord dataRecord : dataRecordList) {

            if (dataRecord.getTextOrDefault("meetingstatus", "").equals("awaiting response")) {
                // if meeting request is waiting, always show as first section
                String header = Strings.Localization.translateDeprecated(getActivity(), "meetingrequest_label_PENDING_REQUESTS");
                if (!objects.contains(header)) {
                    objects.add(header);
                }

                // The pending label replaces the speaker names, so it lands in the row's second
                // subtitle. FavoritesListAdapter compares that subtitle with the same label to
                // highlight pending rows.
                dataRecord.values.put("speakernames", Strings.Localization.translateDeprecated(getActivity(), "meetingrequest_label_PENDING"));
            } else {
                // GROUP_CONCAT over the ordered inner select gives one comma-separated "firstname
                // name" string. Missing name parts become empty strings via IFNULL, and names are
                // sorted case-insensitively by last name then first name.
                List<DataRecord> dataRecordList1 = DatabaseHelper
                        .query("SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ')  AS speakernames FROM (SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid WHERE speaker_session.sessionid  = '"
                                + dataRecord.getText("id")
                                + "' ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)");

                // An aggregate without GROUP BY returns one row even when nothing matches (its
                // value is then NULL), so the empty-list branch is only a guard.
                if (dataRecordList1.size() == 0) {
                    dataRecord.values.put("speakernames", null);
                } else {
                    dataRecord.values.put("speakernames", dataRecordList1.get(0)
                            .getText("speakernames"));
                }

                // Dates are stored as dd/MM/yyyy and parsed in English locale. A date that fails
                // to parse just logs the stack trace, so that session appears under the previous
                // header, or with none.
                if (dataRecord.hasValue("date")) {
                    try {
                        Date date = (Date) newdateformat.parse(dataRecord.getText("date"));

                        String header = AppDateFormatter.formatLocalizedDate(getActivity(), date, timeFormat);

                        if (!objects.contains(header)) {
                            objects.add(header);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Times may be stored like "09h30"; replacing "h" gives "09:30", which is parsed as
            // HH:mm and reformatted in the device/event time format, producing for example "09:30
            // - 10:15" or its 12-hour form.
            String timeText = AppDateFormatter.parseAndFormatTime(getActivity(), dataRecord.getText("starttime").replace("h", ":"), "HH:mm", timeFormat) + " - " + AppDateFormatter.parseAndFormatTime(getActivity(), dataRecord.getText("endtime").replace("h", ":"), "HH:mm", timeFormat);

            Attendee attendee = new Attendee(dataRecord.getText("id"),
                    dataRecord.getText("name"),
                    timeText,
                    dataRecord.getTextOrDefault("speakernames", " "), null);

            if (dataRecord.getText("id").equals("320160")) {
            }

            // Status tags are added only when the session requires registration and registration
            // is enabled globally. countPers counts persprog rows for this session id with no
            // attendee filter.
            if (dataRecord.getTextOrDefault("registrationrequired", "0").equals("1")
                    && AgendaManager.getInstance().isRegistrationEnabled()) {
                // add label "registered" when attendee is in personal program
                int countPers = DatabaseHelper
                        .countWhere(
                                "persprog", "sessionid",
                                dataRecord.getText("id"));

                boolean isClosed = dataRecord.getTextOrDefault("isclosed",
                        "0").equals("1");
                boolean isFull = dataRecord.getTextOrDefault("isfull", "0")
                        .equals("1");



                // Tags need a Context for their views; if the fragment is detached, getContext()
                // is null and the row is shown without tags.
                if (context != null) {
                    if (isFull) {
                        attendee.addTag(new TagView(context,
                                labelFull, -1,
                                colorFull));
                    }

                    if (isClosed) {
                        attendee.addTag(new TagView(context,
                                labelClosed, -1,
                                colorFull));
                    }

                    // A session present in persprog is tagged as registered. Otherwise the
                    // registration-required tag is shown only when the session is neither full nor
                    // closed, so it never appears beside those labels.
                    if (countPers > 0) {
                        attendee.addTag(new TagView(context,
                                labelRegistered, -1,
                                colorRegistered));
                    } else {
                        // open and second controll on registrationrequired
                        if (!isFull && !isClosed) {
                            attendee.addTag(new TagView(context,
                                    labelRegistrationRequired,
                                    -1, colorRegistrationRequired));
                        }
                    }
                }
            }


            objects.add(attendee);
        }

        // Uses the session cell layout and no default image or bullets. Highlighting of pending
        // rows happens in FavoritesListAdapter.getView.
        Attendee.TCListObjectAdapter adapter = new FavoritesListAdapter(getActivity(), objects, 0, false);
        adapter.setCellLayout(R.layout.cell_session);
        return PersonalListFragment.newInstance(adapter, Type.Session, BagType.Personal);
    }

    /**
     * Unlike the other title lookups this falls back to an empty string when the launcher row
     * (moduletypeid "10") has no title.
     */
    private String getSessionsTitle() {
        DataRecord dataRecord = DatabaseHelper.getFirstWhere("launchers", "moduletypeid",
                "10");
        return dataRecord.getTextOrDefault("title", "");
    }

    /**
     * Opens the meeting-request module for this event, titled by the launcher with key "95", and
     * logs the action against this launcher's id from the arguments.
     */
    private void requestMeeting() {
        Intent intent = new Intent();
        intent.putExtra("eventid", eventId);
        Navigator.open(getActivity(), intent, Navigator.MEETING_REQUEST, ModuleNames.getLauncherTitle("95", eventId));
        Analytics.instance.trackEvent("requestmeeting", "persprog", getArguments().getString("launcherid", null));
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the refresh reports an update, notifying the adapter rebuilds the pages
        // (getItemPosition returns POSITION_NONE). The adapter is read into a local and
        // null-checked because the callback may run before onActivityCreated has created it.
        SaltProvider.refresh(getActivity(), eventId, updated -> {
            if (updated) {
                androidx.viewpager.widget.PagerAdapter adapter = pagerAdapter;
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });

        Analytics.instance.trackView("launcher", getArguments().getString("launcherid", null));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                // Users who are logged in go straight to the meeting request. Others get the Login
                // screen, started from the host activity with request code 0 and the
                // homebutton/restart extras.
                if (UserUtils.PreferenceHelper.isLoggedIn(getActivity())) {
                    requestMeeting();
                } else {
                    Intent intent = Login.createIntent(getActivity());
                    intent.putExtra("homebutton", true);
                    intent.putExtra("restart", true);
                    getActivity().startActivityForResult(intent, 0);
                }

                break;
        }
    }

    /**
     * Maps each pager position to a Type; both getItem and getPageTitle switch on it, so a new
     * Type needs a case in each or it yields a null fragment or title.
     */
    public class SectionsPagerAdapter extends
            androidx.fragment.app.FragmentStatePagerAdapter {

        private List<Type> types;

        public SectionsPagerAdapter(FragmentManager fm, List<Type> types) {
            super(fm);

            this.types = types;
        }

        /**
         * Returning null means no page state is saved, so pages are rebuilt from the database
         * instead of being restored.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (types.get(position)) {
                case Session:
                    fragment = loadSessions();
                    break;
                case Exhibitor:
                    fragment = loadExhibitors();
                    break;
                case Attendee:
                    fragment = loadAttendees();
                    break;
            }

            return fragment;
        }

        /**
         * -2 is PagerAdapter.POSITION_NONE: every existing page is discarded and recreated by
         * getItem on notifyDataSetChanged.
         */
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence pageTitle = null;

            switch (types.get(position)) {
                case Session:
                    pageTitle = getSessionsTitle();
                    break;
                case Exhibitor:
                    pageTitle = getExhibitorsTitle();
                    break;
                case Attendee:
                    pageTitle = getAttendeesTitle();
                    break;
            }

            return pageTitle;
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        ContentTracker.track(this, ContentTracker.describe("43", "list", null));

        // Must happen before the early return too, since reused pages re-query with eventId when
        // notified.
        eventId = getArguments().getString("eventid");

        // view was reused: only refresh the pages
        if (isLoaded && pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            return;
        }

        List<Type> types = new ArrayList<Type>();
        types.add(Type.Session);

        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(),
                types);

        ViewPager pager = (ViewPager) getView().findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) getView().findViewById(R.id.tabs);
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(ThemeColors.getColor("topTabTextColor"));
        tabs.setTextColor(ThemeColors.getColor("topTabTextColor"));

        final View tabsContainer = getView().findViewById(R.id.tabscontainer);
        tabsContainer.setBackgroundColor(ThemeColors.getColor("topTabBackgroundcolor"));

        // With a single page the tab strip adds nothing, so its container is hidden.
        if (types.size() < 2)
            tabsContainer.setVisibility(View.GONE);

        ImageView fab = (ImageView) getView().findViewById(R.id.fab);
        // The button background is an oval in the navbar color. The icon is tinted with the
        // navigation color when that background is white and white otherwise, so it stays visible
        // against it.
        ShapeDrawable twicon = new ShapeDrawable(new OvalShape());
        twicon.getPaint().setColor(ThemeColors.getColor("navbarColor"));
        if (ThemeColors.getColor("navbarColor") == Color.WHITE) {
            fab.setImageDrawable(ViewStyler.tint(getActivity().getResources().getDrawable(R.drawable.icon_meeting_request), ThemeColors.getColor("navigationColor")));
        } else {
            fab.setImageDrawable(ViewStyler.tint(getActivity().getResources().getDrawable(R.drawable.icon_meeting_request), Color.WHITE));
        }
        fab.setBackground(twicon);
        fab.setContentDescription(Strings.Localization.translateDeprecated(getContext(), "meetingrequest_action_create"));
        fab.setOnClickListener(this);

        // The button is made visible only when this event has a meeting-request launcher.
        if (ModuleNames.hasLauncherForKey(ModuleNames.meetingRequest, eventId)) {
            fab.setVisibility(View.VISIBLE);
        }

        tabsContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animator anim = AnimatorInflater.loadAnimator(
                        tabsContainer.getContext(), R.animator.topdown);
                anim.setTarget(tabsContainer);
            }
        }, 500L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached across view recreation. When reused it must first be removed
        // from its previous parent, since a view with a parent cannot be added to another, and
        // isLoaded tells onActivityCreated to skip setup.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_tabs,
                    container, false);
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
            isLoaded = true;
        }

        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 415 result with no data is passed on to this activity's caller as 415, with the event
        // id and a "/launcherId:<id>" module link, and the activity then finishes.
        if (resultCode == 415 && data == null) {
            Intent intent = new Intent();
            intent.putExtra("eventid", eventId);
            intent.putExtra("linktomodule", "/launcherId:" + getArguments()
                .getString("launcherid"));
            getActivity().setResult(415, intent);
            getActivity().finish();
        }
    }

    private class FavoritesListAdapter extends Attendee.TCListObjectAdapter {
        /**
         * Initialized when the adapter is constructed, from the fragment's activity, using the
         * same key loadSessions writes into pending rows.
         */
        private String pendingLabel = Strings.Localization.translateDeprecated(PersonalProgramFragment.this.getActivity(), "meetingrequest_label_PENDING");

        public FavoritesListAdapter(Context context,
                                    List<Object> objects,
                                    int defaultImage, boolean useBullets) {
            super(context, objects, defaultImage, useBullets);
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {

            View view = super.getView(position, convertView, parent);

            // String items are section headers and are left as the superclass renders them.
            Object item = getItem(position);

            if (item instanceof Attendee) {
                TextView title = (TextView) view.findViewById(R.id.text);
                TextView sub1 = (TextView) view.findViewById(R.id.sub1);
                TextView sub2 = (TextView) view.findViewById(R.id.sub2);

                // Cell views are recycled, so the else branch must reset text colors and
                // background; otherwise a reused pending cell would keep its premium styling on a
                // normal row.
                if (((Attendee) item).getSub2().equals(pendingLabel)) {
                    title.setTextColor(ThemeColors.getColor("premiumCellTextColor"));
                    sub1.setTextColor(ThemeColors.getColor("premiumCellTextColor"));
                    sub2.setTextColor(ThemeColors.getColor("premiumCellTextColor"));
                    view.setBackgroundColor(ThemeColors.getColor("premiumCellBgColor"));
                } else {
                    title.setTextColor(ThemeColors.getColor("textcolor"));
                    sub1.setTextColor(ThemeColors.getColor("textcolor"));
                    sub2.setTextColor(ThemeColors.getColor("textcolor"));
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            return view;
        }


    }
}
