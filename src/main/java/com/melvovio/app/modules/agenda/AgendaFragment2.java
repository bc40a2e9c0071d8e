/*
 * Shows one event's agenda either as a vertical list in a RecyclerView or, for the TimeLine
 * filter, as a horizontally scrolling day ruler with session cards stacked in rows under each
 * location. buildQueries turns the current filter (filterType, filterId, filterName, speakerId,
 * viewType and search mode) into SQL strings held in fields. loadData, onCreateView and setFilter
 * then hand those strings, or sync requests, to the activity's LoaderManager under numeric loader
 * ids. onLoadFinished dispatches on the id: sync results (100024, 100025, 100027) chain into query
 * loads, query results (100019, 100026, 100028 to 100031) are grouped by groupSessions and
 * rendered, and toggle results (100020, 100021) patch the "ismyagenda" flag of records already in
 * listItems. The query fields must be built before any load reads them, and buildTimeline must set
 * startTimeText and endTimeText before cards are positioned against them.
 */
package com.melvovio.app.modules.agenda;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.agenda.AgendaFilters.FILTER_VIEW_TYPE;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.AppDateFormatter;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.UserUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.network.AsyncInputOperations;
import com.melvovio.app.utils.network.OperationLoader;
import com.melvovio.app.utils.network.ParcelableNameValuePair;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.TagView;
import com.melvovio.questsoftwareevents300001293.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

@SuppressLint("ValidFragment")
public class AgendaFragment2 extends BaseFragment implements LoaderManager.LoaderCallbacks<Object>, AgendaActions {

    final int visibleSlotCount = 8;
    final int firstSlot = 1;
    /**
     * Number of track colours at which all five track circles on a card are filled; a record with
     * more colours than this still shows only the first five.
     */
    final int sectionSize = 5;
    /**
     * Bottom margin, in dp, under each location label in the timeline's label column.
     */
    final int timelineRowSpacing = 4;
    final int tagSpacing = 4;
    View rootView;
    AgendaActionListener callback;
    /**
     * eventId scopes every query and server request; searchText is the last search string, stored
     * untrimmed by searchSessions and trimmed in place by loadData.
     */
    String eventId, searchText;
    private String filterId, filterName;
    private FILTER_VIEW_TYPE filterType;
    private ImageView emptyImage, addMeetingButton;
    private TextView oopsText, noContentText, pendingCountText, nowLabel;
    private LinearLayout timeLayout;
    LinearLayout locationLayout;
    /**
     * Search-mode queries from buildQueries: searchSessionsQuery lists the stored recent sessions,
     * and searchCombinedQuery holds a "word" placeholder that loadData or searchSessions replaces
     * with the typed text.
     */
    String searchSessionsQuery, searchCombinedQuery;
    RelativeLayout listLayout;
    LinearLayout emptyContainer;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Timeline bounds as "hours.minutes" strings that are split on "." later: computeStartHour
     * writes startTimeText (for example "08.00"), buildTimeline writes endTimeText (for example
     * "17.30"), and currentTimeInZone supplies currentTimeText (for example "14.05"). Card
     * placement in onLoadFinished parses all three and takes two characters of each minute part,
     * so each needs a two-digit minute part.
     */
    String startTimeText = "", endTimeText = "", currentTimeText = "";
    /**
     * Pixels per minute on the timeline; an hour spans 60 of these plus four tick lines of
     * lineWidth, the same sum scrollToNow uses as the width of one hour.
     */
    int minuteWidth = AgendaManager2.dpToPx(5);
    /**
     * Width of each ruler line; one line sits at every quarter hour, so horizontal offsets add
     * (minutes / 15) * lineWidth on top of minutes * minuteWidth.
     */
    int lineWidth = AgendaManager2.dpToPx(1);
    /**
     * Timeline records keyed by location, in key order after groupSessions sorts them; replaced on
     * every timeline query result.
     */
    HashMap<String, List<DataRecord>> timelineSections = new HashMap<>();
    HorizontalScrollView timelineScroll;
    /**
     * Timeline scroll offsets are kept as strings because they travel through filterData ("posx",
     * "posy") and callback.reloadWithDates. They are parsed with Integer.parseInt when the scroll
     * is restored, and setFilter falls back to "5" and "1" when they are blank.
     */
    String scrollXText = "5", scrollYText = "1";
    /**
     * Offsets computed once by scrollToNow; zero means not yet computed. setFilter clears them
     * when the previous filter was TimeLine. savedScrollY holds the horizontal scroll target that
     * scrollToNow posts, not a vertical one.
     */
    int savedScrollX = 0, savedScrollY = 0;
    private RelativeLayout pendingMeetings, meetingOval, nowOval;
    /**
     * Last count from updatePendingMeetings; it keeps its previous value if the count query
     * returns no row.
     */
    private int pendingCount;
    boolean isLoggedIn;
    private String speakerId;
    /**
     * The same object as agendaAdapter once that exists, seen through ItemsLoadedCallback so
     * toggle results can ask it to refresh its rows.
     */
    private ItemsLoadedCallback adapter;
    private String viewType;
    private LinearLayout currentTimeLayout;
    private RecyclerViewFastScroller fastScroller;

    private int premiumBgColor;
    private int premiumTextColor;
    private int textColor;
    private int actionOverlayColor;
    private Drawable starIcon, starFilledIcon, premiumStarIcon, premiumSpeakerIcon, premiumLocationIcon;
    /**
     * Resolved in onCreate: navbarColor paints the ruler lines, hour labels and circles, and
     * timelineColor paints the location names on the timeline.
     */
    private int navbarColor, timelineColor;


    /**
     * Tag chip colours used by showRowForHolder for the full, closed, registration-required and
     * registered states.
     */
    private int fullTagTextColorValue = Color.WHITE, fullTagBgColorValue = Color.rgb(231, 76, 60);
    private int closedTagTextColorValue = Color.WHITE, closedTagBgColorValue = Color.rgb(231, 76, 60);
    private int registrationTagTextColor = Color.WHITE, registrationTagBgColor = Color.rgb(243, 156, 18);
    private int registeredTagTextColor = Color.WHITE, registeredTagBgColor = Color.rgb(46, 204, 113);
    private String fullLabel,
            closedLabel, registrationRequiredLabel, registeredLabel;

    private Drawable locationIcon, speakerIcon;
    private Drawable meetingSpeakerIcon, meetingLocationIcon;
    private Drawable meetingIcon;
    private int greyColor;
    private int navbarTintLight;
    private int navbarTintStrong;
    /**
     * Flat rows last built by buildListItems: one label item per group followed by that group's
     * RecordItems. Toggle results search it by session id, so it must be filled before a toggle
     * result arrives.
     */
    private List<CountingBase> listItems;
    /**
     * Alphabet sections for the fast scroller; groupSessions replaces it with an empty list on
     * every call and fills it only for the Alpha filter.
     */
    private List<AgendaAdapter> sectionItems;
    private MenuItem searchItem;
    private boolean isSearch;
    private AgendaAdapter2 agendaAdapter;
    RecyclerView recyclerView;


    /**
     * sessionsQuery serves users who are not logged in; combinedQuery serves logged-in users and,
     * in several filters, merges their agenda sessions with meetings when the event has meetings.
     * Both stay null until buildQueries sets them for the current filter.
     */
    private String sessionsQuery = null;
    private String combinedQuery = null;

    private TextView nowWithLineText;
    private LinearLayout timeRow;
    /**
     * Fixed height of a timeline card, also applied to the card's layout in showRowForHolder.
     */
    private int timelineRowHeight = AgendaManager2.dpToPx(125);

    // Formatting
    private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Together with isoDateFormat above, which reads the leading "yyyy-MM-dd" of stored dates:
     * shortDateFormat renders days for the same-day comparisons in formatDate, and dateTimeFormat
     * parses full start and end timestamps for cards that span days.
     */
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("MMM-d-yyyy");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    /**
     * Current filter's data record, set by newInstance and setFilter and passed on to the adapter.
     */
    private volatile DataRecord filterData;

    /**
     * Framework-constructed no-argument instance; onCreate then reads "eventid" and "issearch"
     * from the arguments, while newInstance assigns the remaining fields directly on a new
     * instance.
     */
    public AgendaFragment2() {
    }

