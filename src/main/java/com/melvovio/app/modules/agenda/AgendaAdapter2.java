/*
 * Builds the rows of the agenda list, which are day headers and session or meeting rows, and turns
 * taps on a row's star into add or remove requests. The constructor loads the labels, theme
 * colors, track color map, the filtered track's color and the event timezone once, and every bind
 * reads them back. Binding styles each session row from its record, covering premium or meeting
 * looks, the date range, location, speakers, registration tags, track circles and row heights. A
 * star tap reads the record and position stored in the star's tag, checks login, restriction,
 * overlap and capacity through the agenda manager, and then either marks the record and tells the
 * listener or opens a confirm dialog. New lists arrive through updateItems or onItemsLoaded, which
 * replace the list and rebind every row.
 */
package com.melvovio.app.modules.agenda;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.AppConstants;
import com.melvovio.app.utils.AppDateFormatter;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceInfo;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.UserUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.TagView;
import com.melvovio.questsoftwareevents300001293.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * RecyclerView adapter for the agenda list, with two row types: 0 is a day header
 * (AgendaLabelItem) and 1 is a session or meeting (RecordItem). The type comes from each
 * item's count(). It also answers the fast scroller's bubble text and handles star clicks through
 * the shared onClick.
 */
public class AgendaAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter, View.OnClickListener, ItemsLoadedCallback {
    /**
     * The adapter keeps the caller's list object itself rather than a copy. View type, binding,
     * item count and bubble text all index into it, so it must not change without a notify call.
     */
    private List<CountingBase> items = new ArrayList<>();
    final FragmentActivity activity;
    private boolean showHeaders;
    private boolean showTimes;
    AgendaActions listener;
    /**
     * Picks how setTrackColor derives trackColor. When it is Track, binding also moves the
     * filtered track's color to the first circle.
     */
    private AgendaFragment.FILTER_VIEW_TYPE filterViewType;
    /**
     * Set in onAttachedToRecyclerView. Every Snackbar raised from onClick is anchored to this
     * view.
     */
    private RecyclerView recyclerView;

    /**
     * Translated once in loadStrings. removeLabel and addLabel become the star's content
     * description, and the session labels become the text of the registration tags.
     */
    private String myAgendaTitle;
    private String removeLabel;
    private String addLabel;
    private String meetingLabel;
    private String fullLabel;
    private String closedLabel;
    private String registrationRequiredLabel;
    private String registeredLabel;

    /**
     * Theme colors read once in loadColors. The view holders use textColor and buttonBgColor when
     * they are created, so these must be loaded before the first holder is built.
     */
    private int premiumCellTextColor;
    private int premiumCellBgColor;
    private int textColor;
    private int navbarColor;
    private int buttonBgColor;
    private int actionImageOverlayColor;

    /**
     * Event timezone passed to every AppDateFormatter call, so header dates and session times
     * follow the event's zone rather than the device's.
     */
    private String timezone;

    /**
     * A color string, either "#" plus 8 hex digits taken from a resource or the raw color stored
     * for a track. Binding parses it for the side line and compares it, ignoring case, with each
     * session's track colors.
     */
    private String trackColor;
    /**
     * Maps a track id to its color string for the current event. setTrackColor reads it to find
     * the filtered track's color.
     */
    private HashMap<String, String> trackColorMap;
    private Context context;
    /**
     * Filter settings. setTrackColor reads "filtername" and "filterid" from it.
     */
    private DataRecord filterPrefs;
    /**
     * Compared with the chat and check-in user types during binding; either match hides the star.
     */
    String userType;
    /**
     * Cache for formatDate, keyed by the raw date and source pattern joined with "_". Because it
     * is created in initTimezone, formatDate can run only after init.
     */
    private HashMap<String, String> dateCache;


