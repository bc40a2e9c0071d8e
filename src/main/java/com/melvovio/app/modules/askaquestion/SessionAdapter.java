/*
 * RecyclerView adapter that lists sessions with their date, times, title, location and speakers,
 * and supports text search. Searching never changes this adapter's own list. Instead, filter
 * builds a matching subset, and showSessions puts a fresh SessionAdapter into the same
 * RecyclerView, copying searchQuery and moduleTypeId to it. The RecyclerView reference is set only
 * in onAttachedToRecyclerView, so filter and showSessions require this adapter to be attached
 * first. Row clicks are handled by a GalleryAdapter created for each holder.
 */
package com.melvovio.app.modules.askaquestion;

import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.TextFormatter;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.ViewHolder> {
    DataRecord settings;
    FragmentActivity activity;
    private RecyclerView recyclerView;
    /**
     * The constructor sets this to the same list as sessions, and filter searches it. An adapter
     * created by showSessions holds only the subset it was given.
     */
    private List<DataRecord> filteredSessions;
    String searchQuery = "";
    List<DataRecord> sessions;
    String moduleTypeId;



    public void filter(String query) {
        // An empty query rebuilds the adapter with this adapter's full list, which clears an
        // earlier filter.
        if (query.isEmpty()) {
            showSessions( filteredSessions);
        } else {
            // Matching is a case-insensitive substring test on name, location or speakernames, and
            // null fields never match. For the query "ai", a session named "AI Panel" is kept.
            query = query.toLowerCase();
            List<DataRecord> filtered = new ArrayList<>();
            for (DataRecord s : filteredSessions) {
                if (
                        (s.getText("name")!=null && s.getText("name").toLowerCase().contains(query)) ||
                        (s.getText("location")!=null && s.getText("location").toLowerCase().contains(query))|| (s.getText("speakernames")!=null  && s.getText("speakernames").toLowerCase().contains(query))) {
                    // The contains check keeps a record from being added twice if it appears more
                    // than once in the source list.
                    if(!filtered.contains(s))
                    filtered.add(s);
                }
            }
            showSessions( filtered);
        }
    }

    public void setModuleTypeId(String moduleTypeId) {
        this.moduleTypeId = moduleTypeId;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public void showSessions(List<DataRecord> session) {
        // The replacement adapter gets its own recyclerView reference when setAdapter attaches it
        // below.
        recyclerView.setAdapter(null);
        SessionAdapter adapter = new SessionAdapter(session,  activity, settings);
        adapter.setSearchQuery(searchQuery);
        adapter.setModuleTypeId(moduleTypeId);
        recyclerView.setAdapter(adapter);
    }


    public SessionAdapter(List<DataRecord> sessions, FragmentActivity activity, DataRecord settings) {
        this.sessions = sessions;
        this.filteredSessions = sessions;
        this.activity = activity;
        this.settings = settings;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView v) {
        super.onAttachedToRecyclerView(v);
        this.recyclerView = v;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Log.d("SessionAdapter", "Session position " + position + " clicked ");
        // Location is made visible for each bind before its own check below decides whether to
        // hide it.
        holder.locationView.setVisibility(View.VISIBLE);
        // Fields are cleared first, so a null value leaves the view empty rather than keeping
        // text from an earlier row.
        holder.dateView.setText("");
        holder.startTimeView.setText("");
        holder.endTimeView.setText("");
        holder.titleView.setText("");
        if (sessions.get(position).getText("startdate") != null)
            holder.dateView.setText(TextFormatter.format(Html.fromHtml(sessions.get(position).getText("startdate")).toString()));

        if (sessions.get(position).getText("starttime") != null)
            holder.startTimeView.setText(TextFormatter.format(Html.fromHtml(sessions.get(position).getText("starttime")).toString()));

        if (sessions.get(position).getText("endtime") != null)
            holder.endTimeView.setText(TextFormatter.format(Html.fromHtml(sessions.get(position).getText("endtime")).toString()));

        if (sessions.get(position).getText("name") != null)
            holder.titleView.setText(TextFormatter.format(Html.fromHtml(sessions.get(position).getText("name")).toString()));

        // Location shows only when locationid is present and not "0" and the location text is not
        // blank. Otherwise the view is hidden.
        if (!sessions.get(position).getTextOrDefault("locationid", "0").equals("0") && !StringUtils.isBlank(sessions.get(position).getText("location")))
        {
            holder.locationView.setVisibility(View.VISIBLE);
            holder.locationView.setText(TextFormatter.format(Html.fromHtml(sessions.get(position).getText("location")).toString()));
        }
        else {
            holder.locationView.setVisibility(View.GONE);
        }
        // Speakers are hidden only when speakernames is null. An empty string still shows the
        // view.
        if (sessions.get(position).getText("speakernames") != null) {
            holder.speakersView.setVisibility(View.VISIBLE);
            holder.speakersView.setText(TextFormatter.format(Html.fromHtml(sessions.get(position).getText("speakernames")).toString()));
        } else {
            holder.speakersView.setVisibility(View.GONE);
        }

    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_list_ask_a_question_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Counts sessions, the list this adapter was constructed with.
        return sessions.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView dateView, startTimeView, endTimeView, titleView, locationView, speakersView;
        private View separatorView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Each holder gets its own click listener, built from the holder and this adapter.
            itemView.setOnClickListener(new GalleryAdapter(this, SessionAdapter.this));

            dateView = itemView.findViewById(R.id.tv_session_date);
            startTimeView = itemView.findViewById(R.id.tv_session_start_time);
            endTimeView = itemView.findViewById(R.id.tv_session_end_time);
            titleView = itemView.findViewById(R.id.tv_session_title);
            locationView = itemView.findViewById(R.id.tv_session_location);
            speakersView = itemView.findViewById(R.id.tv_session_speakers);
            separatorView = itemView.findViewById(R.id.line);
            // Fonts and theme colours are applied once when the holder is created, so rebinding a
            // row does not restyle it.
            separatorView.setBackgroundColor(ThemeColors.getColor("cellSeparator"));

            ViewStyler.applyFont(dateView);
            ViewStyler.applyFont(startTimeView);
            ViewStyler.applyFont(endTimeView);
            ViewStyler.applyFont(titleView);
            ViewStyler.applyFont(locationView);
            ViewStyler.applyFont(speakersView);
            ViewStyler.setTextColorById(R.id.tv_session_date, ThemeColors.getColor("textcolor"), itemView);
            ViewStyler.setTextColorById(R.id.tv_session_start_time, ThemeColors.getColor("textcolor"), itemView);
            ViewStyler.setTextColorById(R.id.tv_session_end_time, ThemeColors.getColor("textcolor"), itemView);
            ViewStyler.setTextColorById(R.id.tv_session_title, ThemeColors.getColor("textcolor"), itemView);
            ViewStyler.setTextColorById(R.id.tv_session_location, ThemeColors.getColor("textcolor"), itemView);
            ViewStyler.setTextColorById(R.id.tv_session_speakers, ThemeColors.getColor("textcolor"), itemView);
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
