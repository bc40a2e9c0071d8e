/*
 * RecyclerView adapter for recent-event cards. Each card shows a live badge, a cover photo or
 * theme color, a logo or initials, and a delete button in delete mode. An event counts as live
 * when today's yyyyMMdd integer lies within its datefrom and dateto, both ends included, after the
 * dashes are removed. enableDeleteMode and disableDeleteMode flip one flag and force a full
 * rebind. setEvents swaps the list without notifying, so callers must trigger the refresh
 * themselves.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.utils.ConfigRecord;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.TextFormatter;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RecentEventsAdapter extends RecyclerView.Adapter<RecentEventsAdapter.EventCardViewHolder>{

    String liveLabel;
    /**
     * yyyyMMdd as an int; Locale.ENGLISH keeps the digits ASCII so parseInt succeeds.
     */
    int today;
    Context context;

    private List<ConfigRecord> events;
    private boolean deleteMode = false;

    /**
     * Stored for callers within the package to report a deleted card.
     */
    RecentEventDeletedListener deletedListener;

    public interface RecentEventDeletedListener {
        void onRecentEventDeleted();
    }

    public RecentEventsAdapter(Context context, List<ConfigRecord> events, RecentEventDeletedListener listener){
        this.events = events;
        this.context = context;
        this.deletedListener = listener;

        liveLabel = Localization.translateDeprecated(this.context, "homescreen_label_live");

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);

        today = Integer.parseInt(sdf.format(cal.getTime()));
    }

    /**
     * Turns a yyyy-MM-dd string into the integer yyyyMMdd by removing the dashes. The default "0"
     * becomes 0, and any other non-digit character throws NumberFormatException.
     */
    private int parseDate(String date) {
        return Integer.parseInt(date.replace("-", ""));
    }

    /**
     * Returns the index of the first event whose range covers today, or 0 when no event is live or
     * the list is empty. A result of 0 therefore does not tell a live first event from no live
     * event.
     */
    public int findLiveEventPosition() {
        if(events.size() == 0) return 0;

        int liveEventPosition = -1;

        for(int i = 0; i < events.size(); i++){
            ConfigRecord event = events.get(i);

            //determine whether this event is live
            int dateFrom = parseDate(event.getTextOrDefault("datefrom", "0"));
            // A missing datefrom parses to 0, which never blocks the match. A missing dateto also
            // gives 0, so 0 >= today fails and the event is never live.
            int dateTo = parseDate(event.getTextOrDefault("dateto", "0"));

            if(dateFrom <= today && dateTo >= today){
                liveEventPosition = i;
                break;
            }
        }

        // Falls back to the first position when no live event was found.
        return (liveEventPosition == -1) ? 0 : liveEventPosition;
    }

    /**
     * The full rebind shows the delete button on every visible card.
     */
    public void enableDeleteMode() {
        deleteMode = true;
        notifyDataSetChanged();
    }

    public void disableDeleteMode() {
        deleteMode = false;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list only; no notify call is made here.
     */
    public void setEvents(List<ConfigRecord> events) {
        this.events = events;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public void onBindViewHolder(EventCardViewHolder eventCardViewHolder, int i) {

        //get event
        ConfigRecord event = events.get(i);

        //set eventid for onClick
        eventCardViewHolder.eventId = event.getText("id");
        // A fresh listener is created on each bind and given the recycled holder, which carries
        // the current eventId.
        eventCardViewHolder.cardView.setOnClickListener(new EventCardActionClickListener(this, eventCardViewHolder));

        //set event name
        eventCardViewHolder.nameView.setText(event.getText("name"));
        //set event date
        eventCardViewHolder.dateView.setText(StringUtils.formatDateRange(context, event.getText("datefrom"), event.getText("dateto")));

        // Uses the same inclusive live test as findLiveEventPosition, with the same "0" defaults.
        int dateFrom = parseDate(event.getTextOrDefault("datefrom", "0"));
        int dateTo = parseDate(event.getTextOrDefault("dateto", "0"));

        //show live indicator if this event is today
        if(dateFrom <= today && today <= dateTo){
            // The live label is translated on every bind while this row is visible; otherwise the
            // whole live row is hidden.
            eventCardViewHolder.liveLabel.setText(Localization.translateDeprecated(context, "homescreen_label_live"));
            eventCardViewHolder.liveLayout.setVisibility(View.VISIBLE);
        } else {
            eventCardViewHolder.liveLayout.setVisibility(View.GONE);
        }

        if (event.hasValue("eventcoverphoto")) {
            ImageUtil.loadImageSimple(context, eventCardViewHolder.iconBackground, event.getText("eventcoverphoto"));
        } else {
            //no coverphoto: draw colored background from theme
            eventCardViewHolder.iconBackground.setImageResource(0);
            // setImageResource(0) above clears a cover photo left by an earlier bind, so this
            // background color shows.
            int bgColor = ThemeColors.getEventColor("buttonBackgroundColor", event.getText("appid"), event.getText("id"));
            eventCardViewHolder.iconBackground.setBackgroundColor(bgColor);
        }

        // load logo or initial letter
        if (event.hasValue("imageurl")) {
            // load the logo
            eventCardViewHolder.initialView.setVisibility(View.GONE);
            eventCardViewHolder.iconView.setVisibility(View.VISIBLE);
            ImageUtil.loadImageSimple(context, eventCardViewHolder.iconView, event.getText("imageurl"));
        } else {
            // show initial letter
            eventCardViewHolder.iconView.setVisibility(View.GONE);
            eventCardViewHolder.initialView.setVisibility(View.VISIBLE);
            // When the initials are blank, this bind sets neither the text nor the background of
            // initialView.
            String initials = TextFormatter.getInitials(event.getText("name")).toUpperCase();
            if (!StringUtils.isBlank(initials)) {
                eventCardViewHolder.initialView.setText(initials);
                eventCardViewHolder.initialView.setBackgroundResource(R.drawable.initial_bg_rounded_rectangle);
            }
        }

        //setup live animation
        eventCardViewHolder.liveIndicator.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha));

        // The delete button is visible only in delete mode; its listener is re-attached on each
        // bind, together with the holder.
        if(deleteMode) {
            eventCardViewHolder.deleteButton.setVisibility(View.VISIBLE);
            eventCardViewHolder.deleteButton.setContentDescription(Localization.translate("general_action_delete"));
            eventCardViewHolder.deleteButton.setOnClickListener(new EventRemoveClickListener(this, eventCardViewHolder));
        } else {
            eventCardViewHolder.deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public EventCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cell_loopd_event_card, viewGroup, false);
        return new EventCardViewHolder(v);
    }

    /**
     * Caches each card's child views once, at creation; eventId is set during binding.
     */
    public static class EventCardViewHolder extends RecyclerView.ViewHolder {

        //eventid
        String eventId;
        //cardview
        CardView cardView;
        //event date
        TextView dateView;
        //event name
        TextView nameView;

        TextView liveLabel;

        LinearLayout liveLayout;

        TextView initialView;


        ImageView iconView;

        ImageView liveIndicator;

        ImageView iconBackground;

        ImageView deleteButton;

        public EventCardViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.card_view);
            dateView = (TextView)itemView.findViewById(R.id.event_date);
            nameView = (TextView)itemView.findViewById(R.id.event_name);
            liveLabel = (TextView)itemView.findViewById(R.id.event_live_label);
            iconView = (ImageView)itemView.findViewById(R.id.event_icon);
            initialView = (TextView)itemView.findViewById(R.id.tv_initial);
            liveIndicator = (ImageView) itemView.findViewById(R.id.event_live_indicator);
            iconBackground = (ImageView) itemView.findViewById(R.id.event_icon_background);
            liveLayout = (LinearLayout)itemView.findViewById(R.id.event_live);
            deleteButton = (ImageView)itemView.findViewById(R.id.event_delete);
        }
    }
}