    /**
     * Parses date with the given pattern and returns it reformatted as upper-case "MMM-d-yyyy".
     * The result is cached so that repeated binds of the same date skip parsing. Rows on the same
     * day therefore give equal strings, which is what the same-day check in onBindViewHolder
     * compares.
     */
    private String formatDate(String date, String sourceFormatString) {
        String key = date + "_" + sourceFormatString;
        if (!dateCache.containsKey(key)) {
            Date d = null;
            // SimpleDateFormat.parse(String) reads only as much of the text as the pattern needs,
            // so a "yyyy-MM-dd" pattern applied to a value that also carries a time still yields
            // that day.
            SimpleDateFormat sdfSource = new SimpleDateFormat(sourceFormatString);
            try {
                d = sdfSource.parse(date);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            // Uses the default locale's month abbreviations. Upper-casing before caching makes the
            // later case-insensitive comparison independent of how the locale capitalizes them.
            DateFormat df = new SimpleDateFormat("MMM-d-yyyy");
            String fd = df.format(d);
            dateCache.put(key, fd.toUpperCase());
        }
        return dateCache.get(key);
    }


    /**
     * Opens the login screen with the "homebutton" and "restart" extras set to true. It starts for
     * a result with request code 0, so the result comes back to the hosting activity.
     */
    private void startLogin() {
        Intent i = Login.newIntent(activity);
        i.putExtra("homebutton", true);
        i.putExtra("restart", true);
        activity.startActivityForResult(i, 0);
    }

    /**
     * Saves the inputs and then runs init, which reads filterPrefs and filterViewType. Both must
     * be assigned before the init call.
     */
    public AgendaAdapter2(List<CountingBase> agendaItemsList1, FragmentActivity activity, AgendaActions listener, AgendaFragment.FILTER_VIEW_TYPE viewType, DataRecord filterPref, boolean showHeader, boolean showtimestatus, String user_type) {
        this.items = agendaItemsList1;
        this.activity = activity;
        context = activity;
        filterPrefs = filterPref;
        this.listener = listener;
        filterViewType = viewType;
        showHeaders = showHeader;
        showTimes = showtimestatus;

        // init runs before userType is assigned, so nothing it reads can depend on the user type
        // passed in.
        init();
        userType = user_type;
    }

    /**
     * Order matters here. loadTrackColors must fill trackColorMap before setTrackColor looks up
     * the filtered track. initTimezone creates the dateCache that formatDate needs.
     */
    private void init() {
        loadStrings();
        loadColors();
        loadTrackColors();
        setTrackColor();
        initTimezone();


    }


    /**
     * Looks each color up once by its theme key and keeps the int so that binding never repeats
     * the lookup.
     */
    private void loadColors() {

        premiumCellBgColor = ThemeColors.getColor("premiumCellBgColor");
        premiumCellTextColor = ThemeColors.getColor("premiumCellTextColor");
        textColor = ThemeColors.getColor("textcolor");
        navbarColor = ThemeColors.getColor("navbarColor");
        actionImageOverlayColor = ThemeColors.getColor("actionImageOverlayColor");
        buttonBgColor = ThemeColors.getColor("buttonBackgroundColor");
    }

    /**
     * The "my agenda" title fills the template in the remove and add labels through String.format.
     * That makes the star's spoken description name the personal agenda.
     */
    private void loadStrings() {
        meetingLabel = Localization.translateDeprecated(activity, "meeting_label_meeting");
        myAgendaTitle = Localization.translateDeprecated(context, "agenda_title_myagenda");
        removeLabel = String.format(Localization.translateDeprecated(context, "persprog_label_remove_android"), myAgendaTitle);
        addLabel = String.format(Localization.translateDeprecated(context, "persprog_label_add_android"), myAgendaTitle);
        fullLabel = Localization.translateDeprecated(activity, "session_label_full");

        closedLabel = Localization.translateDeprecated(activity, "session_label_closed");
        registrationRequiredLabel = Localization.translateDeprecated(activity, "session_label_registrationrequired");
        registeredLabel = Localization.translateDeprecated(activity, "session_label_registered");
    }

    private void initTimezone() {
        // Reads the timezone for the event that the event manager currently holds, so an adapter
        // built for one event keeps that event's zone.
        timezone = DeviceInfo.getEventTimezone(context, EventManager.getInstance().getEventId());
        dateCache = new HashMap<>();
    }

    /**
     * Derives trackColor once. Under a Track filter it uses the side line color for the " No
     * Track" entry, the color stored for the filter's id otherwise, and black when that color is
     * blank or missing. Every other view type uses the side line color.
     */
    private void setTrackColor() {

        if (filterViewType == AgendaFragment.FILTER_VIEW_TYPE.Track) {
            String trackItemname = filterPrefs.getTextOrDefault("filtername", "");

            // The literal starts with a space, and the match ignores case, so only that exact
            // spelling selects the side line color.
            if (trackItemname.equalsIgnoreCase(" No Track")) {
                // Integer.toHexString of an opaque color gives 8 digits with the alpha first. For
                // example 0xFF336699 becomes "#ff336699", an ARGB string that Color.parseColor
                // accepts.
                trackColor = "#" + Integer.toHexString(context.getResources().getColor(R.color.sideline_color));
            } else {
                // The filter's id is the key into trackColorMap. A missing key returns null from
                // the map, which StringUtils.isBlank treats the same as an empty color.
                String key = filterPrefs.getText("filterid");
                String color = trackColorMap.get(key);
                if (!StringUtils.isBlank(color)) {
                    trackColor = color;
                } else {
                    trackColor = "#" + Integer.toHexString(context.getResources().getColor(R.color.black));
                }
            }

        } else {
            trackColor = "#" + Integer.toHexString(context.getResources().getColor(R.color.sideline_color));
        }
        showTimes = showTimes;
        myAgendaTitle = Localization.translateDeprecated(context, "agenda_title_myagenda");
        userType = userType;

    }

    /**
     * Queries every track row of the current event and maps its id to its color. If two rows share
     * an id, the later one replaces the earlier.
     */
    private void loadTrackColors() {
        trackColorMap = new HashMap<>();
        List<DataRecord> tracks = DatabaseHelper.queryRecords("tracks", "eventid", EventManager.getInstance().getEventId());
        for (DataRecord t : tracks) {
            trackColorMap.put(t.getText("id"), t.getText("color"));
        }
    }

    /**
     * The item's count() doubles as the view type: 0 builds a HeaderViewHolder and 1 an
     * AgendaViewHolder in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).count();
    }

    /**
     * Handles taps on any star, since every bound star shares this listener. The tag set during
     * binding supplies the record and its position.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_view_star_my_agenda) {

            TagObject tagObject = (TagObject) v.getTag();
            final int position = tagObject.getPosition();
            final DataRecord item = tagObject.getItem();
            // Expects "ismyagenda" to be present on every session record, because the comparison
            // is called on the value directly.
            final boolean isMyAgenda = item.getText("ismyagenda").equalsIgnoreCase("1");
            String date = item.getText("date");
            String starttime = item.getText("starttime");
            String endtime = item.getText("endtime");
            // Both colon and "h" separators are turned into "h" before splitting. For example
            // "09:30" becomes "09h30" and splits into "09" and "30". The minutes part goes to
            // toHourFormat along with the whole string, so each time needs a separator.
            starttime = starttime.replace(":", "h");
            String[] start = starttime.split("h");
            String st = start[1];
            endtime = endtime.replace(":", "h");
            String[] end = endtime.split("h");
            String et = end[1];


            // Converted start and end times feed all the conflict checks below.
            String starttime2 = AgendaManager2.toHourFormat(starttime, st);
            String endtime2 = AgendaManager2.toHourFormat(endtime, et);
            // A record without "isfull" counts as not full.
            final boolean isFull = item.getTextOrDefault("isfull", "0").equalsIgnoreCase("1");

            // Logged-in path. It reports changes through onAddToAgenda and passes true as
            // isLoggedUser to the dialogs.
            if (AgendaManager.getInstance().isLoggedIn()) {

                // A restricted agenda blocks every change, both adding and removing.
                if (AgendaManager.getInstance().isRestricted()) {
                    Snackbar.make(recyclerView, Localization.translateDeprecated(activity, "agenda_info_msg_not_allow_to_perform_this_action"), Snackbar.LENGTH_LONG).show();
                } else {


                    if (!isMyAgenda) {
                        // A conflict blocks a direct add only when overlap is not allowed. The
                        // dialog then offers to drop the conflicting sessions in favor of this
                        // one.
                        if (!AgendaManager.getInstance().isAllowOverlap() && AgendaManager.getInstance().hasConflict(date, starttime2, endtime2)) {

                            // All sessions that overlap the tapped one on that date are listed,
                            // and the dialog's listener receives them.
                            List<DataRecord> remove = AgendaManager.getInstance().getConflicts(date, starttime2, endtime2);
                            showConfirmWithSession(position, remove, true, Localization.translateDeprecated(activity, "persprog_alert_message_already_scheduled_session_delete_prev"), item);
                        } else if (isFull) {
                            Snackbar.make(recyclerView, Localization.translateDeprecated(activity, "session_label_full"), Snackbar.LENGTH_LONG).show();
                        } else {
                            // Reached with a conflict only when overlap is allowed, because
                            // otherwise the first branch would have caught it. The add still goes
                            // ahead after this warning.
                            if (AgendaManager.getInstance().hasConflict(date, starttime2, endtime2)) {
                                Snackbar.make(recyclerView, Localization.translateDeprecated(activity, "persprog_alert_message_already_scheduled_session"), Snackbar.LENGTH_LONG).show();
                            }
                            // The record is marked before the listener call, so the
                            // notifyItemChanged rebind draws the filled star even if the listener
                            // works asynchronously.
                            item.values.put("ismyagenda", "1");
                            /*addsession*/
                            listener.onAddToAgenda(item);
                            // Rebinds just this row from the position captured at bind time.
                            notifyItemChanged(position);

                        }
                    } else {
                        // Removal always goes through a confirm dialog, with a one-item list
                        // holding the tapped session.
                        List<DataRecord> remove = new ArrayList<DataRecord>();
                        remove.add(item);

                        showConfirmDialog(position, remove, true, Localization.translateDeprecated(activity, "agenda_remove_alert_message"));
                    }
                }

            } else {
                // Without a login, changes need a network connection; with no connection only the
                // no-connection message shows.
                if (DeviceUtils.isConnected(context)) {

                    if (AgendaManager.getInstance().isRestricted()) {
                        Snackbar.make(recyclerView, Localization.translateDeprecated(activity, "agenda_info_msg_not_allow_to_perform_this_action"), Snackbar.LENGTH_LONG).show();
                    } else {
                        // A stored current user with an id is enough to act. Otherwise the login
                        // screen opens.
                        if (UserUtils.PreferenceHelper.getCurrentUser(context) != null && UserUtils.PreferenceHelper.getCurrentUser(context).getText("id") != null) {


                            // Same decision tree as the logged-in path, except that an add is
                            // reported through onToggleMyAgenda and the dialogs get false as
                            // isLoggedUser.
                            if (!isMyAgenda) {
                                if (!AgendaManager.getInstance().isAllowOverlap() && AgendaManager.getInstance().hasConflict(date, starttime2, endtime2)) {
                                    List<DataRecord> remove = AgendaManager.getInstance().getConflicts(date, starttime2, endtime2);

                                    showConfirmWithSession(position, remove, false, Localization.translateDeprecated(activity, "persprog_alert_message_already_scheduled_session_delete_prev"), item);

                                } else if (isFull) {
                                    Snackbar.make(recyclerView, Localization.translateDeprecated(activity, "session_label_full"), Snackbar.LENGTH_LONG).show();
                                } else {

                                    if (AgendaManager.getInstance().hasConflict(date, starttime2, endtime2)) {
                                        Snackbar.make(recyclerView, Localization.translateDeprecated(activity, "persprog_alert_message_already_scheduled_session"), Snackbar.LENGTH_LONG).show();
                                    }
                                    item.values.put("ismyagenda", "1");
                                    /*addsession*/
                                    listener.onToggleMyAgenda(item);
                                    notifyItemChanged(position);
                                }
                            } else {
                                List<DataRecord> remove = new ArrayList<DataRecord>();
                                remove.add(item);
                                showConfirmDialog(position, remove, false, Localization.translateDeprecated(activity, "agenda_remove_alert_message"));

                            }
                        } else {
                            startLogin();
                        }
                    }
                } else {
                    Snackbar.make(recyclerView, Localization.translateDeprecated(activity, AppConstants.NO_CONNECTION_KEY), Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Swaps in a new list and filter state, then rebinds every row. The labels, colors, trackColor
     * and timezone set during init are left as they were.
     */
    public void updateItems(List<CountingBase> items, AgendaFragment.FILTER_VIEW_TYPE viewType, DataRecord filterPref, boolean showHeader) {
        this.items = items;
        this.filterViewType = viewType;
        this.filterPrefs = filterPref;
        this.showHeaders = showHeader;
        notifyDataSetChanged();
    }


    /**
     * Keeps the attached list so that onClick has a view to anchor its Snackbars to.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * View type 0 inflates the day header layout and 1 the session layout. The holders style their
     * text from the adapter's color fields at this point.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;

        View v1;

        switch (viewType) {
            case 0:
                v1 = inflater.inflate(R.layout.agenda_recycle_header_layout, parent, false);
                viewHolder = new HeaderViewHolder(v1);
                break;
            case 1:
                v1 = inflater.inflate(R.layout.agenda_recycle_view, parent, false);
                viewHolder = new AgendaViewHolder(v1);
                break;
        }
        return viewHolder;
    }

    /**
     * Gives screen readers the label for what a tap would do: remove when the record is in the
     * personal agenda, add otherwise. A missing "ismyagenda" counts as not added.
     */
    private void setStarDescription(ImageView iv, DataRecord item) {
        String ismyagenda = item.getTextOrDefault("ismyagenda", "0");
        if (ismyagenda.equalsIgnoreCase("1")) {
            iv.setContentDescription(removeLabel);
        } else {
            iv.setContentDescription(addLabel);
        }
    }


    /**
     * Fills a recycled holder from the item at position. Every branch sets both states of the
     * attributes it touches, such as colors, visibility and tags, so nothing left over from a
     * previous row shows through.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        // Any exception while binding is logged and the rest of that row is skipped, leaving the
        // holder as far as it got.
        try {
            CountingBase currentItem = items.get(position);

            // a session is the last of its day when nothing or a day label follows it
            boolean isLast = false;
            // The size check runs first, so the last list entry never reads beyond the end.
            if (currentItem instanceof RecordItem && (items.size() == position + 1 || (items.get(position + 1) == null || items.get(position + 1) instanceof AgendaLabelItem))) {
                isLast = true;
            }

            switch (viewHolder.getItemViewType()) {
                case 0: {
                    AgendaLabelItem item1 = (AgendaLabelItem) items.get(position);
                    HeaderViewHolder holder = ((HeaderViewHolder) viewHolder);
                    // A label containing "/" is taken as a dd/MM/yyyy date. Other labels are shown
                    // upper-cased as they are.
                    boolean isLabel = item1.getLabel().contains("/");
                    if (isLabel) {
                        String date_1 = "";
                        date_1 = formatDate(item1.getLabel(), "dd/MM/yyyy");
                        Date sessionStartDate;
                        try {
                            // Parses with an English locale so that the digits-only pattern reads
                            // the same on every device. On failure it falls back to the current
                            // date rather than leaving the header empty.
                            sessionStartDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(item1.getLabel());
                        } catch (ParseException e) {
                            sessionStartDate = new Date();
                            e.printStackTrace();
                        }
                        // This localized, timezone-aware text replaces the formatDate result from
                        // two lines above. Only this value reaches the header.
                        date_1 = AppDateFormatter.formatLocalizedDate(activity, sessionStartDate, timezone);


                        if (!StringUtils.isBlank(date_1))
                            holder.setHeaderText(date_1.toUpperCase());
                    } else if (item1.getLabel() != null)
                        holder.setHeaderText(item1.getLabel().toUpperCase());

                    break;
                }
                case 1: {

                    RecordItem item2 = (RecordItem) items.get(position);
                    final AgendaViewHolder holder = (AgendaViewHolder) viewHolder;
                    // Every field below comes from this record. Its "meetingstatus" value decides
                    // between the meeting look and the session look throughout the bind.
                    final DataRecord item = item2.getData();

                    // Meeting rows get the translated meeting label as a prefix, for example
                    // "Meeting: Team sync" when that label translates to "Meeting".
                    if (item.getText("meetingstatus") != null)
                        holder.sessionName.setText(meetingLabel + ": " + item.getText("name"));
                    else
                        holder.sessionName.setText(item.getText("name"));

                    // Pairs the record with this bind's position. onClick reads both back from the
                    // star's tag.
                    final TagObject tagObject = new TagObject(item, position);
                    // Three looks: premium sessions use the premium colors and icons, plain
                    // sessions use white with the theme text color, and meetings use a tint of the
                    // navbar color.
                    if (item.getText("meetingstatus") == null) {
                        // Alpha is reset to fully opaque on every session bind so that a recycled
                        // view shows at full opacity.
                        holder.itemLayout.setAlpha(1.0f);
                        if (item.getText("premium") != null) {
                            //premium
                            holder.itemLayout.setBackgroundColor(premiumCellBgColor);
                            holder.sessionName.setTextColor(premiumCellTextColor);
                            holder.dateAndTime.setTextColor(premiumCellTextColor);
                            holder.location.setTextColor(premiumCellTextColor);
                            holder.speakers.setTextColor(premiumCellTextColor);

                            holder.speakerIcon.setImageDrawable(ViewStyler.getTintedDrawable(activity,R.drawable.icon_inline_speaker1,premiumCellTextColor));
                            holder.locationIcon.setImageDrawable(ViewStyler.getTintedDrawable(activity,R.drawable.icon_location_agenda1, premiumCellTextColor));
                            // The extra line appears only on premium sessions that have an
                            // "extraline" value; every other row hides it.
                            if (item.getText("extraline") != null) {
                                holder.premiumExtraLine.setVisibility(View.VISIBLE);
                                holder.premiumExtraLine.setText(item.getText("extraline"));
                                holder.premiumExtraLine.setTextColor(premiumCellTextColor);
                            } else
                                holder.premiumExtraLine.setVisibility(View.GONE);
                        } else {
                            // Resets the premium look for plain sessions. Without this a recycled
                            // premium view would keep its colors.
                            holder.premiumExtraLine.setVisibility(View.GONE);
                            holder.itemLayout.setBackgroundColor(Color.WHITE);
                            holder.sessionName.setTextColor(textColor);
                            holder.premiumExtraLine.setTextColor(textColor);
                            holder.dateAndTime.setTextColor(textColor);
                            holder.location.setTextColor(textColor);
                            holder.speakers.setTextColor(textColor);

                            holder.speakerIcon.setImageDrawable(ViewStyler.getTintedDrawable(activity,R.drawable.icon_inline_speaker, textColor));
                            holder.locationIcon.setImageDrawable(ViewStyler.getTintedDrawable(activity,R.drawable.icon_location_agenda, textColor));
                        }
                    } else {
                        holder.premiumExtraLine.setVisibility(View.GONE);
                        // Keeps the navbar color's RGB and sets a fixed low alpha. For example
                        // 0xFF336699 gives "ff336699", and dropping the first two digits gives
                        // "#1A336699".
                        holder.itemLayout.setBackgroundColor(Color.parseColor("#1A" + Integer.toHexString(navbarColor).substring(2)));

                        holder.sessionName.setTextColor(navbarColor);
                        holder.premiumExtraLine.setTextColor(textColor);
                        holder.dateAndTime.setTextColor(textColor);
                        holder.location.setTextColor(textColor);
                        holder.speakers.setTextColor(textColor);

                        holder.speakerIcon.setImageDrawable(ViewStyler.getTintedDrawable(activity,R.drawable.icon_inline_speaker2, textColor));
                        holder.locationIcon.setImageDrawable(ViewStyler.getTintedDrawable(activity,R.drawable.icon_location_agenda2, textColor));
                    }

                    String date_1 = "", date_2 = "";
                    // Both dates pass through formatDate, so two values on the same day compare
                    // equal whatever their time parts are. In that case only the times are shown.
                    if (formatDate(item.getText("startdate"), "yyyy-MM-dd").equalsIgnoreCase(formatDate(item.getText("enddate"), "yyyy-MM-dd"))) {
                        String startTime = item.getTextOrDefault("starttime", "");
                        // Stored times may use "h" as the separator. Replacing it gives the
                        // "HH:mm" form the parser expects, for example "09h30" becomes "09:30".
                        startTime = startTime.replace("h", ":");

                        String endTime = item.getTextOrDefault("endtime", "");
                        endTime = endTime.replace("h", ":");

                        // Each time is parsed and re-formatted for the device's time style in the
                        // event timezone. The result reads like "09:30 - 10:15".
                        startTime = AppDateFormatter.parseAndFormatTime(activity, startTime, "HH:mm", timezone);
                        endTime = AppDateFormatter.parseAndFormatTime(activity, endTime, "HH:mm", timezone);

                        date_1 = startTime + " - " + endTime;
                        holder.dateAndTime.setText(date_1);

                    } else {

                        // Multi-day sessions show the localized date and time at each end, joined
                        // by " - ".
                        String startDate = item.getText("startdate");
                        String endDate = item.getText("enddate");
                        // This pattern expects a full date and time. If either date fails to
                        // parse, the stack trace is printed and the matching Date stays null
                        // before formatting.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        Date d1 = null;
                        Date d2 = null;
                        try {
                            d1 = format.parse(startDate);
                            d2 = format.parse(endDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        date_1 = AppDateFormatter.formatLocalizedDate(activity, d1, timezone);
                        date_2 = AppDateFormatter.formatLocalizedDate(activity, d2, timezone);
                        String startTime = item.getTextOrDefault("starttime", "");
                        startTime = startTime.replace("h", ":");

                        String endTime = item.getTextOrDefault("endtime", "");
                        endTime = endTime.replace("h", ":");

                        startTime = AppDateFormatter.parseAndFormatTime(activity, startTime, "HH:mm", timezone);
                        endTime = AppDateFormatter.parseAndFormatTime(activity, endTime, "HH:mm", timezone);

                        // The time is appended after a space to each date, so each end reads as
                        // its date followed by its time.
                        date_1 += " " + startTime;
                        date_2 += " " + endTime;
                        holder.dateAndTime.setText(date_1 + " - " + date_2);

                    }

                    // Sessions ("meeting" missing or "0") take the location from "locationname",
                    // while meetings take it from "location". The location row is hidden when the
                    // chosen key has no value.
                    if (item.getTextOrDefault("meeting", "0").equals("0")) {
                        if (item.hasValue("locationname"))
                            holder.setLocation(item.getText("locationname"));
                        else
                            holder.hideLocation();
                    } else {
                        if (item.hasValue("location"))
                            holder.setLocation(item.getText("location"));
                        else
                            holder.hideLocation();
                    }

                    // The speaker row shows only when "speakernames" is present; it is hidden
                    // otherwise so a recycled row shows no speakers.
                    if (item.getText("speakernames") != null) {
                        holder.speakerLayout.setVisibility(View.VISIBLE);
                        holder.speakers.setText(item.getText("speakernames"));
                    } else {
                        holder.speakerLayout.setVisibility(View.GONE);
                    }

                    // The star icon depends on both premium and "ismyagenda". It is filled and
                    // tinted for added sessions, outlined in dark grey for others, and any other
                    // "ismyagenda" value falls back to the plain outline. Meetings never show a
                    // star.
                    if (item.getText("meetingstatus") == null) {
                        holder.starButton.setVisibility(View.VISIBLE);
                        if (item.getText("premium") != null && item.getText("ismyagenda").equalsIgnoreCase("1"))
                            holder.starButton.setImageDrawable(ViewStyler.getTintedDrawable(activity, R.drawable.icon_star_agenda_filled1,premiumCellTextColor));
                        else if (item.getText("premium") != null && item.getText("ismyagenda").equalsIgnoreCase("0"))
                            holder.starButton.setImageDrawable(ViewStyler.getTintedDrawable(activity, R.drawable.icon_star_agenda1,  ContextCompat.getColor(activity, R.color.dark_grey)));
                        else if (item.getText("premium") == null && item.getText("ismyagenda").equalsIgnoreCase("1"))
                            holder.starButton.setImageDrawable(ViewStyler.getTintedDrawable(activity, R.drawable.icon_star_agenda_filled,actionImageOverlayColor));
                        else if (item.getText("premium") == null && item.getText("ismyagenda").equalsIgnoreCase("0"))
                            holder.starButton.setImageDrawable(ViewStyler.getTintedDrawable(activity, R.drawable.icon_star_agenda,ContextCompat.getColor(activity, R.color.dark_grey)));
                        else
                            holder.starButton.setImageDrawable(ViewStyler.getTintedDrawable(activity, R.drawable.icon_star_agenda,ContextCompat.getColor(activity, R.color.dark_grey)));
                    } else
                        holder.starButton.setVisibility(View.GONE);

                    // For sessions, the star's visibility is set several times and the last write
                    // wins. Restriction hides it, then restriction or a chat or check-in user type
                    // hides it, and a registration-required session with registration open always
                    // ends with it hidden.
                    if (item.getText("meetingstatus") == null) {
                        holder.tagContainer.setVisibility(View.VISIBLE);
                        {
                            if (AgendaManager.getInstance().isRestricted()) {
                                holder.starButton.setVisibility(View.GONE);

                            } else
                                holder.starButton.setVisibility(View.VISIBLE);

                        }

                        // The user type is compared with the chat and check-in types ignoring
                        // case, and a match hides the star.
                        if (AgendaManager.getInstance().isRestricted() || AgendaManager2.chatType.equalsIgnoreCase(userType) || AgendaManager2.checkinType.equalsIgnoreCase(userType)) {
                            holder.starButton.setVisibility(View.GONE);
                        } else {
                            holder.starButton.setVisibility(View.VISIBLE);
                        }

                        // Registration tags show only when the session requires registration,
                        // registration is open, and the agenda is not restricted. In every other
                        // case the tag row is hidden.
                        if (item.getTextOrDefault("registrationrequired", "0").equalsIgnoreCase("1") && AgendaManager.getInstance().isRegistrationOpen()) {
                            if (!AgendaManager.getInstance().isRestricted()) {
                                holder.tagContainer.setVisibility(View.VISIBLE);

                                // Expects "isfull", "isclosed" and "ismyagenda" on records that
                                // require registration, because each value is compared directly.
                                final boolean isFull = item.getText("isfull").equalsIgnoreCase("1");
                                final boolean isClosed = item.getText("isclosed").equalsIgnoreCase("1");
                                final boolean isMyAgenda = item.getText("ismyagenda").equalsIgnoreCase("1");

                                // Clears the tags a recycled view may still hold before adding the
                                // ones for this record.
                                holder.tagContainer.removeAllViews();
                                // Tags are chosen in order: full (plus registered if the session
                                // is in the agenda), then closed, then registered, then
                                // registration required. For example a full session that is in the
                                // agenda shows both the full and the registered tags.
                                if (isFull) {
                                    holder.tagContainer.addView(new TagView(activity, fullLabel, holder.redColor, holder.redColor, true));
                                    if (isMyAgenda) {
                                        holder.tagContainer.addView(new TagView(activity, registeredLabel, holder.greenColor, holder.greenColor, true));
                                    }
                                } else if (isClosed) {
                                    holder.tagContainer.addView(new TagView(activity, closedLabel, holder.orangeRedColor, holder.orangeRedColor, true));
                                } else if (isMyAgenda) {
                                    holder.starButton.setVisibility(View.GONE);
                                    holder.tagContainer.addView(new TagView(activity, registeredLabel, holder.greenColor, holder.greenColor, true));
                                } else if (isClosed == false && isFull == false && isMyAgenda == false) {

                                    holder.tagContainer.setVisibility(View.VISIBLE);
                                    holder.starButton.setVisibility(View.GONE);
                                    holder.tagContainer.addView(new TagView(activity, registrationRequiredLabel, holder.orangeColor, holder.orangeColor, true));
                                } else {
                                    holder.tagContainer.setVisibility(View.GONE);
                                    holder.starButton.setVisibility(View.GONE);
                                }

                                // Hides the star for every registration-required session, whatever
                                // the branch above set.
                                holder.starButton.setVisibility(View.GONE);
                            } else {
                                holder.tagContainer.setVisibility(View.GONE);
                            }


                        } else {
                            holder.tagContainer.setVisibility(View.GONE);
                        }
                    } else {
                        holder.tagContainer.setVisibility(View.GONE);
                        holder.starButton.setVisibility(View.GONE);
                    }

                    // Tapping a session row uses ItemClickListener and tapping a meeting row uses
                    // SessionDetailClickListener, so the two lead to different handlers.
                    if (item.getText("meetingstatus") == null)
                        holder.itemView.setOnClickListener(new ItemClickListener(this, item));
                    else
                        holder.itemView.setOnClickListener(new SessionDetailClickListener(this, item));

                    // All stars share the adapter's onClick. The tag set next is the only thing
                    // that tells them apart.
                    holder.starButton.setOnClickListener(this);
                    holder.starButton.setTag(tagObject);
                    setStarDescription(holder.starButton, item);


                    // measure(0, 0) measures the layout with no size limits. That gives its
                    // natural height before this bind's height is applied below.
                    holder.itemLayout.measure(0, 0);
                    int item_height = holder.itemLayout.getMeasuredHeight();

                    // The side line uses the color fixed by setTrackColor for every row. Meeting
                    // rows replace it with a background further down.
                    holder.sideLine.setBackgroundColor(Color.parseColor(trackColor));
                    String sessionTracks = item.getText("trackscolor");

                    String[] colors = null;
                    if (sessionTracks != null) {
                        // "trackscolor" is a comma-separated list. For example "#ff0000, #00ff00"
                        // gives two entries, trimmed when parsed, while an empty string gives one
                        // blank entry that is drawn black.
                        colors = sessionTracks.split(",");
                    }


                    List<String> colorList = new LinkedList<String>();
                    if (colors != null && colors.length > 0) {
                        colorList = new LinkedList<String>(Arrays.asList(colors));
                    }
                    // move the filtered track's color to the first circle
                    if (filterViewType == AgendaFragment.FILTER_VIEW_TYPE.Track && colorList.size() > 0) {

                        // Counts entries until one equals trackColor. When nothing matches, index
                        // ends equal to the list size.
                        int index = 0;
                        for (String color : colorList) {

                            if (color.trim().equalsIgnoreCase(trackColor)) {
                                break;
                            } else {
                                index++;
                            }
                        }

                        // A no-match index equal to the size is lowered to the last entry. For
                        // example, with three colors and no match, index 3 becomes 2 and the last
                        // color moves to the front.
                        if (colorList.size() >= index - 1) {

                            if (index == 0)
                                index = 0;
                            else if (index > 0) {
                                if (colorList.size() == index)
                                    index = index - 1;
                            } else {
                                index = 0;
                            }

                            if (colorList.size() > 0) {

                                String selectedTrackColor = colorList.get(index);
                                colorList.remove(index);
                                colorList.add(0, selectedTrackColor);
                            }

                        }

                    }

                    // Shows one circle per color, up to five, and hides the rest. Any colors past
                    // the fifth are not drawn.
                    int trackColorCount = colorList.size();
                    if (trackColorCount > 0) {
                        int black = ContextCompat.getColor(activity, R.color.black);
                        if (trackColorCount >= 5) {
                            // A blank entry draws black. Anything else is trimmed and parsed by
                            // Color.parseColor, which throws on text it cannot read.
                            holder.trackCircle1.setColor(StringUtils.isBlank(colorList.get(0)) ? black : Color.parseColor(colorList.get(0).trim()));
                            holder.trackCircle2.setColor(StringUtils.isBlank(colorList.get(1)) ? black : Color.parseColor(colorList.get(1).trim()));
                            holder.trackCircle3.setColor(StringUtils.isBlank(colorList.get(2)) ? black : Color.parseColor(colorList.get(2).trim()));
                            holder.trackCircle4.setColor(StringUtils.isBlank(colorList.get(3)) ? black : Color.parseColor(colorList.get(3).trim()));
                            holder.trackCircle5.setColor(StringUtils.isBlank(colorList.get(4)) ? black : Color.parseColor(colorList.get(4).trim()));
                            holder.trackColorView1.setVisibility(View.VISIBLE);
                            holder.trackColorView2.setVisibility(View.VISIBLE);
                            holder.trackColorView3.setVisibility(View.VISIBLE);
                            holder.trackColorView4.setVisibility(View.VISIBLE);
                            holder.trackColorView5.setVisibility(View.VISIBLE);
                        } else if (colorList.size() == 4) {
                            holder.trackCircle1.setColor(StringUtils.isBlank(colorList.get(0)) ? black : Color.parseColor(colorList.get(0).trim()));
                            holder.trackCircle2.setColor(StringUtils.isBlank(colorList.get(1)) ? black : Color.parseColor(colorList.get(1).trim()));
                            holder.trackCircle3.setColor(StringUtils.isBlank(colorList.get(2)) ? black : Color.parseColor(colorList.get(2).trim()));
                            holder.trackCircle4.setColor(StringUtils.isBlank(colorList.get(3)) ? black : Color.parseColor(colorList.get(3).trim()));
                            holder.trackColorView1.setVisibility(View.VISIBLE);
                            holder.trackColorView2.setVisibility(View.VISIBLE);
                            holder.trackColorView3.setVisibility(View.VISIBLE);
                            holder.trackColorView4.setVisibility(View.VISIBLE);
                            holder.trackColorView5.setVisibility(View.GONE);
                        } else if (colorList.size() == 3) {
                            holder.trackCircle1.setColor(StringUtils.isBlank(colorList.get(0)) ? black : Color.parseColor(colorList.get(0).trim()));
                            holder.trackCircle2.setColor(StringUtils.isBlank(colorList.get(1)) ? black : Color.parseColor(colorList.get(1).trim()));
                            holder.trackCircle3.setColor(StringUtils.isBlank(colorList.get(2)) ? black : Color.parseColor(colorList.get(2).trim()));
                            holder.trackColorView1.setVisibility(View.VISIBLE);
                            holder.trackColorView2.setVisibility(View.VISIBLE);
                            holder.trackColorView3.setVisibility(View.VISIBLE);
                            holder.trackColorView4.setVisibility(View.GONE);
                            holder.trackColorView5.setVisibility(View.GONE);
                        } else if (colorList.size() == 2) {
                            holder.trackCircle1.setColor(StringUtils.isBlank(colorList.get(0)) ? black : Color.parseColor(colorList.get(0).trim()));
                            holder.trackCircle2.setColor(StringUtils.isBlank(colorList.get(1)) ? black : Color.parseColor(colorList.get(1).trim()));

                            holder.trackColorView1.setVisibility(View.VISIBLE);
                            holder.trackColorView2.setVisibility(View.VISIBLE);
                            holder.trackColorView3.setVisibility(View.GONE);
                            holder.trackColorView4.setVisibility(View.GONE);
                            holder.trackColorView5.setVisibility(View.GONE);
                        } else if (colorList.size() == 1) {
                            holder.trackCircle1.setColor(StringUtils.isBlank(colorList.get(0)) ? black : Color.parseColor(colorList.get(0).trim()));
                            holder.trackColorView1.setVisibility(View.VISIBLE);
                            holder.trackColorView2.setVisibility(View.GONE);
                            holder.trackColorView3.setVisibility(View.GONE);
                            holder.trackColorView4.setVisibility(View.GONE);
                            holder.trackColorView5.setVisibility(View.GONE);
                        } else {
                            holder.trackCircle1.setColor(ContextCompat.getColor(activity, R.color.dark_grey));
                            holder.trackColorView1.setVisibility(View.VISIBLE);
                            holder.trackColorView2.setVisibility(View.GONE);
                            holder.trackColorView3.setVisibility(View.GONE);
                            holder.trackColorView4.setVisibility(View.GONE);
                        }


                    } else {
                        // With no track colors, the row shows a single dark grey circle.
                        holder.trackCircle1.setColor(ContextCompat.getColor(activity, R.color.dark_grey));
                        holder.trackColorView1.setVisibility(View.VISIBLE);
                        holder.trackColorView2.setVisibility(View.GONE);
                        holder.trackColorView3.setVisibility(View.GONE);
                        holder.trackColorView4.setVisibility(View.GONE);
                        holder.trackColorView5.setVisibility(View.GONE);
                    }


                    // Paints the border layer of the first circle white. The fill color of the
                    // circle is set separately through trackCircle1.
                    int ringCircleColor = ContextCompat.getColor(activity, R.color.white);
                    final LayerDrawable trackLayer1 = (LayerDrawable) holder.trackColorView1.getDrawable();
                    GradientDrawable outlineCircleColor = (GradientDrawable) trackLayer1.findDrawableByLayerId(R.id.track_border_circle);

                    outlineCircleColor.setColor(ringCircleColor);
                    holder.circleContainer.measure(0, 0);
                    int circle_container_height = holder.circleContainer.getMeasuredHeight();


                    // The row is sized to the taller of its text block and its circle column.
                    int resultHeight = item_height > circle_container_height ? item_height : circle_container_height;


                    // The last session of a day is sized exactly to the content. Every other row
                    // grows its layout by 5 and its side line by 25, so the side line is 20 taller
                    // than the row.
                    if (isLast) {
                        holder.itemLayout.getLayoutParams().height = resultHeight;
                        holder.sideLine.getLayoutParams().height = resultHeight;
                    } else {

                        holder.itemLayout.getLayoutParams().height = resultHeight + 5;
                        holder.sideLine.getLayoutParams().height = resultHeight + 25;
                    }

                    // Layout parameters changed in place take effect only after a layout request.
                    holder.sideLine.requestLayout();


                    // Meeting rows replace the circles with a tinted meeting icon and size
                    // themselves from the taller of the text block and that icon.
                    if (item.getText("meetingstatus") != null) {
                        holder.meetingImage.setVisibility(View.VISIBLE);
                        holder.meetingImage.setImageDrawable(ViewStyler.getTintedDrawable(activity, R.drawable.icon_timeline_meeting,actionImageOverlayColor));
                        holder.circleContainer.setVisibility(View.GONE);

                        holder.meetingImage.measure(0, 0);
                        int m_height = holder.meetingImage.getMeasuredHeight();


                        int meetingresultheight = item_height > m_height ? item_height : m_height;


                        // The last meeting of a day sets its side line to resultHeight, which
                        // comes from the circle column measured above rather than from the icon.
                        if (isLast) {

                            holder.itemLayout.getLayoutParams().height = meetingresultheight;
                            holder.sideLine.getLayoutParams().height = resultHeight;

                        } else {
                            holder.itemLayout.getLayoutParams().height = meetingresultheight + 5;
                            holder.sideLine.getLayoutParams().height = meetingresultheight + 10;

                        }
                        // Meeting rows replace the track-colored side line with a fixed ARGB color
                        // drawn through ViewStyler.createBackground.
                        holder.sideLine.setBackground(ViewStyler.createBackground(0x66CCCCCC));

                        holder.sideLine.requestLayout();


                    } else {
                        // Session rows restore the circle column that a recycled meeting row would
                        // have hidden.
                        holder.meetingImage.setVisibility(View.GONE);
                        holder.circleContainer.setVisibility(View.VISIBLE);

                    }

                    break;
                }

            }
        } catch (Exception e) {
            AppConfig.Dev.logWithTag("Agenda Adapter", "Error code  agenda List " + e);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the list with newly loaded items, then posts a deferred refresh that carries the
     * isFiltered flag.
     */
    @Override
    public void onItemsLoaded(List<CountingBase> newItems, final boolean isFiltered) {
        items = newItems;
        // The list learns of the new items at once, so no layout before the posted refresh reads
        // a count it was not told of; the posted refresh runs after the current call returns.
        notifyDataSetChanged();
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread. The runnable runs after the current message finishes.
        new Handler().post(new DeferredRefreshRunnable(AgendaAdapter2.this, isFiltered));
    }

    /**
     * Text for the fast scroller's bubble: the session name for session rows and the raw,
     * unformatted label for headers. It returns null when the position is out of range or the item
     * is null, and an empty string for any other item type.
     */
    @Override
    public String getBubbleText(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        String name;

        CountingBase item = items.get(position);
        if (item == null || items.size() < 1) {
            return null;
        }
        if (item instanceof RecordItem) {
            RecordItem si = (RecordItem) item;
            name = si.getData().getText("name");
        } else if (item instanceof AgendaLabelItem) {
            name = ((AgendaLabelItem) item).getLabel();
        } else {
            name = "";
        }
        return name;
    }


    /**
     * Holds the day header text. It is styled once at creation with the button background color,
     * and setHeaderText is called on every bind.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView headerText;

        public HeaderViewHolder(final View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.header_text);
            ViewStyler.applyTextStyle(headerText);
            ViewStyler.applyTextColorById(R.id.header_text, buttonBgColor, itemView);
        }

        public void setHeaderText(String title) {
            headerText.setText(title);
        }
    }

    /**
     * Caches every view of a session row, along with the fill layer of each of the five track
     * circles, so binding can recolor them without looking them up again.
     */
    class AgendaViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView sessionName, dateAndTime, location, speakers, premiumExtraLine;
        private ImageView starButton, speakerIcon, locationIcon, trackColorView1, trackColorView2, trackColorView3, trackColorView4, trackColorView5;
        private LinearLayout itemLayout;
        private LinearLayout tagContainer;
        private RelativeLayout speakerLayout, locationLayout;
        private LinearLayout circleContainer;
        private ImageView meetingImage;
        private View sideLine;
        private GradientDrawable trackCircle1, trackCircle2, trackCircle3, trackCircle4, trackCircle5;

        /**
         * Tag colors used by the registration tags. The full and closed tags use the same RGB
         * values.
         */
        int defaultColorT = Color.WHITE;
        int redColor = Color.rgb(231, 76, 60);

        int defaultColorV = Color.WHITE;
        int orangeRedColor = Color.rgb(231, 76, 60);

        int defaultColorX = Color.WHITE;
        int orangeColor = Color.rgb(243, 156, 18);

        int defaultColorZ = Color.WHITE;
        int greenColor = Color.rgb(46, 204, 113);


        /**
         * Looks up every child view once and applies the text style and textColor. The adapter's
         * colors must therefore be loaded before the first holder is created.
         */
        public AgendaViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            sessionName = (TextView) itemView.findViewById(R.id.tv_session_name);
            premiumExtraLine = (TextView) itemView.findViewById(R.id.tv_session_premium_extra_line);
            dateAndTime = (TextView) itemView.findViewById(R.id.tv_session_date_and_time);
            location = (TextView) itemView.findViewById(R.id.tv_session_location);
            speakers = (TextView) itemView.findViewById(R.id.tv_session_speakers);
            speakerIcon = (ImageView) itemView.findViewById(R.id.iv_session_speaker);
            locationIcon = (ImageView) itemView.findViewById(R.id.iv_session_location);
            starButton = (ImageView) itemView.findViewById(R.id.image_view_star_my_agenda);
            trackColorView1 = (ImageView) itemView.findViewById(R.id.track_color1);
            trackColorView2 = (ImageView) itemView.findViewById(R.id.track_color2);
            trackColorView3 = (ImageView) itemView.findViewById(R.id.track_color3);
            trackColorView4 = (ImageView) itemView.findViewById(R.id.track_color4);
            trackColorView5 = (ImageView) itemView.findViewById(R.id.track_color5);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.linear_agenda_session);
            locationLayout = (RelativeLayout) itemView.findViewById(R.id.rel_session_location);
            speakerLayout = (RelativeLayout) itemView.findViewById(R.id.rel_session_speaker);
            tagContainer = (LinearLayout) itemView.findViewById(R.id.tag_container);
            circleContainer = (LinearLayout) itemView.findViewById(R.id.linear_circle);
            meetingImage = (ImageView) itemView.findViewById(R.id.meeting_image);
            sideLine = (View) itemView.findViewById(R.id.side_line);

            ViewStyler.applyTextStyle(sessionName);
            ViewStyler.applyTextColorById(R.id.tv_session_name, textColor, itemView);


            ViewStyler.applyTextStyle(premiumExtraLine);
            ViewStyler.applyTextColorById(R.id.tv_session_premium_extra_line, textColor, itemView);

            ViewStyler.applyTextStyle(dateAndTime);
            ViewStyler.applyTextColorById(R.id.tv_session_date_and_time, textColor, itemView);

            ViewStyler.applyTextStyle(location);
            ViewStyler.applyTextColorById(R.id.tv_session_location, textColor, itemView);

            ViewStyler.applyTextStyle(speakers);
            ViewStyler.applyTextColorById(R.id.tv_session_speakers, textColor, itemView);

            // Each track image is expected to be a LayerDrawable containing a GradientDrawable
            // layer with the id track_circle. Setting that layer's color recolors the circle.
            LayerDrawable trackLayer1 = (LayerDrawable) trackColorView1.getDrawable();
            LayerDrawable trackLayer2 = (LayerDrawable) trackColorView2.getDrawable();
            LayerDrawable trackLayer3 = (LayerDrawable) trackColorView3.getDrawable();
            LayerDrawable trackLayer4 = (LayerDrawable) trackColorView4.getDrawable();
            LayerDrawable trackLayer5 = (LayerDrawable) trackColorView5.getDrawable();

            trackCircle1 = (GradientDrawable) trackLayer1.findDrawableByLayerId(R.id.track_circle);
            trackCircle2 = (GradientDrawable) trackLayer2.findDrawableByLayerId(R.id.track_circle);
            trackCircle3 = (GradientDrawable) trackLayer3.findDrawableByLayerId(R.id.track_circle);
            trackCircle4 = (GradientDrawable) trackLayer4.findDrawableByLayerId(R.id.track_circle);
            trackCircle5 = (GradientDrawable) trackLayer5.findDrawableByLayerId(R.id.track_circle);

        }

        /**
         * Hides the whole location row, including its icon, not just the text.
         */
        public void hideLocation() {
            locationLayout.setVisibility(View.GONE);
        }

        public void setLocation(String locationName) {
            locationLayout.setVisibility(View.VISIBLE);
            location.setText(locationName);
        }
    }

    /**
     * Stored as the star's tag so onClick can recover which record and position were tapped. The
     * position is the one from the last bind.
     */
    class TagObject {

        public TagObject(DataRecord item, int position) {
            this.item = item;
            this.position = position;
        }

        private DataRecord item;
        private int position;

        public int getPosition() {
            return position;
        }

        public DataRecord getItem() {
            return item;
        }

    }

    /**
     * Asks the user to confirm adding newItem in place of the conflicting sessions in remove.
     * Confirming hands the work to AgendaRemoveConfirmListener, and the negative button has no
     * listener.
     */
    private void showConfirmWithSession(final int position, final List<DataRecord> remove, final boolean isLoggedUser, String message, final DataRecord newItem) {

        AgendaRemoveConfirmListener removeConfirmListener = new AgendaRemoveConfirmListener(this, remove, isLoggedUser, newItem, position);

        AlertDialogs.showAlertDialog(activity, false, message, "",
                Localization.translateDeprecated(activity, "general_alert_button_yes"),
                Localization.translateDeprecated(activity, "general_alert_button_no"),
                removeConfirmListener, null);
    }

    /**
     * Asks the user to confirm removing the sessions in remove. ScheduleConfirmListener handles
     * the positive button and ClearCheckedNegativeListener the negative one.
     */
    private void showConfirmDialog(final int position, final List<DataRecord> remove, final boolean isLoggedUser, String message) {
        // A one-element array, so the negative listener gets a flag it can change from outside
        // this method.
        final boolean b[] = {false};
        ScheduleConfirmListener listener1 = new ScheduleConfirmListener(this, remove, isLoggedUser, position);
        ClearCheckedNegativeListener negativeClickListener = new ClearCheckedNegativeListener(this, b);

        AlertDialogs.showAlertDialog(activity, false, message, "",
                Localization.translateDeprecated(activity, "general_alert_button_yes"),
                Localization.translateDeprecated(activity, "general_alert_button_no"),
                listener1, negativeClickListener);

    }

}