    /**
     * Looks up the fragment's views and styles them with colours loaded in onCreate, so it must
     * run after onCreate, and after rootView is assigned, because several lookups go through
     * rootView rather than the view argument. It also sets the starting visibility of the meeting
     * controls and of pull to refresh from isLoggedIn and AgendaManager.hasMeetings.
     */
    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycle_view_agenda_sessions);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        fastScroller = view.findViewById(R.id.fast_scroller);
        progressBar = view.findViewById(R.id.pb_loading);
        listLayout = view.findViewById(R.id.rel_agenda_list);
        timeLayout = rootView.findViewById(R.id.ll_time_layout);
        locationLayout = rootView.findViewById(R.id.ll_location);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        pendingCountText = view.findViewById(R.id.text_view_pending_meeting_count);
        pendingMeetings = view.findViewById(R.id.rel_pending_meetings);
        addMeetingButton = view.findViewById(R.id.image_view_add_meetings);
        nowLabel = view.findViewById(R.id.text_view_now);

        emptyImage = view.findViewById(R.id.image_view_empty_content);
        emptyContainer = view.findViewById(R.id.linear_layout_no_content);
        oopsText = view.findViewById(R.id.text_view_oops);
        noContentText = view.findViewById(R.id.text_view_no_content_available);
        timelineScroll = rootView.findViewById(R.id.hsv_timeline);
        currentTimeLayout = rootView.findViewById(R.id.view_current_time);

        ViewStyler.applyFont(pendingCountText);
        ViewStyler.applyTextColor(R.id.text_view_pending_meeting_count, textColor, view);
        ViewStyler.applyTextColor(R.id.text_view_now, ThemeColors.getColor("navigationColor"), view);

        ViewStyler.applyFont(oopsText);
        ViewStyler.applyFont(noContentText);
        ViewStyler.applyTextColor(R.id.text_view_oops, textColor, view);
        ViewStyler.applyTextColor(R.id.text_view_no_content_available, textColor, view);

        // The pending banner starts hidden; updatePendingMeetings shows it only when the count and
        // the view allow it.
        pendingMeetings.setVisibility(View.GONE);
        noContentText.setText(Localization.translateDeprecated(getActivity(), "empty_label_nothing_found"));
        oopsText.setText(Localization.translateDeprecated(getActivity(), "empty_label_oops"));
        meetingOval = view.findViewById(R.id.rel_oval_meeting);

        addMeetingButton.setContentDescription(Localization.translate("meetingrequest_action_create"));

        nowOval = view.findViewById(R.id.rel_oval_now);

        nowOval.setContentDescription(Localization.translate("sessions_label_now"));
        // One oval drawable is shared by the meeting and now circles while the create-meeting
        // button gets its own; both are filled with the navbar colour.
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(navbarColor);

        ShapeDrawable oval1 = new ShapeDrawable(new OvalShape());
        oval1.getPaint().setColor(navbarColor);

        // With a navbar colour of exactly white the create icon is tinted with the navigation
        // colour; any other navbar colour uses the icon resource untinted.
        if (navbarColor == Color.WHITE) {
            addMeetingButton.setImageDrawable(ViewStyler.loadTintedDrawable(getActivity(), R.drawable.icon_create_meeting,ThemeColors.getColor("navigationColor")));
        } else {
            addMeetingButton.setImageResource(R.drawable.icon_create_meeting);
        }

        addMeetingButton.setBackground(oval1);
        meetingOval.setBackground(oval);
        nowOval.setBackground(oval);
        nowLabel.setText(Localization.translateDeprecated(getActivity(), Localization.translateDeprecated(getActivity(), "sessions_label_now")));
        nowLabel.setOnClickListener(new FilterActionClickListener(this));
        // Without a login there are no meeting controls and pull to refresh is off; when logged
        // in, the meeting controls appear only if the event has meetings, and pull to refresh is
        // on.
        if (!isLoggedIn) {
            meetingOval.setVisibility(View.GONE);
            addMeetingButton.setVisibility(View.GONE);
            swipeRefresh.setEnabled(false);
        } else {

            if (AgendaManager.hasMeetings()) {
                meetingOval.setVisibility(View.VISIBLE);
                addMeetingButton.setVisibility(View.VISIBLE);
            } else {
                meetingOval.setVisibility(View.GONE);
                addMeetingButton.setVisibility(View.GONE);
            }
            swipeRefresh.setEnabled(true);
        }
        // Pull to refresh goes through RefreshListener and the create button through
        // EventDetailClickListener, both holding this fragment.
        swipeRefresh.setOnRefreshListener(new RefreshListener(this));
        addMeetingButton.setOnClickListener(new EventDetailClickListener(this));
    }

    /**
     * Sends a request through loader 100021 carrying the event id and the id of listItem; when
     * sessionResponse is given, its id also goes on the request and the progress bar shows.
     * onLoadFinished then updates the matching row's "ismyagenda" flag and, if the response names
     * "sessionIdToAdd", chains onToggleMyAgenda for that session.
     */
    @Override
    public void onAgendaItemUpdate(final Object listItem, Object sessionResponse) {
        final DataRecord itemToAdd = (DataRecord) listItem;
        final DataRecord sessionItem = (DataRecord) sessionResponse;

        List<ParcelableNameValuePair> credentials = new ArrayList<ParcelableNameValuePair>();
        credentials.add(new ParcelableNameValuePair("eventid", eventId));
        credentials.add(new ParcelableNameValuePair("sessionid", itemToAdd.getText("id")));

        AgendaRequestObject obj = new AgendaRequestObject(credentials, false);

        if (sessionItem != null) {
            obj.setSessionId(sessionItem.getText("id"));
            progressBar.setVisibility(View.VISIBLE);
        }

        AsyncInputOperations inputOperation = new AsyncInputOperations(100021, obj);

        Bundle bundle = new Bundle();
        bundle.putParcelable("agendaRequestObject", inputOperation);

        // An existing loader with this id is restarted so it takes the new bundle; initLoader on
        // an existing id would keep the old arguments and result. forceLoad starts the work at
        // once in both cases.
        Loader<Object> loader = getActivity().getSupportLoaderManager().getLoader(100021);

        if (loader != null) {
            getActivity().getSupportLoaderManager().restartLoader(100021, bundle, this).forceLoad();
        } else {
            // If not create a new one
            getActivity().getSupportLoaderManager().initLoader(100021, bundle, this).forceLoad();
        }
    }

    // Latest end time of the timeline day, "24h00" when sessions run past midnight
    private String computeEndTime(boolean isloggedIn) {
        // Works in two passes: first it looks only for rows ending at "00h00"; if one exists with
        // a start date, the day ends at "24h00", otherwise the same query without that filter
        // gives the latest end time. A last check widens the result to "24h00" when the start and
        // end days differ.
        String sesTEndTime = "";
        String nPStartDate = "";
        String nPEndDate = "";
        boolean isEndTimePresent24H = false;
        // Restricts to non-meeting sessions of this event whose startdate begins with filterId,
        // the day being shown.
        String combinedQuery ="Select max(endtime) as endtime,startdate,max(enddate) as enddate from sessions where startdate LIKE '" + filterId + "%'  "
                + "AND eventid= '" + eventId + "' AND meeting=='0'";
        String combinedQuery24H = combinedQuery + "AND endtime=='00h00'";
        if (isloggedIn) {
            String combinedQueryNP = "Select max(endtime) as endtime,startdate,max(enddate) as enddate from meetings where startdate LIKE '" + filterId + "%'  "
                    + "AND eventid= '" + eventId + "'";
            String combinedQueryNp24H = combinedQueryNP + "AND endtime=='00h00'";
            // Meetings are merged only for logged-in users at events with meetings; the outer
            // select takes the maxima across both tables.
            if (AgendaManager.hasMeetings()) {
                combinedQuery24H = "Select max(endtime) as endtime,startdate,max(enddate) as enddate from(" + combinedQuery24H + " Union " + combinedQueryNp24H + " )";
            }
        }
        DataRecord record;

        // An aggregate without GROUP BY returns one row even when nothing matches, with null
        // columns, so the loop sets the flag regardless; the non-blank startdate check below is
        // what shows that a midnight end exists.
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(combinedQuery24H, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                do {
                    record = new DataRecord(cursor);
                    sesTEndTime = record.getText("endtime");
                    nPStartDate = record.getText("startdate");
                    nPEndDate = record.getText("enddate");
                    isEndTimePresent24H = true;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        if (isEndTimePresent24H && !StringUtils.isBlank(nPStartDate)) {
            sesTEndTime = "24h00";
        } else {
            // Dropping the midnight clause from the same text yields the plain maxima over all of
            // the day's rows, including the meetings union when present.
            String combinedQueryAll = combinedQuery24H.replaceAll("AND endtime=='00h00'","");
            cursor = DatabaseHelper.getDatabase().rawQuery(combinedQueryAll, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    do {
                        record = new DataRecord(cursor);
                        sesTEndTime = record.getText("endtime");
                        nPStartDate = record.getText("startdate");
                        nPEndDate = record.getText("enddate");
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        String finalstartdatetime = sesTEndTime;
        // A null end time is returned before the date comparison.
        if (finalstartdatetime == null) {
            return finalstartdatetime;
        }
        // Both dates become "MMM-d-yyyy" for comparison, so a row that starts on one day and ends
        // on another yields "24h00". Blank dates stay blank, so two blank dates compare equal and
        // the end time is kept.
        String startdate = !StringUtils.isBlank(nPStartDate) ? formatDate(nPStartDate) : nPStartDate;
        String enddate = !StringUtils.isBlank(nPEndDate) ? formatDate(nPEndDate) : nPEndDate;
        return (!startdate.equalsIgnoreCase(enddate)) ? "24h00" : sesTEndTime;
    }

    /**
     * Returns the hour of the earliest start among the day's sessions, plus meetings for logged-in
     * users at events with meetings, and sets startTimeText to that hour with ".00". For "08h45"
     * the split gives "08" and "45", so startTimeText becomes "08.00" and 8 is returned, which
     * makes the ruler start on a full hour. With no rows it returns 0 and leaves startTimeText as
     * it was.
     */
    private int computeStartHour(boolean isLoggedIn) {
        int startTimeHour = 0;
        String combinedQuery = "Select min(starttime) as starttime from sessions where startdate LIKE '" + filterId + "%'  "
                + "AND eventid= '" + eventId + "'  AND meeting=='0'";
        if (isLoggedIn) {
            String combinedQueryNP = "Select min(starttime) as starttime from meetings where startdate LIKE '" + filterId + "%'  "
                    + "AND eventid= '" + eventId + "'";
            if (AgendaManager.hasMeetings()) {
                combinedQuery = "Select min(starttime) as starttime from(" + combinedQuery + " Union " + combinedQueryNP + " )";
            }
        }
        String sesStartTime = "";
        DataRecord record;
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(combinedQuery, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                do {
                    record = new DataRecord(cursor);
                    sesStartTime = record.getText("starttime");
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        if (!StringUtils.isBlank(sesStartTime)) {
            String[] time = sesStartTime.split("h");
            startTimeText = time[0] + ".00";
            startTimeHour = Integer.parseInt(time[0]);
        }
        return startTimeHour;
    }

    /**
     * Opens the login screen from the activity with request code 0, so the result reaches the
     * activity's onActivityResult rather than this fragment.
     */
    final void startLogin() {
        Intent login = Login.createIntent(getActivity());
        login.putExtra("homebutton", true);
        login.putExtra("restart", true);
        getActivity().startActivityForResult(login, 0);
    }

    /**
     * Formats the current time as "HH.mm" in the event's timezone, for example "14.05", looking
     * the event up by EventManager's id rather than this fragment's eventId. A blank timezone
     * leaves the device default, and TimeZone.getTimeZone falls back to GMT for an id it does not
     * know.
     */
    private String currentTimeInZone() {
        String timezone = "";
        DataRecord record = DatabaseHelper.findRecord("events", "id", EventManager.getInstance().getEventId());
        timezone = record.getText("timezone");
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH.mm", Locale.ENGLISH);
        if (!StringUtils.isBlank(timezone)) {
            dateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        final Calendar c = Calendar.getInstance();
        return dateFormat.format(c.getTime());
    }

    /**
     * Records the timeline's current offsets and passes them to callback.reloadWithDates; nothing
     * happens before the timeline view is bound.
     */
    final void saveScrollPosition() {
        if (timelineScroll != null) {
            scrollXText = "" + timelineScroll.getScrollX();
            scrollYText = "" + timelineScroll.getScrollY();
            callback.reloadWithDates(scrollXText, scrollYText);
        }
    }

    /**
     * The now circle and its label always change visibility together; showNowIndicator does the
     * reverse.
     */
    final void hideNowIndicator() {
        nowOval.setVisibility(View.GONE);
        nowLabel.setVisibility(View.GONE);
    }

    // Builds the hour ruler of the timeline
    private void buildTimeline() {
        // Switches the screen to the timeline container and hides the list, the pending banner and
        // the now line before rebuilding.
        emptyContainer.setVisibility(View.GONE);
        timelineScroll.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        pendingMeetings.setVisibility(View.GONE);
        currentTimeLayout.setVisibility(View.GONE);
        int minValue = 0;
        String combinedMaxEndTime = "";
        // The start hour is computed first because that call also sets startTimeText, which the
        // card layout in onLoadFinished reads.
        minValue = computeStartHour(isLoggedIn);
        combinedMaxEndTime = computeEndTime(isLoggedIn);
        currentTimeText = currentTimeInZone();
        timeRow = rootView.findViewById(R.id.ll_time);
        // Replaces the alpha byte of the navbar colour with 0x4D: for an opaque 0xFF3366CC the hex
        // string "ff3366cc" loses "ff" and the result is "#4D3366CC".
        timeRow.setBackgroundColor(Color.parseColor("#4D" + Integer.toHexString(navbarColor).substring(2)));
        nowWithLineText = (TextView) rootView.findViewById(R.id.text_view_now_with_line);
        nowWithLineText
                .setText(Localization.translateDeprecated(getActivity(), "sessions_label_now").toUpperCase());
        View nowLine = currentTimeLayout.findViewById(R.id.view_now_line);
        nowLine.setBackgroundColor(textColor);
        nowWithLineText.setTextColor(textColor);
        View nowPoint = currentTimeLayout.findViewById(R.id.view_now_point);
        // Recolours the now dot; the cast relies on the layout giving that view a shape
        // background.
        GradientDrawable shape = (GradientDrawable) nowPoint.getBackground();
        shape.setColor(textColor);
        shape.setStroke(0, 0);

        // Clearing the ruler, card and label containers keeps a rebuild from stacking a second
        // copy on top of the old one.
        if (timeRow != null) {
            timeRow.removeAllViews();
            timeRow.setPadding(0, 0, 0, 0);
        }

        if (timeLayout != null) {
            timeLayout.removeAllViews();
        }
        if (locationLayout != null) {
            locationLayout.removeAllViews();
        }
        // The 8 dp left padding matches the padding given to each card section in onLoadFinished,
        // so card offsets line up with the ruler.
        timeRow.setPadding(AgendaManager2.dpToPx(8), 0, 0, 0);
        int startPos = Math.round(minValue);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        params.width = lineWidth;
        // Every quarter tick carries a right margin of 15 minutes and the hour label below is 15
        // minutes wide, so each quarter takes the same width and an hour measures 60 * minuteWidth
        // plus four line widths.
        params.setMargins(0, 0, minuteWidth * 15, 0);

        LinearLayout.LayoutParams dashLineparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dashLineparams.gravity = Gravity.BOTTOM;
        dashLineparams.width = lineWidth;
        LinearLayout.LayoutParams lineparams = new LinearLayout.LayoutParams(lineWidth, AgendaManager2.dpToPx(28));
        lineparams.gravity = Gravity.BOTTOM;

        LinearLayout.LayoutParams quarterParams = new LinearLayout.LayoutParams(lineWidth, AgendaManager2.dpToPx(14));
        quarterParams.gravity = Gravity.BOTTOM;
        quarterParams.setMargins(0, 0, minuteWidth * 15, 0);

        LinearLayout.LayoutParams miniQuarterParams = new LinearLayout.LayoutParams(lineWidth, AgendaManager2.dpToPx(7));
        miniQuarterParams.gravity = Gravity.BOTTOM;
        miniQuarterParams.setMargins(0, 0, minuteWidth * 15, 0);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.gravity = Gravity.CENTER_VERTICAL;
        String[] timeEnd = null;
        int endTime = 0;
        int minuteType = 0;
        // Splits the end time on "h". A partial hour rounds up: "17h30" gives endTime 18,
        // minuteType 30 and endTimeText "17.30", while "18h00" gives endTime 18 and minuteType 0.
        // "24h00" from computeEndTime gives 24.
        if (!StringUtils.isBlank(combinedMaxEndTime)) {
            timeEnd = combinedMaxEndTime.split("h");
            if (!timeEnd[1].equalsIgnoreCase("00")) {
                endTime = Integer.parseInt(timeEnd[0]) + 1;
                minuteType = Integer.parseInt(timeEnd[1]);
                endTimeText = timeEnd[0] + "." + timeEnd[1];
            } else {
                endTime = Integer.parseInt(timeEnd[0]);
                minuteType = 0;
                endTimeText = timeEnd[0] + "." + timeEnd[1];
            }
        }

        // With no end time the ruler stays empty and endTimeText keeps its previous value.
        if (endTime <= 0)
            return;

        // Hour lines
        for (int i = startPos; i < endTime; i++) {
            // Each hour i draws a 28 dp hour line, then its label, then three quarter ticks at
            // :15, :30 and :45 of 7, 14 and 7 dp.
            View newLine = new View(getActivity());
            newLine.setBackgroundColor(navbarColor);
            newLine.setLayoutParams(lineparams);
            timeRow.addView(newLine);

            TextView txt = new TextView(getActivity());
            txt.setWidth(minuteWidth * 15);

            txt.setText(AppDateFormatter.toLocalDate(getActivity(), (i) + ":00", "HH:mm"));
            txt.setTextColor(navbarColor);
            txt.setPadding(AgendaManager2.dpToPx(4), 0, 0, 0);
            txt.setLayoutParams(textParams);
            txt.setTextSize(12);
            timeRow.addView(txt);

            // Full hours get all three ticks; in the last hour of a partial end only ticks at or
            // before the end minute appear. For "17h30" at i = 17 the :15 and :30 ticks are drawn
            // and the :45 tick is not.
            if (minuteType == 0 || i + 1 < endTime || (i + 1 == endTime && 15 <= minuteType)) {
                newLine = new View(getActivity());
                newLine.setBackgroundColor(navbarColor);
                newLine.setLayoutParams(miniQuarterParams);
                timeRow.addView(newLine);
            }
            if (minuteType == 0 || i + 1 < endTime || (i + 1 == endTime && 30 <= minuteType)) {
                newLine = new View(getActivity());
                newLine.setBackgroundColor(navbarColor);
                newLine.setLayoutParams(quarterParams);
                timeRow.addView(newLine);
            }
            if (minuteType == 0 || i + 1 < endTime || (i + 1 == endTime && 45 <= minuteType)) {
                newLine = new View(getActivity());
                newLine.setBackgroundColor(navbarColor);
                newLine.setLayoutParams(miniQuarterParams);
                timeRow.addView(newLine);
            }
        }
    }

    /**
     * Reports whether the current time falls strictly between the start and end of some row dated
     * today. Logged-in users are checked against their own agenda sessions, plus meetings whose
     * status ends in "onfirmed" for the attendee when the event has meetings; others against all
     * top-level sessions of the event. Rows with zero dates and child sessions are excluded.
     */
    private boolean isNowInSession() {
        String nowDate = formatDate(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()));
        String myAgendaSessionsQuery24hrs = "";
        if (isLoggedIn) {
            if (AgendaManager.hasMeetings()) {
                myAgendaSessionsQuery24hrs = "Select distinct date(startdate) as startdate,starttime,endtime,enddate from sessions JOIN myagenda ON sessions.id=myagenda.sessionid  where  myagenda.registrantid='"
                        + AgendaManager2.getStoreLocallyId() + "'" +
                        " AND sessions.meeting='0' AND sessions.eventid= '" + eventId + "'" + " AND sessions.startdate" +
                        " NOT like '0000-00-00%' AND sessions.enddate NOT like '0000-00-00%' AND (sessions.parentid = 0 OR sessions.parentid IS NULL)  " +
                        "UNION Select distinct date(startdate) as startdate,starttime,endtime,enddate from meetings  JOIN persprog ON persprog.sessionid == meetings.id  AND persprog.meetingstatus LIKE '%onfirmed' AND persprog.attendeeid =='" + UserUtils.PreferenceHelper.getAttendeeId(getActivity()) + "' " +
                        "ORDER BY startdate,starttime \n";
            } else
                myAgendaSessionsQuery24hrs = "Select distinct date(startdate) as startdate,starttime,endtime,enddate from sessions JOIN myagenda ON sessions.id=myagenda.sessionid  where  myagenda.registrantid='"
                        + AgendaManager2.getStoreLocallyId() + "'" +
                        " AND sessions.meeting='0' AND sessions.eventid= '" + eventId + "'" + " AND sessions.startdate " +
                        " NOT like '0000-00-00%' AND sessions.enddate  NOT like '0000-00-00%' AND (sessions.parentid = 0 OR sessions.parentid IS NULL) " ;
        } else
            myAgendaSessionsQuery24hrs = "Select distinct date(startdate) as startdate,starttime,endtime,enddate from sessions where"
                    + " meeting='0' AND eventid= '" + eventId + "'" + " AND sessions.startdate "
                    + " NOT like '0000-00-00%' AND sessions.enddate  NOT like '0000-00-00%' AND " +
                    "(sessions.parentid = 0 OR sessions.parentid IS NULL) ORDER BY startdate,starttime ";

        boolean nowInSession = false;
        if (!StringUtils.isBlank(myAgendaSessionsQuery24hrs)) {

            String sesStartdate = "";
            String sesStartTime = "";
            String sesEndTime = "";
            String sesEndDate = "";
            String sdf24hrs = "";
            DataRecord record;
            Cursor cursor = DatabaseHelper.getDatabase().rawQuery(myAgendaSessionsQuery24hrs, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    do {
                        record = new DataRecord(cursor);
                        sesStartdate = record.getText("startdate");
                        sesStartTime = record.getText("starttime");
                        sesEndTime = record.getText("endtime");
                        sesEndDate = record.getText("enddate");
                        sdf24hrs = "yyy-M-dd";
                        SimpleDateFormat formatToParse = new SimpleDateFormat(sdf24hrs);
                        if (!StringUtils.isBlank(sesStartdate)) {
                            sesStartdate = formatDate(sesStartdate);
                        }
                        if (!StringUtils.isBlank(sesEndDate)) {
                            sesEndDate = formatDate(sesEndDate);
                        }
                        // Only rows starting on today's day are checked, both sides compared as
                        // "MMM-d-yyyy" strings from formatDate.
                        if (nowDate.equals(sesStartdate)) {
                            // Now status
                            String[] currentTime = currentTimeInZone().split("\\.");
                            String[] Ssplit = sesStartTime.split("h");
                            String[] Esplit = sesEndTime.split("h");
                            // Times become minutes since midnight: "14.05" gives 845 and a "14h00"
                            // to "15h00" session gives 840 and 900, so 845 is inside. A row ending
                            // on a later day is treated as ending at 24h00, that is 1440. The
                            // comparisons are strict, so the exact start minute does not count,
                            // and minute parts need at least two characters for substring(0, 2).
                            int currentTimeTotalM = Integer.parseInt(currentTime[0]) * 60 + Integer.parseInt(currentTime[1].substring(0, 2));
                            if (!sesStartdate.equalsIgnoreCase(sesEndDate)) {
                                Esplit[0] = "24";
                                Esplit[1] = "00";
                            }
                            int startTime = Integer.parseInt(Ssplit[0]) * 60 + Integer.parseInt(Ssplit[1].substring(0, 2));
                            int endTime = Integer.parseInt(Esplit[0]) * 60 + Integer.parseInt(Esplit[1].substring(0, 2));
                            if (currentTimeTotalM > startTime && currentTimeTotalM < endTime) {
                                nowInSession = true;
                                break;
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return nowInSession;
    }

    /**
     * Reads the stored login preference directly, not the isLoggedIn field given at creation.
     */
    final boolean canUseAgenda() {
        if (UserUtils.PreferenceHelper.isLoggedIn(getContext())) {
            return true;
        }
        return false;
    }

    /**
     * Fills the query fields for the current mode; apart from starting syncAgenda it runs nothing,
     * so loadData or a loader request must follow for anything to appear.
     */
    private void buildQueries() {
        emptyContainer.setVisibility(View.GONE);
        syncAgenda();

        if (isSearch) {
            //Init query
            String speakerIds = AgendaManager2.getRecentAgenda();
            // Turns the stored recent agenda string into a quoted SQL list: "12,15" becomes
            // "'12','15'" and "12" becomes "'12'". The parentid clause is removed so child
            // sessions in that list still show.
            speakerIds = speakerIds.contains(",") ? "\'" + speakerIds.replaceAll(",", "\',\'") + "\'" : "\'" + speakerIds + "\'";
            searchSessionsQuery = AgendaManager2.buildSessionsQuery() + " AND sessions.id IN (" + speakerIds + ")" + " ORDER BY  sessions.name COLLATE NOCASE";
            searchSessionsQuery = searchSessionsQuery.replace("AND (sessions.parentid = 0 OR sessions.parentid IS NULL)", "");
            // Meetings join the search only when the display type is "both" and the event has
            // meetings.
            if (AgendaManager.getSettings().getDisplayType().equalsIgnoreCase("both")) {
                if (AgendaManager.hasMeetings()) {
                    searchCombinedQuery = AgendaManager2.buildSessionSearchQuery() + AgendaManager2.sessionSearchFilter + " UNION " + AgendaManager2.buildMeetingsQuery() + AgendaManager2.meetingSearchFilter;
                } else
                    searchCombinedQuery = AgendaManager2.buildSessionSearchQuery() + AgendaManager2.sessionSearchFilter;
            } else {
                searchCombinedQuery = AgendaManager2.buildSessionSearchQuery() + AgendaManager2.sessionSearchFilter;
            }
        } else {
            switch (filterType) {
                case Day:
                     // Chat and check-in views search at once when text is present; otherwise they
                     // list all sessions, child sessions included, by date, time and name.
                     if((AgendaManager2.chatType.equalsIgnoreCase(viewType) || AgendaManager2.checkinType.equalsIgnoreCase(viewType))){
                        if (searchText != null) {
                            searchSessions(searchText);
                        } else {
                            sessionsQuery = AgendaManager2.buildSessionsQuery().replace("AND (sessions.parentid = 0 OR sessions.parentid IS NULL)", "");
                            sessionsQuery += " ORDER BY sessions.startdate ASC,  sessions.starttime, sessions.name COLLATE NOCASE";
                        }
                    }else {
                        // Wrapping speakerids in commas makes the LIKE match whole ids only: for
                        // speakerids "3,14" and speakerId "14" the test ",3,14," LIKE "%,14,%"
                        // matches, while speakerId "4" does not. The doubled %% come out of
                        // String.format as single % signs.
                        if (speakerId != null) {
                            sessionsQuery = AgendaManager2.buildSessionsQuery() + String.format("  AND (\',\' || speakerids || \',\') LIKE \'%%,%s,%%\' ORDER BY sessions.startdate ASC,  sessions.starttime, sessions.name COLLATE NOCASE", speakerId);
                        } else
                            sessionsQuery = AgendaManager2.buildSessionsQuery() + " ORDER BY sessions.startdate ASC,  sessions.starttime, sessions.name COLLATE NOCASE";
                    }
                   // Logged-in users see their agenda sessions, merged with meetings when the
                   // event has meetings, ordered by stdate and then time.
                   if(AgendaManager.hasMeetings())
                        combinedQuery = AgendaManager2.buildMyAgendaSessionsQuery() + " UNION " + AgendaManager2.buildMeetingsQuery() + "ORDER BY  stdate asc, starttime, endtime, name COLLATE NOCASE";
                    else
                        combinedQuery = AgendaManager2.buildMyAgendaSessionsQuery() + " ORDER BY  stdate asc, starttime, endtime, name COLLATE NOCASE";

                    break;
                case Alpha:
                    // GROUP BY sessions.id keeps one row per session in the alphabetical list.
                    sessionsQuery = AgendaManager2.buildSessionsQuery() + " GROUP BY sessions.id ORDER BY sessions.name COLLATE NOCASE";
                    if (AgendaManager.hasMeetings())
                        combinedQuery = AgendaManager2.buildMyAgendaSessionsQuery() + " GROUP BY sessions.id UNION " + AgendaManager2.buildMeetingsQuery() + " ORDER BY name COLLATE NOCASE";
                   else
                        combinedQuery = AgendaManager2.buildMyAgendaSessionsQuery() + " ORDER BY name COLLATE NOCASE";

                    break;
                case Location:
                    if (filterId != null) {
                        // A filterId equal to the translated "location not defined" label plus
                        // "id" selects sessions with an empty, null or '0' locationid, and
                        // meetings with neither location nor locationid; a null filterId below
                        // gets the same queries.
                        if (filterId.equalsIgnoreCase(Localization.translateDeprecated(getActivity(), "session_label_location_not_defined") + "id")) {
                            sessionsQuery = AgendaManager2.buildSessionsQuery() + " AND  (NULLIF(sessions.locationid, '')  IS NULL OR sessions.locationid='0') \n" +
                                    "ORDER BY date(sessions.startdate), sessions.starttime, sessions.endtime, sessions.name COLLATE NOCASE";
                            if (AgendaManager.hasMeetings())
                                combinedQuery = AgendaManager2.buildMyAgendaSessionsQuery() + " AND (NULLIF(sessions.locationid, '')  IS NULL OR sessions.locationid='0') " +
                                        "UNION " + AgendaManager2.buildMeetingsQuery() + "\nAND NULLIF(meetings.location, '')  IS NULL AND NULLIF(meetings.locationid, '')  IS NULL ORDER BY stdate , starttime, endtime, name COLLATE NOCASE";
                            else
                                combinedQuery = AgendaManager2.buildMyAgendaSessionsQuery() + " AND (NULLIF(sessions.locationid, '')  IS NULL OR sessions.locationid='0') ORDER BY stdate , starttime, endtime, name COLLATE NOCASE";

                        } else {
                            if (!StringUtils.isBlank(filterId) && !StringUtils.isBlank(filterName))
                                try {
                                    // Quote characters in the id and name are swapped for numeric
                                    // HTML entities before being placed inside the SQL literals.
                                    filterName = filterName.replaceAll("\'", "&#39;");
                                    filterId = filterId.replaceAll("\'", "&#39;");
                                    filterName = filterName.replaceAll("\"", "&#34;");
                                    filterId = filterId.replaceAll("\"", "&#34;");

                                } catch (Exception e) {
                                }

                            sessionsQuery = AgendaManager2.buildSessionsQuery() + " AND (locationid ='" + filterId + "' )" +
                                    "\n" + "ORDER BY date(sessions.startdate), sessions.starttime, sessions.endtime, sessions.name COLLATE NOCASE";
                          if (AgendaManager.hasMeetings()) {
                                // When id and name are the same text, only meetings are queried,
                                // matching either locationid or the free-text location without
                                // regard to case; otherwise only the user's agenda sessions at
                                // that locationid are queried.
                                if (filterId.equalsIgnoreCase(filterName))
                                    combinedQuery = AgendaManager2.buildMeetingsQuery() + "\nAND (locationid ='" + filterId + "' OR location =='" + filterName + "'COLLATE NOCASE) ORDER BY stdate , starttime, endtime, name COLLATE NOCASE";
                                else
                                    combinedQuery = AgendaManager2.buildMyAgendaSessionsQuery() + " AND (locationid ='" + filterId + "') ORDER BY stdate , starttime, endtime, name COLLATE NOCASE";
                            }
                            else
                                combinedQuery = AgendaManager2.buildMyAgendaSessionsQuery() + " AND (locationid ='" + filterId + "') ORDER BY stdate , starttime, endtime, name COLLATE NOCASE";
                        }

                    } else {

                        sessionsQuery = AgendaManager2.buildSessionsQuery() + " AND  (NULLIF(sessions.locationid, '')  IS NULL OR sessions.locationid='0') \n" +
                                "ORDER BY date(sessions.startdate), sessions.starttime, sessions.endtime, sessions.name COLLATE NOCASE";
                       if (AgendaManager.hasMeetings())
                            combinedQuery = AgendaManager2.buildMyAgendaSessionsQuery() + " AND (NULLIF(sessions.locationid, '')  IS NULL OR sessions.locationid='0') " +
                                    "UNION " + AgendaManager2.buildMeetingsQuery() + "\nAND NULLIF(meetings.location, '')  IS NULL AND NULLIF(meetings.locationid, '')  IS NULL ORDER BY stdate , starttime, endtime, name COLLATE NOCASE";
                        else
                            combinedQuery = AgendaManager2.buildMyAgendaSessionsQuery() + " AND (NULLIF(sessions.locationid, '')  IS NULL OR sessions.locationid='0') ORDER BY stdate , starttime, endtime, name COLLATE NOCASE";
                    }
                    break;
                case Topic:

                    // filterId here is a comma list placed inside IN (...). Meetings are merged
                    // only when filterName carries the "session group not defined" label and the
                    // event has meetings.
                    sessionsQuery = AgendaManager2.buildSessionsQuery() + " AND sessions.sessiongroupid IN (" + filterId + ") \n" +
                            "ORDER BY date(sessions.startdate), sessions.starttime, sessions.name COLLATE NOCASE";
                    if (filterName.contains(Localization.translateDeprecated(getActivity(), "session_label_sessiongroup_not_defined"))) {
                        if (AgendaManager.hasMeetings())
                            combinedQuery = AgendaManager2.buildMyAgendaSessionsQuery() + " AND sessions.sessiongroupid IN (" + filterId + ") UNION " + AgendaManager2.buildMeetingsQuery()+" \nORDER BY  stdate , starttime, name COLLATE NOCASE" ;
                        else
                            combinedQuery = AgendaManager2.buildMyAgendaSessionsQuery() + " AND sessions.sessiongroupid IN (" + filterId + ") ORDER BY  stdate , starttime, name COLLATE NOCASE";
                    } else {
                        combinedQuery = AgendaManager2.buildMyAgendaSessionsQuery() + " AND sessions.sessiongroupid IN (" + filterId + ") \n" +
                                "ORDER BY date(sessions.startdate), sessions.starttime, sessions.endtime, sessions.name COLLATE NOCASE";
                    }

                    break;
                case Track:
                    // A null filterId selects rows where sessiontracks.sessionid is NULL, and only
                    // that case merges meetings.
                    if (filterId != null) {
                        sessionsQuery = AgendaManager2.buildSessionsQuery() + " AND sessiontracks.trackid='" + filterId + "'" +
                                "\nORDER BY date(sessions.startdate), sessions.starttime, sessions.endtime, sessions.name COLLATE NOCASE";
                        combinedQuery = AgendaManager2.buildMyAgendaSessionsQuery() + " AND sessiontracks.trackid='" + filterId + "'" +
                                "\nORDER BY date(sessions.startdate), sessions.starttime, sessions.endtime, sessions.name COLLATE NOCASE";
                    } else {
                        sessionsQuery = AgendaManager2.buildSessionsQuery() + " AND sessiontracks.sessionid is NULL \n" +
                                "ORDER BY date(sessions.startdate), sessions.starttime, sessions.endtime, sessions.name COLLATE NOCASE";
                        if (AgendaManager.hasMeetings())
                            combinedQuery = AgendaManager2.buildMyAgendaSessionsQuery() + " AND sessiontracks.sessionid is NULL  UNION " + AgendaManager2.buildMeetingsQuery() + "\nORDER BY  stdate , starttime, endtime, name COLLATE NOCASE";
                        else
                            combinedQuery = AgendaManager2.buildMyAgendaSessionsQuery() + " AND sessiontracks.sessionid is NULL ORDER BY  stdate , starttime, endtime, name COLLATE NOCASE";
                    }
                    break;
                case TimeLine:
                    // filterId is the day prefix and filterName the group id list. The "not
                    // defined" label is stripped from filterName in place, so the field keeps the
                    // stripped list afterwards, and the label's presence decides whether meetings
                    // are merged. With a null filterName both queries keep their earlier values.
                    if (filterName != null) {
                        boolean isNoTopic = false;
                        if (filterName.contains(Localization.translateDeprecated(getActivity(), "session_label_sessiongroup_not_defined"))) {
                            isNoTopic = true;
                            filterName = filterName.replace(Localization.translateDeprecated(getActivity(), "session_label_sessiongroup_not_defined"), "");
                        }
                        sessionsQuery = AgendaManager2.buildSessionsQuery() + " AND sessions.startdate LIKE '" + filterId + "%'"
                                + "  AND sessions.sessiongroupid IN (" + filterName + ") ORDER BY sessions.startdate ASC,  sessions.starttime, sessions.name COLLATE NOCASE";
                        if (isNoTopic) {
                            if (AgendaManager.hasMeetings())
                                combinedQuery = AgendaManager2.buildMyAgendaSessionsQuery() + "  AND (sessions.parentid = 0 OR sessions.parentid IS NULL) AND sessions.startdate LIKE '" + filterId + "%' AND sessions.sessiongroupid IN (" + filterName + ")  UNION " + AgendaManager2.buildMeetingsQuery() + " AND meetings.startdate LIKE '" + filterId + "%'\n  ORDER BY  stdate , starttime, endtime, name  COLLATE NOCASE";
                            else
                                combinedQuery = AgendaManager2.buildMyAgendaSessionsQuery() + "  AND (sessions.parentid = 0 OR sessions.parentid IS NULL) AND sessions.startdate LIKE '" + filterId + "%' AND sessions.sessiongroupid IN (" + filterName + ") ORDER BY  stdate , starttime, endtime, name  COLLATE NOCASE";
                        }
                        else
                            combinedQuery = AgendaManager2.buildMyAgendaSessionsQuery() + " AND sessions.startdate LIKE '" + filterId + "%'"
                                + "  AND sessions.sessiongroupid IN (" + filterName + ") ORDER BY sessions.startdate ASC,  sessions.starttime, sessions.name COLLATE NOCASE";
                    }
                    break;
                case MEETINGS:
                    combinedQuery = AgendaManager2.buildMeetingsQuery() + "ORDER BY  stdate , starttime, endtime, name COLLATE NOCASE";
                    break;
                default:
                    break;
            }

            // The fast scroller is shown only for the alphabetical grouping.
            if (filterType != FILTER_VIEW_TYPE.Alpha) {
                fastScroller.setVisibility(View.GONE);
            } else
                fastScroller.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the built queries to loaders, choosing ids that onLoadFinished routes to the list or
     * timeline renderers.
     */
    private void loadData() {
        if (isSearch) {
            if (searchText != null) {
                searchText = searchText.trim();
            }
            // The "word" placeholder is replaced in the stored searchCombinedQuery, with single
            // quotes doubled for SQL; once replaced it is gone, so buildQueries must rebuild the
            // query before the next search. Blank text loads the recent sessions under id 100030,
            // which groupSessions labels as popular sessions.
            if (!StringUtils.isBlank(searchText)) {
                searchCombinedQuery = searchCombinedQuery.replace("word", searchText.replaceAll("\'", "\'\'"));
                requestAgenda(searchCombinedQuery, 100031);
            } else {
                requestAgenda(searchSessionsQuery, 100030);
            }
        } else {
            if (AgendaManager2.chatType.equalsIgnoreCase(viewType) || AgendaManager2.checkinType.equalsIgnoreCase(viewType)) {
                if (!StringUtils.isBlank(searchText)) {
                    searchSessions(searchText);
                }
            } else {
                // Online, the timeline shows progress and waits for the sync loader started by
                // onCreateView or setFilter, whose result requests the timeline query; offline it
                // builds the ruler and queries local data straight away.
                if (filterType == FILTER_VIEW_TYPE.TimeLine) {
                    progressBar.setVisibility(View.VISIBLE);
                    emptyContainer.setVisibility(View.GONE);
                    timelineScroll.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                    pendingMeetings.setVisibility(View.GONE);
                    currentTimeLayout.setVisibility(View.GONE);
                    if (!DeviceUtils.isNetworkAvailable(getActivity())) {
                        buildTimeline();
                        if (!isLoggedIn)
                            requestAgenda(sessionsQuery, 100028);
                        else
                            requestAgenda(combinedQuery, 100029);
                    }
                } else {
                    timelineScroll.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    nowOval.setVisibility(View.GONE);
                    nowLabel.setVisibility(View.GONE);
                    // Users who are not logged in have no meetings, so the MEETINGS filter shows
                    // the empty state for them.
                    if (!isLoggedIn) {
                        if (filterType == FILTER_VIEW_TYPE.MEETINGS) showEmptyState();
                        else
                            requestAgenda(sessionsQuery, 100019);
                    } else {
                        requestAgenda(combinedQuery, 100026);
                        if (AgendaManager.hasMeetings()) {
                            if (!AgendaManager.getSettings().isGuest()) updatePendingMeetings();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the empty message and hides the timeline, list, fast scroller and now indicator. For
     * logged-in users at events with meetings the meeting controls stay visible, so a meeting can
     * still be created from the empty screen.
     */
    private void showEmptyState() {
        if (callback != null) callback.setRefreshing(true);
        if (isLoggedIn) {
            if (AgendaManager.hasMeetings()) {
                meetingOval.setVisibility(View.VISIBLE);
                addMeetingButton.setVisibility(View.VISIBLE);
            } else {
                meetingOval.setVisibility(View.GONE);
                addMeetingButton.setVisibility(View.GONE);
            }

            emptyContainer.setVisibility(View.VISIBLE);

            nowOval.setVisibility(View.GONE);
            nowLabel.setVisibility(View.GONE);

            timelineScroll.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            fastScroller.setVisibility(View.GONE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            timelineScroll.setVisibility(View.GONE);
            meetingOval.setVisibility(View.GONE);
            addMeetingButton.setVisibility(View.GONE);

            nowOval.setVisibility(View.GONE);
            nowLabel.setVisibility(View.GONE);

            listLayout.setVisibility(View.GONE);
            fastScroller.setVisibility(View.GONE);
        }
    }

    /**
     * Counts distinct sessions with a request "awaiting response" for this attendee: the inner
     * query groups by session and attendee and the outer one counts the groups, so two rows for
     * one session count once. The banner shows only for a positive count, a logged-in user and a
     * non-timeline view.
     */
    private void updatePendingMeetings() {
        String attendeeid = UserUtils.PreferenceHelper.getAttendeeId(getContext());
        String pendingMeetingsQuery = "select Count(*) as count from " +
                "(select count(*) cnt from persprog  Where attendeeid == '" + attendeeid + "'"
                + " AND eventid=='" + eventId + "'  AND meetingstatus=='awaiting response' group by sessionid, attendeeid) ";

        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(pendingMeetingsQuery, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                do {
                    DataRecord record = new DataRecord(cursor);
                    pendingCount = Integer.parseInt(record.getText("count"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        if (pendingCount > 0 && isLoggedIn && filterType != FILTER_VIEW_TYPE.TimeLine) {
            pendingMeetings.setVisibility(View.VISIBLE);
            String pendingText = Localization.translateDeprecated(getActivity(), "Pending meeting requests") + " [" + pendingCount + "]";
            pendingCountText.setText(pendingText);
            pendingMeetings.setContentDescription(pendingText);
            pendingMeetings.setBackgroundColor(ThemeColors.getColor("buttonBackgroundColor"));
            pendingMeetings.setOnClickListener(new OpenMeetingsClickListener(this));
        } else {
            pendingMeetings.setVisibility(View.GONE);
        }
    }

    final void showNowIndicator() {
        nowOval.setVisibility(View.VISIBLE);
        nowLabel.setVisibility(View.VISIBLE);
    }

    /**
     * On each resume, search mode rebuilds and reloads, which also puts the search text back into
     * the query; logged-in non-guest users at events with meetings get a fresh pending count; and
     * chat or check-in views repeat a non-blank search. The branches exclude each other, so a case
     * matching the second never reaches the third.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isSearch) {
            buildQueries();
            loadData();
        } else if (isLoggedIn && AgendaManager.hasMeetings() && !AgendaManager.getSettings().isGuest()) {
            // updating pending meetings count
            updatePendingMeetings();
        } else if ((AgendaManager2.chatType.equalsIgnoreCase(viewType) || AgendaManager2.checkinType.equalsIgnoreCase(viewType))
                && !StringUtils.isBlank(searchText)) {
            searchSessions(searchText);
        }
    }

    /**
     * Starts a sync on loader 100032 with the event and app ids only when online, not a guest,
     * registration is enabled and some session requires it. onLoadFinished has no case for 100032,
     * so its result falls to the default branch.
     */
    public void syncAgenda() {
        if (DeviceUtils.isNetworkAvailable(getActivity()) && !AgendaManager.getSettings().isGuest() && AgendaManager2.hasRegistrationRequiredSessions() && AgendaManager.getSettings().isRegistrationEnabled()) {
            List<ParcelableNameValuePair> credentials = new ArrayList<ParcelableNameValuePair>();
            credentials.add(new ParcelableNameValuePair("eventid", eventId));
            credentials.add(new ParcelableNameValuePair("appid", AppConfig.appId));
            AgendaRequestObject obj = new AgendaRequestObject(credentials, false);
            AsyncInputOperations inputOperation = new AsyncInputOperations(100032, obj);
            Bundle bundle = new Bundle();
            bundle.putParcelable("agendaRequestObject", inputOperation);

            //Check the existence of the loader
            Loader<Object> loader = getActivity().getSupportLoaderManager().getLoader(100032);

            if (loader != null) {
                getActivity().getSupportLoaderManager().restartLoader(100032, bundle, this).forceLoad();
            } else {
                getActivity().getSupportLoaderManager().initLoader(100032, bundle, this).forceLoad();
            }
        }
    }

    /**
     * Applies only to chat and check-in views. The untrimmed text is stored in searchText before
     * trimming. Each call builds a fresh search query, so the placeholder is always there to
     * replace; blank text falls back to sessionsQuery. Both paths use loader 100031.
     */
    public void searchSessions(String searchQuery) {
        if (AgendaManager2.chatType.equalsIgnoreCase(viewType) || AgendaManager2.checkinType.equalsIgnoreCase(viewType)) {
            emptyContainer.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            this.searchText = searchQuery;
            if (searchQuery != null) {
                searchQuery = searchQuery.trim();
            }
            // if search string is null / empty then get all sessions from
            // local DB
            if (!StringUtils.isBlank(searchQuery)) {
                searchCombinedQuery = AgendaManager2.buildSessionSearchQuery() + AgendaManager2.sessionSearchFilter;
                if (searchQuery.contains("\'"))
                    searchQuery = searchQuery.replaceAll("\'", "\'\'");
                searchCombinedQuery = searchCombinedQuery.replace("word", searchQuery);
                if (!StringUtils.isBlank(searchQuery.trim())) {
                    requestAgenda(searchCombinedQuery, 100031);
                }
            } else {
                requestAgenda(sessionsQuery, 100031);
            }
        }
    }

    /**
     * DateFormat.parse reads the leading "yyyy-MM-dd" and ignores trailing text such as a time, so
     * full timestamps work too; the result uses the "MMM-d-yyyy" pattern with the default locale's
     * month names. Unparseable input gives "". Results are only compared with each other for
     * same-day checks.
     */
    public String formatDate(String toFormat) {
        try {
            Date inputFormat = isoDateFormat.parse(toFormat);
            return shortDateFormat.format(inputFormat).toString();
        } catch (ParseException parseException) {
            return "";
        }
    }

    /**
     * Requests an event-wide load on the given loader only when online; with no network nothing is
     * started. It is used with 100027 after the logged-in sync.
     */
    private void loadAgendaWithRequest(boolean isSync, int identifierForLoader) {
        if (DeviceUtils.isNetworkAvailable(getActivity())) {
            List<ParcelableNameValuePair> credentials = new ArrayList<ParcelableNameValuePair>();
            credentials.add(new ParcelableNameValuePair("eventid", eventId));
            AgendaRequestObject obj = new AgendaRequestObject(credentials, false);
            AsyncInputOperations inputOperation = new AsyncInputOperations(identifierForLoader, obj);

            Bundle bundle = new Bundle();
            bundle.putParcelable("agendaRequestObject", inputOperation);

            //Check the existence of the loader
            Loader<Object> loader = getActivity().getSupportLoaderManager().getLoader(identifierForLoader);


            if (loader != null) {
                getActivity().getSupportLoaderManager().restartLoader(identifierForLoader, bundle, this).forceLoad();

            } else {
                getActivity().getSupportLoaderManager().initLoader(identifierForLoader, bundle, this).forceLoad();
            }
        }
    }

    /**
     * Same request as loadAgendaWithRequest, but it can show the progress bar first. Callers pass
     * 100024 for guests and 100025 for logged-in users, and onLoadFinished turns those results
     * into the data queries.
     */
    final void loadSessions(boolean showProgressBar, int identifierForLoader) {
        if (showProgressBar) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (DeviceUtils.isNetworkAvailable(getActivity())) {
            List<ParcelableNameValuePair> credentials = new ArrayList<ParcelableNameValuePair>();
            credentials.add(new ParcelableNameValuePair("eventid", eventId));
            AgendaRequestObject obj = new AgendaRequestObject(credentials, false);
            AsyncInputOperations inputOperation = new AsyncInputOperations(identifierForLoader, obj);

            Bundle bundle = new Bundle();
            bundle.putParcelable("agendaRequestObject", inputOperation);

            //Check the existence of the loader
            Loader<Object> loader = getActivity().getSupportLoaderManager().getLoader(identifierForLoader);

            if (loader != null) {
                getActivity().getSupportLoaderManager().restartLoader(identifierForLoader, bundle, this).forceLoad();
            } else {
                getActivity().getSupportLoaderManager().initLoader(identifierForLoader, bundle, this).forceLoad();
            }
        }
    }

    /**
     * Wraps one SQL string into a request on the given loader id; onLoadFinished expects the
     * result as a list of DataRecord. Any exception while building or starting the request is
     * caught, and then no load takes place.
     */
    final void requestAgenda(String query, int identifierForLoader) {
        try {
            AgendaRequestObject obj = new AgendaRequestObject(query);
            AsyncInputOperations inputOperation = new AsyncInputOperations(identifierForLoader, obj);

            Bundle bundle = new Bundle();
            bundle.putParcelable("agendaRequestObject", inputOperation);

            //Check the existence of the loader
            Loader<Object> loader = getActivity().getSupportLoaderManager().getLoader(identifierForLoader);

            if (loader != null) {
                getActivity().getSupportLoaderManager().restartLoader(identifierForLoader, bundle, this).forceLoad();
            } else {
                getActivity().getSupportLoaderManager().initLoader(identifierForLoader, bundle, this).forceLoad();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Records the session locally in myagenda, keyed by session id, with the device's ANDROID_ID
     * (held in emailId) as registrant. An existing row for the session is updated, otherwise a row
     * is inserted. The analytics event is logged before the write whether or not the write
     * succeeds, and failures are only logged.
     */
    @Override
    public void onAddToAgenda(final Object object) {
        String emailId = Settings.Secure.getString(getContext()
                .getContentResolver(), Settings.Secure.ANDROID_ID);

        final DataRecord data = (DataRecord) object;
        String sessionId = data.getText("id");

        ContentValues cv = new ContentValues();
        cv.put("sessionid", data.getText("id"));
        cv.put("eventid", eventId);
        cv.put("registrantid", emailId);

        Analytics.tracker.logEvent("addpersprog", "session", data.getText("id"));

        try {
            DataRecord record = DatabaseHelper.findRecord("myagenda", "sessionid", sessionId);
            if (record.hasValue("id")) {
                DatabaseHelper.update("myagenda", cv, "sessionid=?", new String[]{sessionId});
            } else {
                DatabaseHelper.insert("myagenda", cv);
            }
            if (callback != null) callback.setRefreshing(false);
        } catch (Exception e) {
            AppConfig.Dev.logWithTag("ADD AGENDA LOCALLY", "Error while updating dttb MY AGENDA ADD LOCALLY " + e.getMessage());
        }
    }

    /**
     * Reads the arguments and resolves theme colours, labels and tinted icons once, so row binding
     * reuses them; bindViews depends on navbarColor and textColor being set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            eventId = getArguments().getString("eventid");
            isSearch = bundle.getBoolean("issearch");
        }
        // Only search mode contributes an options menu.
        if (isSearch) setHasOptionsMenu(true);
        else setHasOptionsMenu(false);
        premiumBgColor = ThemeColors.getColor("premiumCellBgColor");
        premiumTextColor = ThemeColors.getColor("premiumCellTextColor");
        textColor = ThemeColors.getColor("textcolor");
        actionOverlayColor = ThemeColors.getColor("actionImageOverlayColor");

        // Each tinted drawable is created once here and handed to every card that showRowForHolder
        // binds.
        starIcon = ViewStyler.loadTintedDrawable(getActivity(), R.drawable.icon_star_agenda, ContextCompat.getColor(getActivity(), R.color.dark_grey));
        starFilledIcon = ViewStyler.loadTintedDrawable(getActivity(), R.drawable.icon_star_agenda_filled, ThemeColors.getColor("actionImageOverlayColor"));
        premiumStarIcon = ViewStyler.loadTintedDrawable(getActivity(), R.drawable.icon_star_agenda_filled1, ThemeColors.getColor("premiumCellTextColor"));

        premiumSpeakerIcon = ViewStyler.loadTintedDrawable(getActivity(), R.drawable.icon_inline_speaker1, premiumTextColor);

        premiumLocationIcon = ViewStyler.loadTintedDrawable(getActivity(), R.drawable.icon_location_agenda1, premiumTextColor);

        navbarColor = ThemeColors.getColor("navbarColor");
        timelineColor = ThemeColors.getColor("timelineColor");
        fullLabel = Localization.translateDeprecated(getActivity(), "session_label_full");
        closedLabel = Localization.translateDeprecated(getActivity(), "session_label_closed");
        registrationRequiredLabel = Localization.translateDeprecated(getActivity(), "session_label_registrationrequired");
        registeredLabel = Localization.translateDeprecated(getActivity(), "session_label_registered");

        locationIcon = ViewStyler.loadTintedDrawable(getActivity(), R.drawable.icon_location_agenda, textColor);
        speakerIcon = ViewStyler.loadTintedDrawable(getActivity(), R.drawable.icon_inline_speaker, textColor);

        // meeting icons
        meetingSpeakerIcon = ViewStyler.loadTintedDrawable(getActivity(), R.drawable.icon_inline_speaker2, textColor);
        meetingLocationIcon = ViewStyler.loadTintedDrawable(getActivity(), R.drawable.icon_location_agenda2, textColor);
        meetingIcon = ViewStyler.loadTintedDrawable(getActivity(), R.drawable.icon_timeline_meeting, actionOverlayColor);
        greyColor = ContextCompat.getColor(getActivity(), R.color.grey);

        // navbarTintLight and navbarTintStrong are the navbar colour with its alpha byte replaced
        // by 0x4D and 0x80, built the same way as the ruler background.
        navbarTintLight = Color.parseColor("#4D" + Integer.toHexString(navbarColor).substring(2));
        navbarTintStrong = Color.parseColor("#80" + Integer.toHexString(navbarColor).substring(2));

    }

    /**
     * Requests a toggle on loader 100020 for the session id; the response updates the matching row
     * in onLoadFinished. The 100021 handler also calls this to add a second session.
     */
    @Override
    public void onToggleMyAgenda(Object listItem) {
        DataRecord itemToAdd = (DataRecord) listItem;

        List<ParcelableNameValuePair> credentials = new ArrayList<ParcelableNameValuePair>();
        credentials.add(new ParcelableNameValuePair("eventid", eventId));
        credentials.add(new ParcelableNameValuePair("sessionid", itemToAdd.getText("id")));

        AgendaRequestObject obj = new AgendaRequestObject(credentials, false);

        AsyncInputOperations inputOperation = new AsyncInputOperations(100020, obj);

        Bundle bundle = new Bundle();
        bundle.putParcelable("agendaRequestObject", inputOperation);

        Loader<Object> loader = getActivity().getSupportLoaderManager().getLoader(100020);

        if (loader != null) {
            getActivity().getSupportLoaderManager().restartLoader(100020, bundle, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().initLoader(100020, bundle, this).forceLoad();
        }
    }

    /**
     * Flattens the grouped map into the adapter's rows in map order: {"A": [r1, r2], "B": [r3]}
     * becomes A, r1, r2, B, r3. An empty map gives an empty list, which the list branch shows as
     * the empty state.
     */
    private List<CountingBase> buildListItems(HashMap<String, List<DataRecord>> sessionsReturned) {
        List<CountingBase> listItems = new ArrayList<CountingBase>();

        for (String label : sessionsReturned.keySet()) {
            AgendaLabelItem item = new AgendaLabelItem();
            item.setLabel(label);
            listItems.add(item);

            for (DataRecord record : sessionsReturned.get(label)) {
                RecordItem sessionItem = new RecordItem();
                sessionItem.setData(record);

                listItems.add(sessionItem);
            }
        }

        return listItems;
    }


    /**
     * Builds and returns a separate fragment with the given filter, login state, callback, speaker
     * and view type assigned directly to its fields; this instance is left unchanged.
     */
    public AgendaFragment2 newInstance(FILTER_VIEW_TYPE filterType, String filterName, String filterId,
                                       String eventId, boolean isLoggedIn,
                                       AgendaActionListener callback, DataRecord filterData,
                                       String speakerId, boolean b, String viewType) {
        AgendaFragment2 fragment = new AgendaFragment2();
        fragment.filterData = filterData;
        fragment.eventId = eventId;
        fragment.filterType = filterType;
        fragment.filterName = filterName;
        fragment.filterId = filterId;
        fragment.isLoggedIn = isLoggedIn;
        fragment.callback = callback;
        fragment.speakerId = speakerId;
        fragment.viewType = viewType;
        return fragment;
    }

    /**
     * When sessionResponse is given, it is marked as in the agenda and written locally first; then
     * listItem's row is deleted from myagenda by session id. Delete failures are only logged.
     */
    @Override
    public void onAgendaItemRemoved(final Object listItem, Object sessionResponse) {
        final DataRecord itemToRemove = (DataRecord) listItem;
        final DataRecord sessionItem = (DataRecord) sessionResponse;
        final String sessionId = itemToRemove.getText("id");
        ContentValues cv = new ContentValues();
        cv.put("sessionid", itemToRemove.getText("id"));
        cv.put("eventid", eventId);
        Analytics.tracker.logEvent("removepersprog", "session", itemToRemove.getText("id"));
        if (sessionItem != null) {
            sessionItem.values.put("ismyagenda", "1");
            onAddToAgenda(sessionItem);
        }
        try {
            DatabaseHelper.delete("myagenda", "sessionid", sessionId);
            if (callback != null) callback.setRefreshing(false);
        } catch (Exception e) {
            AppConfig.Dev.logWithTag("REMOVE AGENDA LOCALLY", "Error while updating db MY AGENDA REMOVE LOCALLY " + e.getMessage());
        }
    }

    /**
     * Every loader id gets the same kind of OperationLoader backed by a new AgendaManager2; what
     * it runs is decided by the AsyncInputOperations in the bundle, which carries the id and
     * request. A missing bundle passes a null input.
     */
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        AsyncInputOperations input = null;
        if (args != null)
            input = (AsyncInputOperations) args.getParcelable("agendaRequestObject");
        return new OperationLoader<>(getActivity(), new AgendaManager2(getActivity()), input);
    }

    /**
     * In search mode the search item is tinted, kept in the bar and expanded at once so typing can
     * start, and text changes go to SearchQueryListener2. Outside search mode a search item from
     * an earlier menu is hidden.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (isSearch) {
            inflater.inflate(R.menu.menu_search, menu);
            searchItem = menu.findItem(R.id.search);

            searchItem.setIcon(ViewStyler.tintDrawable(searchItem.getIcon(), ThemeColors.getColor("navigationColor")));
            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

            SearchView search = (SearchView) searchItem.getActionView();

            searchItem.setVisible(true);
            searchItem.expandActionView();

            search.setOnQueryTextListener(new SearchQueryListener2(this));

        } else if (searchItem != null)
            searchItem.setVisible(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_agenda_session, container, false);
        bindViews(rootView);
        // A missing filter type outside search becomes MEETINGS for logged-in users at events with
        // meetings; otherwise the empty state shows and no query is built.
        if (filterType == null && !isSearch) {
            if (isLoggedIn && AgendaManager.hasMeetings()) filterType = FILTER_VIEW_TYPE.MEETINGS;
            else {
                showEmptyState();
                return rootView;
            }
        }
        // Queries must exist before any load. Online list and timeline views first run the sync
        // loader (100024 or 100025), whose result triggers the real query; offline they query
        // local data through loadData at once.
        buildQueries();
        if (isSearch) loadData();
        else {
            if (AgendaManager2.chatType.equalsIgnoreCase(viewType) || AgendaManager2.checkinType.equalsIgnoreCase(viewType)) {
                progressBar.setVisibility(View.VISIBLE);
                requestAgenda(sessionsQuery, 100031);
            } else {
                if ((DeviceUtils.isNetworkAvailable(getActivity()))) {
                    if (!isLoggedIn) loadSessions(true, 100024);
                    else loadSessions(true, 100025);
                }
                else loadData();
            }
        }
        return rootView;
    }

    /**
     * Switches to a new filter and reloads. Leaving TimeLine clears the stored now offsets, so the
     * next timeline computes them again.
     */
    public void setFilter(FILTER_VIEW_TYPE filterType, DataRecord filterData) {
        if (FILTER_VIEW_TYPE.TimeLine == this.filterType) {
            savedScrollX = 0;
            savedScrollY = 0;
        }
        this.filterData = filterData;
        this.filterType = filterType;

        // Location reads the raw "filtername" value; every other type reads it with getText.
        if (this.filterType == FILTER_VIEW_TYPE.Location)
            this.filterName = filterData.getRawValue("filtername");
        else
            this.filterName = filterData.getText("filtername");
        this.filterId = filterData.getText("filterid");
        scrollXText = filterData.getText("posx");
        scrollYText = filterData.getText("posy");
        if (StringUtils.isBlank(scrollXText)) {
            scrollXText = "5";
        }
        if (StringUtils.isBlank(scrollYText)) {
            scrollYText = "1";
        }
        // A null type resolves as in onCreateView: MEETINGS for logged-in users at events with
        // meetings, else the empty state and no reload.
        if (filterType == null && !isSearch) {
            if (isLoggedIn && AgendaManager.hasMeetings())
                this.filterType = FILTER_VIEW_TYPE.MEETINGS;
            else {
                showEmptyState();
                return;
            }
        }
        // loadData runs first; when online and the filter is not Location, a sync loader also runs
        // and its result queries again, and for an online timeline that sync is what produces the
        // data. The progress bar shows for the sync only on the timeline.
        buildQueries();
        loadData();
        if ((DeviceUtils.isNetworkAvailable(getActivity())) && filterType != FILTER_VIEW_TYPE.Location) {
            if (!isLoggedIn)
                loadSessions((filterType == FILTER_VIEW_TYPE.TimeLine) ? true : false, 100024);
             else
                loadSessions((filterType == FILTER_VIEW_TYPE.TimeLine) ? true : false, 100025);
         }

    }

    /**
     * Fills a card from one record. A null "meetingstatus" marks a session, which gets a star or
     * registration tags and track circles; otherwise it is a meeting with a meeting icon and no
     * star. On the timeline, onLoadFinished stores formattedStartDate and formattedEndDate on the
     * record before calling this.
     */
    void showRowForHolder(AgendaViewHolder holder, DataRecord record) {

        if (record.getText("meetingstatus") == null) {
            holder.sessionName.setText(record.getText("name"));

            // Premium sessions use the premium background, text colour and icons, and show
            // "extraline" when present.
            if (record.getText("premium") != null) {
                holder.sessionLayout.setBackgroundColor(premiumBgColor);
                holder.sessionName.setTextColor(premiumTextColor);
                holder.dateTimeText.setTextColor(premiumTextColor);
                holder.locationText.setTextColor(premiumTextColor);
                holder.speakersText.setTextColor(premiumTextColor);
                holder.speakerImage.setImageDrawable(premiumSpeakerIcon);

                holder.locationImage.setImageDrawable(premiumLocationIcon);

                if (record.getText("extraline") != null) {
                    holder.premiumExtraLineText.setVisibility(View.VISIBLE);
                    holder.premiumExtraLineText.setText(record.getText("extraline"));
                    holder.premiumExtraLineText.setTextColor(premiumTextColor);
                } else {
                    holder.premiumExtraLineText.setVisibility(View.GONE);
                }

                if (record.getText("ismyagenda").equalsIgnoreCase(
                        "1")) {
                    holder.starButton.setImageDrawable(premiumStarIcon);
                    holder.starButton.setContentDescription("general_label_remove_agenda");
                } else {
                    holder.starButton.setImageDrawable(starIcon);
                    holder.starButton.setContentDescription("general_label_add_agenda");
                }

            } else {
                holder.premiumExtraLineText.setVisibility(View.GONE);

                holder.sessionLayout.setBackgroundColor(navbarTintLight);
                holder.sessionName.setTextColor(textColor);
                holder.premiumExtraLineText.setTextColor(textColor);
                holder.dateTimeText.setTextColor(textColor);
                holder.locationText.setTextColor(textColor);
                holder.speakersText.setTextColor(textColor);

                holder.speakerImage.setImageDrawable(speakerIcon);
                holder.locationImage.setImageDrawable(locationIcon);

                if (record.getText("ismyagenda").equalsIgnoreCase(
                        "1")) {
                    holder.starButton.setImageDrawable(starFilledIcon);
                    holder.starButton.setContentDescription("general_label_remove_agenda");
                } else {
                    holder.starButton.setImageDrawable(starIcon);
                    holder.starButton.setContentDescription("general_label_add_agenda");
                }

            }
            // If session is FULL or CLOSED, or REGISTERED then hide the star buttons and show tag views
            if (record.getTextOrDefault("registrationrequired", "0").equalsIgnoreCase("1") && AgendaManager.getSettings().isRegistrationEnabled()) {
                if (!AgendaManager.getSettings().isRegistrationHidden()) {
                    holder.tagContainer.setVisibility(View.VISIBLE);

                    boolean isFull = record.getText("isfull").equalsIgnoreCase("1");
                    boolean isClosed = record.getText("isclosed").equalsIgnoreCase("1");
                    boolean isRegistered = record.getText("ismyagenda").equalsIgnoreCase("1") ? true : false;
                    holder.tagContainer.removeAllViews();
                    if (isFull) {
                        holder.tagContainer.addView(new TagView(getActivity(), fullLabel, fullTagTextColorValue, fullTagBgColorValue));
                        if (isRegistered)
                            holder.tagContainer.addView(new TagView(getActivity(), registeredLabel, registeredTagTextColor, registeredTagBgColor));
                    } else {
                        if (isClosed) {
                            holder.tagContainer.addView(new TagView(getActivity(), closedLabel, closedTagTextColorValue, closedTagBgColorValue));
                        } else {
                            if (isRegistered)
                                holder.tagContainer.addView(new TagView(getActivity(), registeredLabel, registeredTagTextColor, registeredTagBgColor));
                            else if (!isClosed && !isFull && !isRegistered)
                                holder.tagContainer.addView(new TagView(getActivity(), registrationRequiredLabel, registrationTagTextColor, registrationTagBgColor));
                            else
                                holder.tagContainer.setVisibility(View.GONE);
                        }
                    }
                    holder.starButton.setVisibility(View.GONE);
                } else {
                    holder.tagContainer.setVisibility(View.GONE);
                }
            } else {
                holder.tagContainer.setVisibility(View.GONE);
                // Sessions without required registration show the star unless registration is
                // hidden in the settings.
                if (AgendaManager.getSettings().isRegistrationHidden()) {
                    holder.starButton.setVisibility(View.GONE);
                } else holder.starButton.setVisibility(View.VISIBLE);
            }

            // The agenda state is captured at bind time and handed to the star's click listener
            // along with the record and holder.
            final boolean agendaItem = record.getText("ismyagenda").equalsIgnoreCase("1");


            holder.starButton.setOnClickListener(new SessionAgendaClickListener(this, record, agendaItem, holder));
            //meeting item
            holder.meetingImage.setVisibility(View.GONE);
            holder.circleLayout.setVisibility(View.VISIBLE);

        } else {
            // Meetings get a "meeting" prefix on the name and a background of the navbar colour
            // with alpha 0x1A, and the meeting icon replaces the circle column.
            holder.sessionName.setText(Localization.translateDeprecated(getActivity(), "meeting_label_meeting") + ": " + record.getText("name"));
            holder.premiumExtraLineText.setVisibility(View.GONE);
            holder.sessionLayout.setBackgroundColor(Color.parseColor("#1A" + Integer.toHexString(ThemeColors.getColor("navbarColor")).substring(2)));
            holder.sessionName.setTextColor(navbarColor);
            holder.premiumExtraLineText.setTextColor(textColor);
            holder.dateTimeText.setTextColor(textColor);
            holder.locationText.setTextColor(textColor);
            holder.speakersText.setTextColor(textColor);
            holder.speakerImage.setImageDrawable(meetingSpeakerIcon);
            holder.locationImage.setImageDrawable(meetingLocationIcon);
            holder.starButton.setVisibility(View.GONE);
            holder.tagContainer.setVisibility(View.GONE);

            holder.starButton.setVisibility(View.GONE);

            //meeting item
            holder.meetingImage.setVisibility(View.VISIBLE);
            holder.meetingImage.setImageDrawable(meetingIcon);
            holder.circleLayout.setVisibility(View.GONE);
            holder.sideLine.getLayoutParams().height = timelineRowHeight;
            holder.sideLine.setBackground(ViewStyler.getDividerDrawable(0x66CCCCCC));
            holder.sideLine.requestLayout();
        }

        // Fill date time
        String startdate = record.getText("formattedStartDate", "");
        String endDate = record.getText("formattedEndDate", "");
        String dateandTime;

        // Same day: only times, with "h" turned into ":" and passed to
        // AppDateFormatter.toLocalDate with the HH:mm pattern, so "09h30" becomes "09:30".
        // Different or blank days: full dates before each time; a date that fails to parse is
        // logged and passed on as null.
        if (!StringUtils.isBlank(startdate) && !StringUtils.isBlank(endDate) && startdate.equalsIgnoreCase(endDate)) {
            dateandTime = AppDateFormatter.toLocalDate(getActivity(), record.getText("starttime", "").replace("h", ":"), "HH:mm") + " - " + AppDateFormatter.toLocalDate(getActivity(), record.getText("endtime", "").replace("h", ":"), "HH:mm");
            holder.dateTimeText.setText(dateandTime);
        } else {
            String startDateTime = record.getText("startdate");
            String endDateTime = record.getText("enddate");
            Date startDate = null, endDate1 = null;
            try {
                startDate = dateTimeFormat.parse(startDateTime);
                endDate1 = dateTimeFormat.parse(endDateTime);
            } catch (ParseException e) {
                AppConfig.Dev.logWithTag("Agenda", "Error while parsing date : " + e.getMessage());
            }
            dateandTime = AppDateFormatter.formatDate(getActivity(), startDate) + " " + AppDateFormatter.toLocalDate(getActivity(), record.getText("starttime", "").replace("h", ":"), "HH:mm") + " - " + AppDateFormatter.formatDate(getActivity(), endDate1) + " " + AppDateFormatter.toLocalDate(getActivity(), record.getText("endtime", "").replace("h", ":"), "HH:mm");
            holder.dateTimeText.setText(dateandTime);
        }

        // Fill location
        if (record.getText("meeting", "0").equals("0")) {
            // Sessions (meeting "0" or absent) show their location name; meetings show their
            // free-text location.
            if (record.hasValue("locationname"))
                holder.showLocation(record.getText("locationname"));
            else
                holder.hideLocation();
        } else {
            if (record.hasValue("location"))
                holder.showLocation(record.getText("location"));
            else
                holder.hideLocation();
        }

        // Fill speakers
        if (record.getText("speakernames") != null) {
            holder.speakerLayout.setVisibility(View.VISIBLE);
            holder.speakersText.setText(record.getText("speakernames"));
        } else {
            holder.speakerLayout.setVisibility(View.GONE);
        }

        holder.rootView.setOnClickListener(new MeetingSessionClickListener(this, record));
        // Measuring with unspecified specs gives the card's natural height, used below for the
        // side line.
        holder.sessionLayout.measure(0, 0);
        int colorTagHeight = holder.sessionLayout.getMeasuredHeight();
        // setting color corners of agenda item
        String colorCodevalues = record.getText("trackscolor");
        String[] colordata = null;
        // "trackscolor" is a comma list of colour strings, each trimmed and parsed with
        // Color.parseColor, and a blank entry gives black. Two entries fill two circles and hide
        // the rest; five or more fill all five. An empty string still splits into one blank entry,
        // so it gives one black circle, while a null value gives one grey circle.
        if (colorCodevalues != null) colordata = colorCodevalues.split(",");
        List<String> temp;
        temp = new LinkedList<String>();
        if (colordata != null && colordata.length > 0) {
            temp = new LinkedList<String>(Arrays.asList(colordata));
        }
        int maxLength = temp.size();
        if (maxLength > 0) {
            int blackColor = ContextCompat.getColor(getActivity(), R.color.black);
            if (maxLength >= sectionSize) {
                holder.trackCircle1.setColor(StringUtils.isBlank(temp.get(0)) ? blackColor : Color.parseColor(temp.get(0).trim()));
                holder.trackCircle2.setColor(StringUtils.isBlank(temp.get(1)) ? blackColor : Color.parseColor(temp.get(1).trim()));
                holder.trackCircle3.setColor(StringUtils.isBlank(temp.get(2)) ? blackColor : Color.parseColor(temp.get(2).trim()));
                holder.trackCircle4.setColor(StringUtils.isBlank(temp.get(3)) ? blackColor : Color.parseColor(temp.get(3).trim()));
                holder.trackCircle5.setColor(StringUtils.isBlank(temp.get(4)) ? blackColor : Color.parseColor(temp.get(4).trim()));

                holder.trackColor1.setVisibility(View.VISIBLE);
                holder.trackColor2.setVisibility(View.VISIBLE);
                holder.trackColor3.setVisibility(View.VISIBLE);
                holder.trackColor4.setVisibility(View.VISIBLE);
                holder.trackColor5.setVisibility(View.VISIBLE);
            } else if (maxLength == 4) {
                holder.trackCircle1.setColor(StringUtils.isBlank(temp.get(0)) ? blackColor : Color.parseColor(temp.get(0).trim()));
                holder.trackCircle2.setColor(StringUtils.isBlank(temp.get(1)) ? blackColor : Color.parseColor(temp.get(1).trim()));
                holder.trackCircle3.setColor(StringUtils.isBlank(temp.get(2)) ? blackColor : Color.parseColor(temp.get(2).trim()));
                holder.trackCircle4.setColor(StringUtils.isBlank(temp.get(3)) ? blackColor : Color.parseColor(temp.get(3).trim()));

                holder.trackColor1.setVisibility(View.VISIBLE);
                holder.trackColor2.setVisibility(View.VISIBLE);
                holder.trackColor3.setVisibility(View.VISIBLE);
                holder.trackColor4.setVisibility(View.VISIBLE);
                holder.trackColor5.setVisibility(View.GONE);

            } else if (maxLength == 3) {
                holder.trackCircle1.setColor(StringUtils.isBlank(temp.get(0)) ? blackColor : Color.parseColor(temp.get(0).trim()));
                holder.trackCircle2.setColor(StringUtils.isBlank(temp.get(1)) ? blackColor : Color.parseColor(temp.get(1).trim()));
                holder.trackCircle3.setColor(StringUtils.isBlank(temp.get(2)) ? blackColor : Color.parseColor(temp.get(2).trim()));

                holder.trackColor1.setVisibility(View.VISIBLE);
                holder.trackColor2.setVisibility(View.VISIBLE);
                holder.trackColor3.setVisibility(View.VISIBLE);
                holder.trackColor4.setVisibility(View.GONE);
                holder.trackColor5.setVisibility(View.GONE);

            } else if (maxLength == 2) {
                holder.trackCircle1.setColor(StringUtils.isBlank(temp.get(0)) ? blackColor : Color.parseColor(temp.get(0).trim()));
                holder.trackCircle2.setColor(StringUtils.isBlank(temp.get(1)) ? blackColor : Color.parseColor(temp.get(1).trim()));

                holder.trackColor1.setVisibility(View.VISIBLE);
                holder.trackColor2.setVisibility(View.VISIBLE);
                holder.trackColor3.setVisibility(View.GONE);
                holder.trackColor4.setVisibility(View.GONE);
                holder.trackColor5.setVisibility(View.GONE);
            } else if (maxLength == 1) {
                holder.trackCircle1.setColor(StringUtils.isBlank(temp.get(0)) ? blackColor : Color.parseColor(temp.get(0).trim()));
                holder.trackColor1.setVisibility(View.VISIBLE);
                holder.trackColor2.setVisibility(View.GONE);
                holder.trackColor3.setVisibility(View.GONE);
                holder.trackColor4.setVisibility(View.GONE);
                holder.trackColor5.setVisibility(View.GONE);
            } else {
                holder.trackCircle1.setColor(greyColor);
                holder.trackColor1.setVisibility(View.VISIBLE);
                holder.trackColor2.setVisibility(View.GONE);
                holder.trackColor3.setVisibility(View.GONE);
                holder.trackColor4.setVisibility(View.GONE);
            }
        } else {
            holder.trackCircle1.setColor(greyColor);
            holder.trackColor1.setVisibility(View.VISIBLE);
            holder.trackColor2.setVisibility(View.GONE);
            holder.trackColor3.setVisibility(View.GONE);
            holder.trackColor4.setVisibility(View.GONE);
            holder.trackColor5.setVisibility(View.GONE);
        }

        // Back color of agenda track
        LayerDrawable layerDrawable = (LayerDrawable) holder.trackColor1.getDrawable();
        GradientDrawable trackBorderCircle = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.track_border_circle);
        trackBorderCircle.setColor(ContextCompat.getColor(getActivity(), R.color.white));

        holder.circleLayout.measure(0, 0);
        int circleHeight = holder.circleLayout.getMeasuredHeight();

        // The card height is fixed at timelineRowHeight, and the side line height becomes the
        // larger of the card's and the circle column's natural heights plus 30 pixels.
        if (colorTagHeight > circleHeight) circleHeight = colorTagHeight;
        holder.sessionLayout.getLayoutParams().height = timelineRowHeight;

        ViewGroup.LayoutParams params = holder.sideLine.getLayoutParams();
        circleHeight = circleHeight + 30;
        params.height = circleHeight;
        holder.sideLine.requestLayout();

    }

    /**
     * Asks a yes or no question with the given message; yes runs MeetingSelectionListener with the
     * sessions, flag, record and holder, and no runs CancelDialogNegativeListener.
     */
    final void showConfirmWithSession(final AgendaViewHolder holder, final List<DataRecord> listOfSessions, final boolean b, final String message, final DataRecord record) {
        MeetingSelectionListener positiveCallback = new MeetingSelectionListener(this, listOfSessions, b, record, holder);
        CancelDialogNegativeListener negativecallback = new CancelDialogNegativeListener(this);
        AlertDialogs.showConfirmDialog(getActivity(), false, message, "", Localization.translateDeprecated(getActivity(), "general_alert_button_yes"), Localization.translateDeprecated(getActivity(), "general_alert_button_no"), positiveCallback, negativecallback);
    }

    /**
     * Same dialog shape for removal: yes runs RemoveAgendaConfirmListener with the records to
     * delete, and no runs HideDialogNegativeListener.
     */
    void showConfirmDialog(AgendaViewHolder holder, List<DataRecord> recordToDelete, boolean b, String message) {
        RemoveAgendaConfirmListener confirmListener = new RemoveAgendaConfirmListener(this, recordToDelete, b, holder);
        HideDialogNegativeListener hideCallback = new HideDialogNegativeListener(this);
        AlertDialogs.showConfirmDialog(getActivity(), false, message, "", Localization.translateDeprecated(getActivity(), "general_alert_button_yes"), Localization.translateDeprecated(getActivity(), "general_alert_button_no"), confirmListener, hideCallback);
    }

    /**
     * Packs timeline cards into stacked rows inside one location section. Each row's tag is the
     * list of records it holds; a record joins the first row where it starts outside every record
     * already there, else a new row is made. Only the new start is tested, which is enough when
     * records arrive in start-time order, as the TimeLine queries sort them. Rows without a list
     * tag are skipped.
     */
    private RelativeLayout findOrCreateColumn(DataRecord record, LinearLayout columnToFind, int margin) {
        int childCount = columnToFind.getChildCount();
        if (childCount <= 0) {
            RelativeLayout columnLayout = createColumn(record, margin);
            columnToFind.addView(columnLayout);
            return columnLayout;
        }

        for (int i = 0; i < childCount; i++) {
            RelativeLayout column = (RelativeLayout) columnToFind.getChildAt(i);
            Object tag = column.getTag();

            if (tag != null && tag instanceof ArrayList<?>) {
                ArrayList<DataRecord> records = (ArrayList<DataRecord>) tag;
                boolean canBeAddedToColumn = false;

                for (DataRecord _record : records) {
                    String startTimeToCheck = _record.getText("starttime");
                    String endTimeToCheck = _record.getText("endtime");

                    String[] timeSplit = startTimeToCheck.split("h");
                    String[] endSplit = endTimeToCheck.split("h");
                    String startDate = _record.getText("formattedStartDate", "");
                    String endDate = _record.getText("formattedEndDate", "");

                    // Records spanning days, and records whose end hour is "00", count as ending
                    // at 24h00.
                    if (StringUtils.isBlank(startDate) || StringUtils.isBlank(endDate) || startDate.equalsIgnoreCase(endDate)) {

                    } else {
                        endSplit[0] = "24";
                        endSplit[1] = "00";
                    }

                    endSplit[0] = endSplit[0].equalsIgnoreCase("00") ? "24" : endSplit[0];
                    // Example: a row holding 09h00 to 10h00 spans 540 to 600. A record starting at
                    // 09h30 (570) overlaps and moves on, while one starting at 10h00 (600) fits
                    // because the end is exclusive.
                    int sessionStartTime = Integer.parseInt(timeSplit[0]) * 60 + Integer.parseInt(timeSplit[1].substring(0, 2));
                    int sessionEndTime = Integer.parseInt(endSplit[0]) * 60 + Integer.parseInt(endSplit[1].substring(0, 2));
                    String[] session2Split = record.getText("starttime").split("h");
                    int newSessionTime = Integer.parseInt(session2Split[0]) * 60 + Integer.parseInt(session2Split[1].substring(0, 2));

                    // The new session starts while this one is running, so it cannot share the column
                    if (sessionStartTime <= newSessionTime && sessionEndTime > newSessionTime) {
                        canBeAddedToColumn = true;
                        break;
                    }
                }

                if (!canBeAddedToColumn) {
                    records.add(record);
                    return column;
                }
            }
        }

        RelativeLayout column = createColumn(record, margin);
        columnToFind.addView(column);
        return column;
    }

    /**
     * Starts a new row holding only this record, with the same dp margin on every side; the caller
     * adds it to the section and puts the card inside it.
     */
    private RelativeLayout createColumn(DataRecord record, int margin) {

        ArrayList<DataRecord> records = new ArrayList<>();
        records.add(record);

        RelativeLayout columnLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(AgendaManager2.dpToPx(margin), AgendaManager2.dpToPx(margin), AgendaManager2.dpToPx(margin), AgendaManager2.dpToPx(margin));
        columnLayout.setLayoutParams(params);
        columnLayout.setTag(records);
        return columnLayout;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, final Object data) {
        // The loaders are the activity's: a page the agenda has rebuilt since may still get its last
        // result, with no screen left to fill.
        if (getActivity() == null) {
            return;
        }

        // All query results share this branch: the timeline path draws the ruler and cards, and
        // the list path feeds the adapter.
        switch (loader.getId()) {
            case 100019:
            case 100026:
            case 100028:
            case 100029:
            case 100030:
            case 100031:

                // The raw screen width and an 8 dp padding go to the scroll listeners.
                int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                int padding = AgendaManager2.dpToPx(8);

                swipeRefresh.setRefreshing(false);
                if (filterType == FILTER_VIEW_TYPE.TimeLine) {
                    // Timeline records are grouped by location and sorted by key before the ruler
                    // is built, and listItems is rebuilt from the same groups for the toggle
                    // handler to search.
                    timelineSections = groupSessions((ArrayList<DataRecord>) data, filterType, loader.getId());
                    listItems = buildListItems(timelineSections);
                    Set<String> keys = timelineSections.keySet();
                    if (keys != null && keys.size() != 0) {
                        buildTimeline();
                        // View.setOnScrollChangeListener exists from API 23, so older devices
                        // listen through the view tree observer instead.
                        if (Build.VERSION.SDK_INT < 23) {
                            timelineScroll.getViewTreeObserver().addOnScrollChangedListener(new ScrollSyncListener(this, screenWidth, padding));
                        } else {
                            timelineScroll.setOnScrollChangeListener(new ScrollChangeListener(this, screenWidth, padding));
                        }

                        int totalHeight = 0;
                        for (String key : keys) {
                            // Populate location name
                            LinearLayout l = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_time_line_location_item, null);
                            LinearLayout.LayoutParams locationParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            // Each location label is offset by the previous section's height,
                            // taken from totalHeight, so labels in the left column line up with
                            // their card sections.
                            locationParams.setMargins(0, (totalHeight), 0, AgendaManager2.dpToPx(timelineRowSpacing));
                            l.setLayoutParams(locationParams);

                            List<DataRecord> recordList = timelineSections.get(key);

                            View v = getLayoutInflater().inflate(R.layout.layout_time_line_item, null);
                            v.setPadding(AgendaManager2.dpToPx(8), 0, 0, 0);
                            LinearLayout m = (LinearLayout) v.findViewById(R.id.ll_time_line);

                            TextView locationName = (TextView) l.findViewById(R.id.tv_location);
                            // Keys are "NAME,id" or "NAME,meet", so only the part before the first
                            // comma is shown.
                            String[] k = key.split(",");

                            if (k != null && k.length > 0) {
                                locationName.setText(k[0].toUpperCase());
                            } else {
                                locationName.setText(key.toUpperCase());
                            }
                            locationName.setTextColor(timelineColor);

                            locationLayout.addView(l);
                            l.measure(0, 0);
                            int locationViewHeight = l.getMeasuredHeight();
                            for (DataRecord r : recordList) {
                                String[] startTimeSplit = r.getText("starttime").split("h");
                                String[] startTimeLineSplit = startTimeText.split("\\.");
                                String[] endTimeLineSplit = endTimeText.split("\\.");

                                // Cards are placed by minutes since the ruler start: ruler "9.00"
                                // and a start of "10h20" give 80 minutes and 80 / 15 = 5 crossed
                                // ticks, so leftMargin = 80 * minuteWidth + 5 * lineWidth.
                                // Math.round has no effect on the integer division.
                                int sTime = Integer.parseInt(startTimeSplit[0]) * 60 + Integer.parseInt(startTimeSplit[1].substring(0, 2));
                                int wTimeS = Integer.parseInt(startTimeLineSplit[0]) * 60 + Integer.parseInt(startTimeLineSplit[1].substring(0, 2));

                                int eTimeE = Integer.parseInt(endTimeLineSplit[0]) * 60;
                                eTimeE = eTimeE + Integer.parseInt(endTimeLineSplit[1].substring(0, 2));
                                int relativeStart = sTime - wTimeS;

                                int sTimeWidth = Math.round(relativeStart / 15);

                                int leftMargin = relativeStart * minuteWidth + (sTimeWidth) * lineWidth;


                                String startDate = "", endDateForTimeline = "";

                                // Formatted days are stored on the record because showRowForHolder
                                // and findOrCreateColumn read them.
                                if (!StringUtils.isBlank(r.getText("startdate"))) {
                                    startDate = formatDate(r.getText("startdate"));
                                    r.values.put("formattedStartDate", startDate);
                                }
                                if (!StringUtils.isBlank(r.getText("enddate"))) {
                                    endDateForTimeline = formatDate(r.getText("enddate"));
                                    r.values.put("formattedEndDate", endDateForTimeline);
                                }

                                String[] endTimeSplit = null;
                                // Do not consider 24h00 if startdate and enddate are in same days
                                if (!startDate.equalsIgnoreCase(endDateForTimeline)) {
                                    endTimeSplit = "24h00".split("h");
                                } else {
                                    endTimeSplit = r.getText("endtime").split("h");
                                }

                                int endDateTime = Integer.parseInt(endTimeSplit[0]) * 60;
                                endDateTime = endDateTime + Integer.parseInt(endTimeSplit[1].substring(0, 2));

                                // Width follows duration the same way: 09h00 to 10h00 gives 60
                                // minutes and 4 ticks, so 60 * minuteWidth + 4 * lineWidth minus a
                                // 4 dp gap. A zero duration counts as one minute, and a width at
                                // or below zero becomes one pixel.
                                int eTime = endDateTime - sTime;
                                eTime = eTime == 0 ? 1 : eTime;
                                int trimThickness = Math.round(eTime / 15);
                                int schTime = eTime * minuteWidth + (trimThickness) * lineWidth - AgendaManager2.dpToPx(4);
                                schTime = schTime <= 0 ? 1 : schTime;

                                RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(schTime, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                itemParams.setMargins(leftMargin, 0, 0, 0);
                                // Each card is a freshly inflated row with its side line hidden
                                // and its record as the tag.
                                View recyclerView = getLayoutInflater().inflate(R.layout.agenda_recycle_view, null);
                                recyclerView.setLayoutParams(itemParams);
                                recyclerView.findViewById(R.id.side_line).setVisibility(View.GONE);
                                recyclerView.setTag(r);

                                showRowForHolder(new AgendaViewHolder(recyclerView), r);
                                RelativeLayout compiledRow = findOrCreateColumn(r, m, 4);
                                compiledRow.addView(recyclerView);

                            }

                            // The card section sits below its label's height plus 2 dp.
                            int trimThickness = locationViewHeight + AgendaManager2.dpToPx(2);
                            LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            columnParams.setMargins(0, trimThickness, 0, 0);
                            v.setLayoutParams(columnParams);
                            timeLayout.addView(v);

                            v.measure(0, 0);
                            // The section's measured height minus 2 dp becomes the top margin of
                            // the next label.
                            totalHeight = v.getMeasuredHeight() - AgendaManager2.dpToPx(2);
                        }
                        // Scroll to current time.

                        // Get current time
                        String[] currentTimeSplit = currentTimeText.split("\\.");
                        String[] startTimeLineSplit = startTimeText.split("\\.");
                        String[] suspendTimeContext = endTimeText.split("\\.");
                        // Current time, ruler start and ruler end as minutes since midnight;
                        // currentPos is the offset of now from the ruler start.
                        int currentTotalMinutes = Integer.parseInt(currentTimeSplit[0]) * 60 + Integer.parseInt(currentTimeSplit[1].substring(0, 2));

                        int startTimeLineH = Integer.parseInt(startTimeLineSplit[0]) * 60;
                        int startTimeLineTotalHrs = startTimeLineH + Integer.parseInt(startTimeLineSplit[1].substring(0, 2));


                        int endTimeLineH = Integer.parseInt(suspendTimeContext[0]) * 60;
                        int endTimeTotalHrs = endTimeLineH + Integer.parseInt(suspendTimeContext[1].substring(0, 2));

                        int currentPos = currentTotalMinutes - startTimeLineTotalHrs;
                        Date today = null, currentFilterDate = null;
                        try {
                            // Both sides become midnight dates in the default timezone; if
                            // filterId does not parse, currentFilterDate stays null and the day
                            // counts as not today.
                            today = isoDateFormat.parse(isoDateFormat.format(new Date()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        try {
                            currentFilterDate = isoDateFormat.parse(filterId);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // On another day the now line stays hidden, the now button appears if a
                        // session is running today, and the stored offset is restored in a posted
                        // runnable, after layout.
                        if (!today.equals(currentFilterDate)) {
                            currentTimeLayout.setVisibility(View.GONE);
                            if (isNowInSession()) {
                                nowOval.setVisibility(View.VISIBLE);
                                nowLabel.setVisibility(View.VISIBLE);
                            } else {
                                nowOval.setVisibility(View.GONE);
                                nowLabel.setVisibility(View.GONE);
                            }
                            timelineScroll.postDelayed(new ScrollToStoredOffsetRunnable(this), 0);
                        } else {
                            // Today but outside the ruler range: no now line, and the now button
                            // follows isNowInSession.
                            if (currentTotalMinutes < startTimeLineTotalHrs || currentTotalMinutes > endTimeTotalHrs) {
                                currentTimeLayout.setVisibility(View.GONE);
                                if (isNowInSession()) {
                                    nowOval.setVisibility(View.VISIBLE);
                                    nowLabel.setVisibility(View.VISIBLE);
                                } else {
                                    nowOval.setVisibility(View.GONE);
                                    nowLabel.setVisibility(View.GONE);
                                }
                                progressBar.setVisibility(View.GONE);
                                callback.onDismiss();
                            } else {
                                if (currentTotalMinutes <= startTimeLineTotalHrs && currentTotalMinutes >= endTimeTotalHrs) {
                                    progressBar.setVisibility(View.GONE);
                                    callback.onDismiss();
                                } else if (isNowInSession()) {
                                    // Inside the range with a running session the now line is
                                    // drawn and the view scrolls to it; with no running session
                                    // the text offsets are restored instead.
                                    nowOval.setVisibility(View.GONE);
                                    nowLabel.setVisibility(View.GONE);
                                    currentTimeLayout.setVisibility(View.VISIBLE);
                                    scrollToNow(currentPos, currentTimeLayout);
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    timelineScroll.scrollTo(Integer.parseInt(scrollXText), Integer.parseInt(scrollYText));
                                    callback.onDismiss();

                                }
                            }
                        }


                    } else {
                        // No sections means nothing is scheduled for the day.
                        callback.setRefreshing(true);
                        showEmptyState();
                        progressBar.setVisibility(View.GONE);
                        callback.onDismiss();
                    }
                } else {
                    // List views hide the progress bar as soon as a result arrives; a null result
                    // leaves the list as it was.
                    progressBar.setVisibility(View.GONE);

                    if (data != null) {
                        listItems = buildListItems(groupSessions((ArrayList<DataRecord>) data, filterType, loader.getId()));
                        if (listItems.size() == 0) {
                            showEmptyState();
                        }

                        // Save recentagenda
                        if (StringUtils.isBlank(AgendaManager2.getRecentAgenda())) {
                            // When no recent sessions are stored yet, the ids of the first five
                            // record rows are saved; search mode later lists them through
                            // buildQueries.
                            LinkedList<String> listOfValues = new LinkedList<>();

                            for (CountingBase item : listItems) {
                                if (!(item instanceof RecordItem)) continue;

                                listOfValues.add(((RecordItem) item).getData().getText("id"));

                                if (listOfValues.size() == 5) break;
                            }

                            AgendaManager2.saveRecentAgenda(listOfValues);
                        }
                        // The adapter is created once and updated afterwards; the adapter field
                        // keeps the same object for toggle refreshes.
                        if (agendaAdapter != null)
                            agendaAdapter.updateItems(listItems, filterType, filterData, isLoggedIn);
                        else {
                            this.agendaAdapter = new AgendaAdapter2(listItems, getActivity(), this, filterType, filterData, isLoggedIn, false, viewType);
                            adapter = agendaAdapter;
                            recyclerView.setItemViewCacheSize(20);
                            recyclerView.setDrawingCacheEnabled(true);
                            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                            recyclerView.setAdapter(agendaAdapter);
                        }

                        if (filterType == FILTER_VIEW_TYPE.Alpha) {
                            fastScroller.setVisibility(View.VISIBLE);
                            fastScroller.setRecyclerView(recyclerView, listItems);
                            fastScroller.setSections(sectionItems, true);
                        }
                    }
                }

                break;

            case 100020:
            case 100021:
                // Finds the first record row with the response's id and copies the response's
                // "ismyagenda" onto it. Only a 100021 response naming "sessionIdToAdd" chains a
                // toggle of that session, which comes back through 100020. A null response stops
                // here.
                DataRecord agendaResponse = (DataRecord) data;

                if (agendaResponse == null) return;

                for (CountingBase item : listItems) {
                    if (item.count() != 1) continue;

                    DataRecord record = ((RecordItem) item).getData();

                    if (agendaResponse.getText("id") == null) continue;
                    if (!agendaResponse.getText("id").equals(record.getText("id"))) continue;

                    String responseUpdated = agendaResponse.getText("ismyagenda");
                    record.values.put("ismyagenda", responseUpdated);

                    if (agendaResponse.getText("sessionIdToAdd") != null && loader.getId() == 100021) {
                        DataRecord result = new DataRecord();
                        result.values.put("id", agendaResponse.getText("sessionIdToAdd"));
                        onToggleMyAgenda(result);
                    }

                    break;
                }

                if (agendaResponse.hasValue("errormessage"))
                    Snackbar.make(rootView, agendaResponse.getText("errormessage"), Snackbar.LENGTH_LONG).show();

                if (adapter != null) adapter.onItemsLoaded(listItems, false);
                if (callback != null) callback.setRefreshing(false);

                // After a toggle the registration sync runs again when its conditions hold.
                syncAgenda();
                break;

            case 100024:
                // The guest sync signals completion with a Boolean; then the sessions query runs
                // on the timeline id or the list id. Chat and check-in views are skipped here,
                // since onCreateView queries them directly on 100031.
                if (data != null && data instanceof Boolean) {
                    if (filterType == FILTER_VIEW_TYPE.TimeLine)
                        requestAgenda(sessionsQuery, 100028);
                    else if (!AgendaManager2.chatType.equalsIgnoreCase(viewType) && !AgendaManager2.checkinType.equalsIgnoreCase(viewType))
                        requestAgenda(sessionsQuery, 100019);
                }
                break;
            case 100025:
                if (data != null && data instanceof Boolean) {
                    // Logged-in non-guest users at events with meetings first load more data
                    // through 100027; everyone else goes straight to the combined query.
                    if (AgendaManager.hasMeetings()) {
                        if (!AgendaManager.getSettings().isGuest())
                            loadAgendaWithRequest(false, 100027);
                        else {
                            if (filterType == FILTER_VIEW_TYPE.TimeLine)
                                requestAgenda(combinedQuery, 100029);
                            else
                                requestAgenda(combinedQuery, 100026);
                        }
                    } else {
                        if (filterType == FILTER_VIEW_TYPE.TimeLine) {
                            requestAgenda(combinedQuery, 100029);
                        } else {
                            requestAgenda(combinedQuery, 100026);
                        }
                    }
                }
                break;
            case 100027:
                // After that load the combined query runs, and list views also refresh the pending
                // meetings banner.
                if (filterType == FILTER_VIEW_TYPE.TimeLine) {
                    requestAgenda(combinedQuery, 100029);
                } else {
                    requestAgenda(combinedQuery, 100026);
                    updatePendingMeetings();
                }
                break;
            default:
                break;
        }
    }

    /**
     * purse is the width of one hour on the ruler. The now line is placed at the offset of
     * currentPos, 20 dp down. From an hour past the ruler start on, the target scroll puts the
     * hour before now at the left edge: currentPos 150 gives 150 * minuteWidth + 10 * lineWidth,
     * minus purse, that is 90 * minuteWidth + 6 * lineWidth. Both stored offsets are computed only
     * while zero, so later calls reuse them.
     */
    private void scrollToNow(int currentPos, LinearLayout v) {
        final int purse = minuteWidth * 60 + lineWidth * 4;

        v.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
        int trim = currentPos * minuteWidth + (currentPos / 15) * lineWidth;

        if (savedScrollX == 0) {
            savedScrollX = trim;
        }
        params.setMargins(trim, AgendaManager2.dpToPx(20), 0, 0);
        v.setLayoutParams(params);
        if (currentPos >= 60) {
            if (savedScrollY == 0) {
                savedScrollY = (currentPos * minuteWidth + (currentPos / 15) * lineWidth) - purse;
            }
            final int scrollTarget = savedScrollY;
            // When the view is already past the target it first jumps back to 0, then a runnable
            // scrolls after 10 ms.
            if (timelineScroll.getScrollX() > scrollTarget) {
                timelineScroll.setScrollX(0);
            }
            timelineScroll.postDelayed(new ScrollToOffsetRunnable(this, scrollTarget), 10);
        } else {
            // Within the first hour the text offsets are restored instead.
            progressBar.setVisibility(View.GONE);
            timelineScroll.scrollTo(Integer.parseInt(scrollXText), Integer.parseInt(scrollYText));
        }
    }

    /**
     * Groups records in result order into a LinkedHashMap, so list groups keep the query's order;
     * data is the loader id and matters only for 100030 results.
     */
    private HashMap<String, List<DataRecord>> groupSessions(List<DataRecord> results, FILTER_VIEW_TYPE filterType, int data) {
        sectionItems = new ArrayList<>();

        HashMap<String, List<DataRecord>> returnValue = new LinkedHashMap<>();

        for (int i = 0; i < results.size(); i++) {
            DataRecord record = results.get(i);

            if (filterType == FILTER_VIEW_TYPE.Day || filterType == FILTER_VIEW_TYPE.Location || filterType == FILTER_VIEW_TYPE.Topic || filterType == FILTER_VIEW_TYPE.Track || filterType == FILTER_VIEW_TYPE.TimeLine
                    || filterType == FILTER_VIEW_TYPE.MEETINGS) {
                String value = "";
                // Timeline keys: meetings use "LOCATION,meet", sessions with both name and id use
                // "NAME,id", a location with locationid "0" or no location at all uses the "not
                // defined" label, and other locations use their uppercased text. A meeting without
                // a location keeps the key "".
                if (filterType == FILTER_VIEW_TYPE.TimeLine) {
                    if (record.getText("meeting", "0").equals("1")) {
                        if (record.hasValue("location"))
                            value = record.getText("location").toUpperCase() + "," + "meet";
                    } else {
                        if (record.hasValue("locationname") && record.hasValue("locationid")) {
                            String location = record.getText("locationname", "");
                            String locationId = record.getText("locationid", "");
                            value = location.toUpperCase() + "," + locationId;
                        } else if (record.hasValue("location")) {
                            if (record.hasValue("locationid") && record.getText("locationid", "1").equalsIgnoreCase("0")) {
                                value = Localization.translateDeprecated(getActivity(), "session_label_location_not_defined");
                            } else value = record.getText("location").toUpperCase();
                        } else value = Localization.translateDeprecated(getActivity(), "session_label_location_not_defined");
                    }
                } else
                    value = record.getText("date", "00/00/0000");

                // Other grouped types key on the record's "date" value, with "00/00/0000" when it
                // is missing; records with an existing key are appended to that group.
                if (returnValue.containsKey(value))
                    (returnValue.get(value)).add(record);
                else {
                    List<DataRecord> item = new ArrayList<>();
                    item.add(record);
                    returnValue.put(value, item);
                }
            } else if (filterType == FILTER_VIEW_TYPE.Alpha) {
                String sessionName = record.getText("name");
                if (sessionName != null && !sessionName.trim().isEmpty()) {
                    // Alpha groups by the uppercased first character, with digits under "#"; blank
                    // names go into no group. A section entry is added the first time a letter
                    // appears, built from the record's index in results and the letter.
                    String letter = sessionName.substring(0, 1).toUpperCase();
                    if (letter.matches(".*\\d+.*")) {
                        letter = "#";
                    }
                    if (returnValue.containsKey(letter))
                        (returnValue.get(letter)).add(record);
                    else {
                        List<DataRecord> item = new ArrayList<>();
                        item.add(record);
                        returnValue.put(letter, item);

                        AgendaAdapter section = new AgendaAdapter(i, letter, false);
                        sectionItems.add(section);
                    }
                }
            } else {
                // Any other filter type keeps all the items under one tab.
                String defaultKey = "";

                // Results of loader 100030 get the popular sessions label; all other results sit
                // under "".
                if (data == 100030)
                    defaultKey = Localization.translateDeprecated(getActivity(), "agenda_label_popular_sessions");

                if (returnValue.containsKey(defaultKey))
                    (returnValue.get(defaultKey)).add(record);
                else {
                    List<DataRecord> item = new ArrayList<>();
                    item.add(record);
                    returnValue.put(defaultKey, item);
                }

            }

        }
        // sort the hashmap keys based on timeline map if timeline is selected

        if (filterType == FILTER_VIEW_TYPE.TimeLine) {
            // TreeMap sorts keys in natural string order, so "HALL B,7" comes before "ROOM 1,3";
            // copying back keeps the LinkedHashMap return type with the sorted order.
            TreeMap<String, List<DataRecord>> sortedMap = new TreeMap<>(returnValue);

            returnValue.clear();
            returnValue.putAll(sortedMap);

        }

        return returnValue;
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /**
     * Caches the views of one agenda card. As an inner class it reads the fragment's textColor for
     * its fonts and colours, and it pulls the "track_circle" layer out of each of the five track
     * images so showRowForHolder can recolour them.
     */
    class AgendaViewHolder {

        private View rootView;
        private TextView sessionName;
        private TextView premiumExtraLineText;
        private TextView dateTimeText;
        private TextView locationText;
        private TextView speakersText;
        private ImageView starButton;
        private ImageView trackColor1, trackColor2, trackColor3, trackColor4, trackColor5;
        private LinearLayout sessionLayout;
        private RelativeLayout locationLayout;
        private RelativeLayout speakerLayout;
        private LinearLayout tagContainer;
        private LinearLayout circleLayout;
        private View sideLine;
        private ImageView meetingImage;
        private ImageView speakerImage, locationImage;
        private GradientDrawable trackCircle1, trackCircle2, trackCircle3, trackCircle4, trackCircle5;


        public AgendaViewHolder(View view) {
            rootView = view;
            sessionName = (TextView) view.findViewById(R.id.tv_session_name);
            premiumExtraLineText = (TextView) view.findViewById(R.id.tv_session_premium_extra_line);
            dateTimeText = (TextView) view.findViewById(R.id.tv_session_date_and_time);
            locationText = (TextView) view.findViewById(R.id.tv_session_location);
            speakersText = (TextView) view.findViewById(R.id.tv_session_speakers);
            starButton = (ImageView) view.findViewById(R.id.image_view_star_my_agenda_timeline);

            trackColor1 = (ImageView) view.findViewById(R.id.track_color1);
            trackColor2 = (ImageView) view.findViewById(R.id.track_color2);
            trackColor3 = (ImageView) view.findViewById(R.id.track_color3);
            trackColor4 = (ImageView) view.findViewById(R.id.track_color4);
            trackColor5 = (ImageView) view.findViewById(R.id.track_color5);

            sessionLayout = (LinearLayout) view.findViewById(R.id.linear_agenda_session);

            locationLayout = (RelativeLayout) view.findViewById(R.id.rel_session_location);
            speakerLayout = (RelativeLayout) view.findViewById(R.id.rel_session_speaker);
            tagContainer = (LinearLayout) view.findViewById(R.id.tag_container);
            circleLayout = (LinearLayout) view.findViewById(R.id.linear_circle);
            sideLine = view.findViewById(R.id.side_line);
            meetingImage = (ImageView) view.findViewById(R.id.meeting_image);
            speakerImage = (ImageView) view.findViewById(R.id.iv_session_speaker);
            locationImage = (ImageView) view.findViewById(R.id.iv_session_location);

            ViewStyler.applyFont(sessionName);
            ViewStyler.applyTextColor(R.id.tv_session_name, textColor, view);
            ViewStyler.applyFont(premiumExtraLineText);
            ViewStyler.applyTextColor(R.id.tv_session_premium_extra_line, textColor, view);
            ViewStyler.applyFont(dateTimeText);
            ViewStyler.applyTextColor(R.id.tv_session_date_and_time, textColor, view);
            ViewStyler.applyFont(locationText);
            ViewStyler.applyTextColor(R.id.tv_session_location, textColor, view);
            ViewStyler.applyFont(speakersText);
            ViewStyler.applyTextColor(R.id.tv_session_speakers, textColor, view);

            // The casts rely on the card layout giving each track image a layer list that contains
            // a track_circle shape.
            LayerDrawable drawable1 = (LayerDrawable) trackColor1.getDrawable();
            LayerDrawable drawable2 = (LayerDrawable) trackColor2.getDrawable();
            LayerDrawable drawable3 = (LayerDrawable) trackColor3.getDrawable();
            LayerDrawable drawable4 = (LayerDrawable) trackColor4.getDrawable();
            LayerDrawable drawable5 = (LayerDrawable) trackColor5.getDrawable();

            trackCircle1 = (GradientDrawable) drawable1.findDrawableByLayerId(R.id.track_circle);
            trackCircle2 = (GradientDrawable) drawable2.findDrawableByLayerId(R.id.track_circle);
            trackCircle3 = (GradientDrawable) drawable3.findDrawableByLayerId(R.id.track_circle);
            trackCircle4 = (GradientDrawable) drawable4.findDrawableByLayerId(R.id.track_circle);
            trackCircle5 = (GradientDrawable) drawable5.findDrawableByLayerId(R.id.track_circle);
        }

        /**
         * The location row is shown with the given text, or hidden by hideLocation.
         */
        public void showLocation(String text) {
            locationLayout.setVisibility(View.VISIBLE);
            locationText.setText(text);
        }


        public void hideLocation() {
            locationLayout.setVisibility(View.GONE);

        }
    }
}
