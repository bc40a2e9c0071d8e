/*
 * Lists the current attendee's sessions for the current event whose persprog meetingstatus is
 * 'awaiting response', read from the local database. onCreateView reads the event and attendee ids
 * once, sets up the list and empty-state views, and runs the query. onResume runs the query again,
 * so the first display queries twice and each return to the screen rebuilds the list.
 * queryMeetings turns cursor rows into DataRecords and fills a blank date from startdate.
 * MeetingAdapter formats each row's title, time range, location and speakers, then sizes a side
 * line to the row's height.
 */
package com.melvovio.app.modules.agenda;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AppDateFormatter;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.Strings;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PendingMeetingsFragment extends BaseFragment {

    private View rootView;
    private ImageView emptyImage;
    private TextView oopsText, noContentText;

    private RecyclerView meetingsList;
    private String eventId;
    private String attendeeId;

    /**
     * Copies every row of the raw query into a DataRecord. A null cursor yields an empty list, and
     * the cursor is closed once all rows are read.
     */
    private List<DataRecord> queryMeetings(String SQL, String[] args) {
        List<DataRecord> data = new ArrayList<>();
        Cursor c = DatabaseHelper.getDatabase().rawQuery(SQL, args);

        DataRecord r;
        if (c != null) {
            // The first moveToNext positions on row one and skips the loop entirely when the
            // result is empty.
            if (c.moveToNext()) {
                do {//Record loop
                    r = new DataRecord(c);
                    String iStarttime = r.getText("starttime");

                    // If startdate does not parse, date stays null and the row keeps its blank
                    // date.
                    if (StringUtils.isBlank(r.getText("date"))) {
                        String iStartdate = r.getText("startdate");
                        // For example, a startdate of 2020-03-05 09:30:00 yields a date of
                        // 05/03/2020.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        Date date = null;
                        try {
                            date = formatter.parse(iStartdate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (date != null) {
                            SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy");
                            String finalString = newFormat.format(date);
                            // The derived date is written into the record's values map, so later
                            // getText("date") calls see it.
                            r.values.put("date", finalString);
                        }
                    }
                    data.add(r);

                } while (c.moveToNext());
            }
            c.close();
        }
        return data;
    }

    /**
     * Finds and themes the list and empty-state views. It must run before loadMeetings, which sets
     * the adapter on meetingsList.
     */
    private void initViews(View v) {
        // Initialize recyclerview
        meetingsList = v.findViewById(R.id.recycle_view_pending_meetings);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        meetingsList.setLayoutManager(llm);

        // Initialize views
        emptyImage = v.findViewById(R.id.image_view_empty_content);
        // The empty-state image is tinted with the theme's button background colour.
        emptyImage.setImageDrawable(ViewStyler.getTintedDrawable(getActivity(), R.drawable.empty_state_no_content, ThemeColors.getColor("buttonBackgroundColor")));
        oopsText = v.findViewById(R.id.text_view_oops);
        noContentText = v.findViewById(R.id.text_view_no_content_available);

        ViewStyler.styleText(oopsText);
        ViewStyler.styleText(noContentText);

        ViewStyler.setTextColor(R.id.text_view_oops, ThemeColors.getColor("textcolor"), v);
        ViewStyler.setTextColor(R.id.text_view_no_content_available, ThemeColors.getColor("textcolor"), v);

        // Both empty-state labels come from translation keys rather than fixed text.
        noContentText.setText(Strings.translateDeprecated(getActivity(), "empty_label_nothing_found"));
        oopsText.setText(Strings.translateDeprecated(getActivity(), "empty_label_oops"));
    }

    /**
     * Loads the pending sessions and either shows them or switches to the empty state.
     */
    private void loadMeetings() {
        // speakernames joins each session's speakers as "firstname name", separated by ", " and
        // sorted by surname then first name, ignoring case. A missing name part becomes an empty
        // string. GROUP BY sessions.id keeps one row per session. The WHERE clause already keeps
        // only 'awaiting response', so the CASE ranks every row 0. Rows are therefore ordered by
        // start date, start time and end time.
        List<DataRecord> recordList = queryMeetings("SELECT DISTINCT sessions.*, sessions.starttime, sessions.endtime," +
                "(SELECT GROUP_CONCAT(IFNULL(firstname, '') || ' ' || IFNULL(name, ''), ', ') FROM " +
                "(SELECT  * FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid " +
                "WHERE speaker_session.sessionid = sessions.id " +
                "ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE)) AS speakernames, persprog.meetingstatus " +
                "FROM persprog \n\t\t\t" +
                "INNER JOIN sessions ON persprog.sessionid == sessions.id \n\t\t\t\t" +
                "WHERE sessions.eventid == ? " +
                "AND persprog.attendeeid == ? " +
                "AND meetingstatus=='awaiting response' \n\t\t\t\t" +
                "GROUP BY sessions.id \n\t\t\t\t" +
                "ORDER BY CASE WHEN meetingstatus IS NULL THEN 1 WHEN meetingstatus = 'awaiting response' THEN 0 WHEN meetingstatus != 'awaiting response' THEN 1 END, " +
                "date(startdate), starttime, endtime",
                new String[]{String.valueOf(eventId), String.valueOf(attendeeId)});
        // A non-empty result installs a fresh adapter on each load. An empty result calls
        // Navigator.showEmptyView for this fragment and leaves the current adapter as it is.
        if (recordList.size() > 0) {
            meetingsList.setAdapter(new MeetingAdapter(recordList));
        } else {
            // Show empty state
            Navigator.showEmptyView(this);
        }
    }

    @Override
    public void onResume() {
        // Reloading before super.onResume refreshes the list each time the fragment resumes.
        loadMeetings();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pending_meetings, container, false);
        // Both ids are read once here and reused by every later reload.
        eventId = EventManager.getInstance().getEventId();
        attendeeId = PreferenceHelper.getAttendeeId(getActivity());
        initViews(rootView);
        loadMeetings();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Records the screen with ContentTracker once the activity exists.
        ContentTracker.trackScreen(this, ContentTracker.createScreen("95", "detail", null));
    }

    /**
     * Binds pending-meeting records into rows of the shared agenda_recycle_view layout.
     */
    class MeetingAdapter extends RecyclerView.Adapter<MeetingAdapter.MeetingViewHolder> {
        final PendingMeetingsFragment fragment = PendingMeetingsFragment.this;

        private List<DataRecord> meetings = new ArrayList<>();

        public MeetingAdapter(List<DataRecord> meetingList) {
            meetings = meetingList;
        }

        @Override
        public int getItemCount() {
            return meetings.size();
        }

        class MeetingViewHolder extends RecyclerView.ViewHolder {

            private TextView sessionName;
            private TextView dateAndTime;
            private TextView locationText;
            private TextView speakersText;
            private LinearLayout sessionLayout;
            private RelativeLayout locationLayout;
            private RelativeLayout speakerLayout;
            private LinearLayout circleLayout;
            private ImageView meetingImage;
            private View sideLine;
            private ImageView speakerIcon, locationIcon;

            /**
             * Looks up and themes the row views once per holder, so binding only sets content.
             */
            public MeetingViewHolder(View itemView) {
                super(itemView);

                sessionName = itemView.findViewById(R.id.tv_session_name);
                dateAndTime = itemView.findViewById(R.id.tv_session_date_and_time);
                locationText = itemView.findViewById(R.id.tv_session_location);
                speakersText = itemView.findViewById(R.id.tv_session_speakers);
                sessionLayout = itemView.findViewById(R.id.linear_agenda_session);
                locationLayout = itemView.findViewById(R.id.rel_session_location);
                speakerLayout = itemView.findViewById(R.id.rel_session_speaker);
                circleLayout = itemView.findViewById(R.id.linear_circle);
                meetingImage = itemView.findViewById(R.id.meeting_image);
                sideLine = itemView.findViewById(R.id.side_line);
                speakerIcon = itemView.findViewById(R.id.iv_session_speaker);
                locationIcon = itemView.findViewById(R.id.iv_session_location);

                ViewStyler.styleText(sessionName);
                ViewStyler.setTextColor(R.id.tv_session_name, ThemeColors.getColor("navbarColor"), itemView);
                ViewStyler.styleText(dateAndTime);
                ViewStyler.setTextColor(R.id.tv_session_date_and_time, ThemeColors.getColor("textcolor"), itemView);
                ViewStyler.styleText(locationText);
                ViewStyler.setTextColor(R.id.tv_session_location, ThemeColors.getColor("textcolor"), itemView);
                ViewStyler.styleText(speakersText);
                ViewStyler.setTextColor(R.id.tv_session_speakers, ThemeColors.getColor("textcolor"), itemView);

                speakerIcon.setImageDrawable(ViewStyler.getTintedDrawable(PendingMeetingsFragment.this.getActivity(),
                        R.drawable.icon_inline_speaker,
                        ThemeColors.getColor("textcolor")));
                locationIcon.setImageDrawable(ViewStyler.getTintedDrawable(PendingMeetingsFragment.this.getActivity(),
                        R.drawable.icon_location_agenda,
                        ThemeColors.getColor("textcolor")));
            }

            /**
             * Hides the whole location block, icon included.
             */
            public void hideLocation() {
                locationLayout.setVisibility(View.GONE);
            }

            /**
             * Shows the location block and sets its text; each bind calls either this or
             * hideLocation.
             */
            public void showLocation(String location) {
                locationLayout.setVisibility(View.VISIBLE);
                locationText.setText(location);
            }
        }

        @Override
        public void onBindViewHolder(MeetingViewHolder holder, final int position) {
            // Load meetings in recycle view
            final DataRecord record = meetings.get(position);

            //1. Set the name
            holder.sessionName.setText(Strings.translateDeprecated(PendingMeetingsFragment.this.getActivity(), "meeting_label_meeting") + ": " + record.getText("name"));

            //3. Set background colors
            holder.sessionLayout.setBackgroundColor(Color.parseColor("#80" + Integer.toHexString(ThemeColors.getColor("navbarColor")).substring(2)));
            // The background set above is the navbar colour with its alpha byte replaced by 80.
            // For example, ff336699 loses "ff" through substring(2) and becomes #80336699.
            // setAlpha(0.8f) then fades the whole layout further.
            holder.sessionLayout.setAlpha(0.8f);

            //3. Set date
            //is one day or multiple days
            String iStartDate = AgendaManager2.formatDate(record.getText("startdate"), "yyyy-MM-dd");
            // Both dates go through AgendaManager2.formatDate with the yyyy-MM-dd pattern.
            // Comparing the two results, ignoring case, picks the one-day layout (times only) or
            // the multi-day layout (dates and times).
            String iEndDate = AgendaManager2.formatDate(record.getText("enddate"), "yyyy-MM-dd");

            if (iStartDate.equalsIgnoreCase(iEndDate)) {
                //one day
                String iTime = AppDateFormatter.toLocalDate(PendingMeetingsFragment.this.getActivity(), record.getText("starttime", "").replace("h", ":"), "HH:mm") + " - " + AppDateFormatter.toLocalDate(PendingMeetingsFragment.this.getActivity(), record.getText("endtime", "").replace("h", ":"), "HH:mm");
                holder.dateAndTime.setText(iTime);
            } else {
                String iStartdate = record.getText("startdate");
                String iEnddate = record.getText("enddate");
                // Both parses share one try. If startdate fails, enddate is never parsed and both
                // date parts stay empty. If only enddate fails, only the end part is empty.
                SimpleDateFormat datePatterns = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                Date d1 = null;
                Date d2 = null;
                // If either date fails to parse, the value stays null and that date part is left
                // empty.
                try {
                    d1 = datePatterns.parse(iStartdate);
                    d2 = datePatterns.parse(iEnddate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // MMM dd uses the device's default locale, giving for example "Mar 05". A full
                // line then reads "Mar 05 09:30 - Mar 06 17:00".
                SimpleDateFormat newFormat = new SimpleDateFormat("MMM dd");
                String startDate = d1 != null ? newFormat.format(d1) : "";
                String endDate = d2 != null ? newFormat.format(d2) : "";

                String iTime = startDate + " " + AppDateFormatter.toLocalDate(PendingMeetingsFragment.this.getActivity(), record.getText("starttime", "").replace("h", ":"), "HH:mm") + " - " + endDate + " " + AppDateFormatter.toLocalDate(PendingMeetingsFragment.this.getActivity(), record.getText("endtime", "").replace("h", ":"), "HH:mm");
                holder.dateAndTime.setText(iTime);
            }

            //4. Set location
            if (record.getText("meeting", "0").equals("0")) {
                // A row whose meeting column is missing or "0" takes its location from
                // locationname; any other value uses the location column. In both cases the block
                // is hidden when hasValue is false for the chosen column.
                if (record.hasValue("locationname"))
                    holder.showLocation(record.getText("locationname", ""));
                else
                    holder.hideLocation();
            } else {
                if (record.hasValue("location")) {
                    holder.showLocation(record.getText("location"));
                } else {
                    holder.hideLocation();
                }
            }

            //5. Set speakers
            if (record.getText("speakernames") != null) {
                // The speaker block appears whenever getText returns non-null. In SQLite,
                // GROUP_CONCAT over no speaker rows gives NULL.
                holder.speakerLayout.setVisibility(View.VISIBLE);
                holder.speakersText.setText(record.getText("speakernames"));
            } else {
                holder.speakerLayout.setVisibility(View.GONE);
            }


            //5. Set listener for clicks on the layout
            MeetingDetailClickListener listener = new MeetingDetailClickListener(this, record);
            // A new MeetingDetailClickListener is built on every bind from this adapter and the
            // current record, so a recycled row never keeps a stale record.
            holder.itemView.setOnClickListener(listener);


            //7. set side line's height
            holder.sessionLayout.measure(0, 0);
            // measure(0, 0) passes UNSPECIFIED specs. The height read here is the content's
            // natural height, not its laid-out height.
            int lineHeight = holder.sessionLayout.getMeasuredHeight();
            // Every row shows the meeting icon, tinted with actionImageOverlayColor, and hides the
            // circle layout.
            holder.meetingImage.setVisibility(View.VISIBLE);
            holder.meetingImage.setImageDrawable(ViewStyler.getTintedDrawable(PendingMeetingsFragment.this.getActivity(), R.drawable.icon_timeline_meeting, ThemeColors.getColor("actionImageOverlayColor")));
            holder.circleLayout.setVisibility(View.GONE);
            holder.meetingImage.measure(0, 0);
            int iconHeight = holder.meetingImage.getMeasuredHeight();
            // The side line spans the taller of the content and the icon, plus 30 pixels. For
            // example, content of 180 and an icon of 48 give a line of 210.
            if (lineHeight > iconHeight) {
                holder.sideLine.getLayoutParams().height = lineHeight + 30;
            } else {
                holder.sideLine.getLayoutParams().height = iconHeight + 30;
            }
            // Changing LayoutParams.height in place does not lay the view out again, so
            // requestLayout is needed for the new height to apply.
            holder.sideLine.requestLayout();

        }

        @Override
        public MeetingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.agenda_recycle_view, parent, false);
            MeetingViewHolder holder = new MeetingViewHolder(view);
            return holder;
        }
    }
}
