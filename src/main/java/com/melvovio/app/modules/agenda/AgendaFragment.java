package com.melvovio.app.modules.agenda;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.agenda.horizontalcalendar.HorizontalCalendar;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.IdNamePair;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.PagerSlidingTabStrip;
import com.melvovio.questsoftwareevents300001293.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The agenda module: a pager with all sessions (page 0) and my agenda (page 1), the choice of how
 * they are grouped and filtered, the calendar of the timeline and the way into the search.
 */
public class AgendaFragment extends BaseFragment implements AgendaFilters, AgendaActionListener,
        FilterAdapter.FilterObjectInf, FilterAdapter2.FilterNamesInf {

    String eventId;
    String filterId;
    String filterName;
    TextView monthYearText;
    ViewPager pager;
    boolean myAgendaOnly;
    FILTER_VIEW_TYPE filterType;
    private String posX = "", posY = "";
    private TextView filterTypeText, filterValueText;
    private RecyclerView filterList, calendarView;
    private Fragment keptPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventId = getArguments().getString("eventid");
        filterType = AgendaManager.getInstance().getFilterType();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agenda, container, false);
        filterTypeText = view.findViewById(R.id.text_view_filter_type);
        filterValueText = view.findViewById(R.id.text_view_filter_value);
        monthYearText = view.findViewById(R.id.text_view_month_year);
        filterList = view.findViewById(R.id.recycler_view_filter);
        filterList.setLayoutManager(new LinearLayoutManager(getActivity()));
        calendarView = view.findViewById(R.id.recycler_view_calendar);
        pager = view.findViewById(R.id.pager);

        filterTypeText.setTextColor(ThemeColors.getColor("navbarColor"));
        filterValueText.setTextColor(ThemeColors.getColor("textcolor"));
        monthYearText.setTextColor(ThemeColors.getColor("textcolor"));
        filterTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterTypes();
            }
        });
        filterValueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterList.setVisibility(filterList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        pager.setAdapter(new AgendaPagerAdapter());
        setFilterType(filterType, false);
        pager.addOnPageChangeListener(new AgendaPageChangeListener(this));
        PagerSlidingTabStrip tabs = view.findViewById(R.id.tabs);
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(ThemeColors.getColor("topTabTextColor"));
        tabs.setTextColor(ThemeColors.getColor("topTabTextColor"));
        view.findViewById(R.id.tabscontainer).setBackgroundColor(ThemeColors.getColor("topTabBackgroundcolor"));
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(Menu.NONE, R.id.search, Menu.NONE, Localization.translate("general_label_search"))
                .setIcon(R.drawable.icon_search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == R.id.search) {
            Intent intent = new Intent();
            intent.putExtra("eventid", eventId);
            intent.putExtra("issearch", true);
            Navigator.open(getActivity(), intent, AgendaFragment2.class.getCanonicalName(),
                    Localization.translate("general_label_search"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The list of ways to group the agenda; meetings only on my agenda, when the event has them.
     */
    private void showFilterTypes() {
        List<IdNamePair> types = new ArrayList<>();
        for (FILTER_VIEW_TYPE type : FILTER_VIEW_TYPE.values()) {
            if (type != FILTER_VIEW_TYPE.MEETINGS || (myAgendaOnly && AgendaManager.hasMeetings())) {
                types.add(new IdNamePair(type.ordinal(), labelOf(type)));
            }
        }
        AlertDialogs.showListDialog(getActivity(), null, types, new FilterItemClickListener(this));
    }

    private static String labelOf(FILTER_VIEW_TYPE type) {
        return Localization.translate("agenda_label_filter_" + type.name().toLowerCase(Locale.ENGLISH));
    }

    void selectFilterByIndex(int index) {
        setFilterType(FILTER_VIEW_TYPE.values()[index], true);
    }

    /**
     * Switches the grouping, picks its first value (the first location or track, all topics, the
     * first day of the timeline) and, when asked, rebuilds the pages.
     */
    void setFilterType(FILTER_VIEW_TYPE type, boolean reload) {
        filterType = type == null ? FILTER_VIEW_TYPE.Day : type;
        if (filterType != FILTER_VIEW_TYPE.MEETINGS) {
            AgendaManager.getInstance().setFilterType(filterType);
        }
        filterId = null;
        filterName = null;
        posX = "";
        posY = "";
        filterTypeText.setText(labelOf(filterType));
        filterList.setVisibility(View.GONE);
        filterValueText.setVisibility(View.GONE);
        calendarView.setVisibility(View.GONE);
        monthYearText.setVisibility(View.GONE);

        switch (filterType) {
            case Location:
            case Track:
                ArrayList<DataRecord> values = filterType == FILTER_VIEW_TYPE.Location ? loadLocations() : loadTracks();
                if (!values.isEmpty()) {
                    filterList.setAdapter(new FilterAdapter(this, values, filterType, null));
                    applyFilterValue(values.get(0));
                }
                break;
            case Topic:
            case TimeLine:
                ArrayList<DataRecord> topics = loadTopics();
                FilterAdapter2 topicAdapter = new FilterAdapter2(topics, this, filterType);
                filterList.setAdapter(topicAdapter);
                LinkedHashMap<String, String> all = new LinkedHashMap<>();
                for (DataRecord topic : topics) {
                    all.put(topic.getText("id"), topic.getText("name"));
                }
                applyTopics(all);
                filterValueText.setVisibility(View.VISIBLE);
                if (filterType == FILTER_VIEW_TYPE.TimeLine) {
                    showCalendar();
                }
                break;
            default:
                break;
        }
        if (reload) {
            refreshPages(null);
        }
    }

    private void showCalendar() {
        List<Calendar> days = loadDays();
        calendarView.setVisibility(View.VISIBLE);
        monthYearText.setVisibility(View.VISIBLE);
        HorizontalCalendar calendar = new HorizontalCalendar(calendarView, days,
                ThemeColors.getColor("navbarColor"), ThemeColors.getColor("textcolor"),
                new CalendarDateSelectListener(this));
        if (days.isEmpty()) {
            return;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        int first = 0;
        for (int i = 0; i < days.size(); i++) {
            if (android.text.format.DateFormat.format("yyyy-MM-dd", days.get(i)).toString().equals(today)) {
                first = i;
            }
        }
        // The listener sets filterId and the month; the pages are not built yet when this runs
        // from onCreateView, so their rebuild is harmless.
        calendar.selectDate(first);
    }

    private void applyFilterValue(DataRecord value) {
        if (filterType == FILTER_VIEW_TYPE.Location) {
            filterId = value.getText("locationid");
            filterName = value.getRawValue("locationname");
        } else {
            filterId = value.getText("id");
            filterName = value.getText("name");
        }
        filterValueText.setText(value.getText(filterType == FILTER_VIEW_TYPE.Location ? "locationname" : "name"));
        filterValueText.setVisibility(View.VISIBLE);
    }

    /**
     * Topics filter on their ids, quoted for the IN list; a topic with no id stands for the
     * sessions without one. The timeline keeps the ids in filterName and marks that entry with
     * its label, which the page strips again.
     */
    private void applyTopics(LinkedHashMap<String, String> selected) {
        String notDefined = Localization.translate("session_label_sessiongroup_not_defined");
        StringBuilder ids = new StringBuilder();
        StringBuilder names = new StringBuilder();
        for (String id : selected.keySet()) {
            if (ids.length() > 0) {
                ids.append(',');
                names.append(", ");
            }
            String value = id == null ? "" : id;
            if (filterType == FILTER_VIEW_TYPE.TimeLine && value.isEmpty()) {
                value = notDefined;
            }
            ids.append('\'').append(value).append('\'');
            names.append(selected.get(id));
        }
        if (filterType == FILTER_VIEW_TYPE.TimeLine) {
            filterName = ids.toString();
        } else {
            filterId = ids.toString();
            filterName = names.toString();
        }
        filterValueText.setText(names.toString());
    }

    private ArrayList<DataRecord> loadLocations() {
        ArrayList<DataRecord> list = rows("SELECT DISTINCT locations.id AS locationid, locations.name AS locationname"
                + " FROM sessions JOIN locations ON sessions.locationid = locations.id"
                + " WHERE sessions.eventid = ? AND sessions.meeting = 0"
                + " ORDER BY locations.sortorder+0, locations.name COLLATE NOCASE", eventId);
        if (!rows("SELECT id FROM sessions WHERE eventid = ? AND meeting = 0"
                + " AND (NULLIF(locationid, '') IS NULL OR locationid = '0')", eventId).isEmpty()) {
            String notDefined = Localization.translate("session_label_location_not_defined");
            DataRecord none = new DataRecord();
            none.put("locationid", notDefined + "id");
            none.put("locationname", notDefined);
            list.add(none);
        }
        return list;
    }

    private ArrayList<DataRecord> loadTracks() {
        ArrayList<DataRecord> list = rows("SELECT DISTINCT tracks.id, tracks.name, tracks.color FROM tracks"
                + " JOIN sessiontracks ON sessiontracks.trackid = tracks.id"
                + " JOIN sessions ON sessions.id = sessiontracks.sessionid"
                + " WHERE sessions.eventid = ? ORDER BY tracks.sortorder+0 DESC, tracks.name", eventId);
        if (!rows("SELECT sessions.id FROM sessions LEFT OUTER JOIN sessiontracks ON sessiontracks.sessionid = sessions.id"
                + " WHERE sessions.eventid = ? AND sessions.meeting = 0 AND sessiontracks.sessionid IS NULL", eventId).isEmpty()) {
            DataRecord none = new DataRecord();
            none.put("name", " No Track");
            list.add(none);
        }
        return list;
    }

    private ArrayList<DataRecord> loadTopics() {
        ArrayList<DataRecord> list = rows("SELECT DISTINCT sessiongroups.id, sessiongroups.name FROM sessiongroups"
                + " JOIN sessions ON sessions.sessiongroupid = sessiongroups.id"
                + " WHERE sessions.eventid = ? ORDER BY sessiongroups.order_value+0, sessiongroups.name", eventId);
        if (!rows("SELECT id FROM sessions WHERE eventid = ? AND meeting = 0 AND NULLIF(sessiongroupid, '') IS NULL", eventId).isEmpty()) {
            DataRecord none = new DataRecord();
            none.put("id", "");
            none.put("name", Localization.translate("session_label_sessiongroup_not_defined"));
            list.add(none);
        }
        return list;
    }

    private List<Calendar> loadDays() {
        List<Calendar> days = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        for (DataRecord day : rows("SELECT DISTINCT date(startdate) AS day FROM sessions WHERE eventid = ?"
                + " AND startdate NOT LIKE '0000-00-00%' ORDER BY day", eventId)) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(format.parse(day.getText("day")));
                days.add(calendar);
            } catch (ParseException | NullPointerException e) {
                // a session without a usable start date has no day in the calendar
            }
        }
        return days;
    }

    private static ArrayList<DataRecord> rows(String sql, String arg) {
        return DatabaseHelper.rawQuery(sql, new String[]{arg});
    }

    /**
     * Rebuilds the pages with the current filter, all but keep when one is given.
     */
    private void refreshPages(Fragment keep) {
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        keptPage = keep;
        pager.getAdapter().notifyDataSetChanged();
        keptPage = null;
    }

    private DataRecord filterData() {
        DataRecord data = new DataRecord();
        data.put("filtername", filterName);
        data.put("filterid", filterId);
        data.put("posx", posX);
        data.put("posy", posY);
        return data;
    }

    @Override
    public void onFilterSelected(DataRecord object) {
        applyFilterValue(object);
        refreshPages(null);
    }

    @Override
    public void onSelectionChanged(LinkedHashMap<String, String> selectedIds, boolean isToUpdateUI) {
        applyTopics(selectedIds);
        if (isToUpdateUI) {
            refreshPages(null);
        }
    }

    /**
     * Keeps the timeline's scroll position for the pages built next.
     */
    @Override
    public void reloadWithDates(String date, String sort) {
        posX = date;
        posY = sort;
    }

    /**
     * A page asks for its filter again, as from the "now" mark: the pages are built anew at the
     * current time.
     */
    @Override
    public void onFilterClicked() {
        posX = "";
        posY = "";
        refreshPages(null);
    }

    /**
     * A page that changed my agenda reports false: the other pages are rebuilt to show it.
     */
    @Override
    public void setRefreshing(boolean refresh) {
        if (!refresh && pager != null && pager.getAdapter() != null) {
            refreshPages(((AgendaPagerAdapter) pager.getAdapter()).pageAt(pager.getCurrentItem()));
        }
    }

    @Override
    public void onDismiss() {
        dismissLoader();
    }

    /**
     * The session detail reports 6989; a change it made to my agenda rebuilds the pages.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 6989 && data != null && data.getBooleanExtra("AGENDA_KEY_REFRESH_DATA", false)) {
            refreshPages(null);
        }
    }

    class AgendaPagerAdapter extends FragmentStatePagerAdapter {
        private final Fragment[] pages = new Fragment[2];

        AgendaPagerAdapter() {
            super(getChildFragmentManager());
        }

        Fragment pageAt(int position) {
            return pages[position];
        }

        /** A session picker (a chat's or a check-in's view type) has the sessions alone. */
        @Override
        public int getCount() {
            return getArguments().getString("viewtype") == null ? pages.length : 1;
        }

        @Override
        public Fragment getItem(int position) {
            pages[position] = new AgendaFragment2().newInstance(filterType, filterName, filterId, eventId,
                    position == 1, AgendaFragment.this, filterData(), null, false, getArguments().getString("viewtype"));
            // the pages share the module's arguments, so they keep its title
            pages[position].setArguments(new Bundle(getArguments()));
            return pages[position];
        }

        @Override
        public int getItemPosition(Object object) {
            return object == keptPage ? PagerAdapter.POSITION_UNCHANGED : PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Localization.translate(position == 1 ? "agenda_title_myagenda" : "agenda_title_sessions");
        }
    }
}
