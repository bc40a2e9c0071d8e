/*
 * RecyclerView adapter that draws event records as timeline cards. The adapter keeps the list it
 * is given rather than a copy, so changes to that list show only after the caller notifies the
 * adapter. Each bind looks up the event's venue row in the venues table, then fills in the name,
 * the formatted date range and the venue if there is one. It shows either the cover photo or the
 * event's theme button color. Clicks go to EventCardOpenClickListener together with the holder,
 * which carries the event id set during binding.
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
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EventCardTimelineAdapter extends RecyclerView.Adapter<EventCardTimelineAdapter.EventCardViewHolder>{

    List<ConfigRecord> events;
    Context context;
    /**
     * Today's date as a yyyyMMdd integer, so that dates can be compared as numbers. It is computed
     * once in the constructor, so the value does not change while the adapter lives.
     */
    int today;

    public EventCardTimelineAdapter(Context context, List<ConfigRecord> events){

        this.events = events;
        this.context = context;

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);

        // Locale.ENGLISH makes the formatter emit ASCII digits, which Integer.parseInt needs on
        // every device locale.
        today = Integer.parseInt(sdf.format(cal.getTime()));
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public void onBindViewHolder(EventCardViewHolder eventCardViewHolder, int i) {

        //get event
        ConfigRecord event = events.get(i);

        //get venue
        ConfigRecord venue = DatabaseHelper.findRecord("venues", "eventid", event.getText("id"));
        //set eventid for onClick
        eventCardViewHolder.eventId = event.getText("id");
        // A new listener is created on each bind and given the holder, so the click uses whatever
        // eventId the recycled holder has at that moment.
        eventCardViewHolder.cardView.setOnClickListener(new EventCardOpenClickListener(this, eventCardViewHolder));

        //set event name
        eventCardViewHolder.nameView.setText(event.getText("name"));
        //set event date
        eventCardViewHolder.dateView.setText(StringUtils.formatDateRange(context, event.getText("datefrom"), event.getText("dateto")));

        //set event venue
        if(venue != null && venue.hasValue("name")){
            // The location row is shown only when a venue row exists and has a name. Otherwise it
            // is hidden, so a recycled card does not keep the previous event's venue.
            eventCardViewHolder.locationWrapper.setVisibility(View.VISIBLE);
            eventCardViewHolder.locationView.setText(venue.getText("name"));
        } else {
            eventCardViewHolder.locationWrapper.setVisibility(View.GONE);
        }

        if (event.hasValue("eventcoverphoto")) {
            ImageUtil.loadImageSimple(context, eventCardViewHolder.iconBackground, event.getText("eventcoverphoto"));
        } else {
            int bgColor = ThemeColors.getEventColor("buttonBackgroundColor", event.getText("appid"), event.getText("id"));
            // Clears any cover photo left by an earlier bind of this recycled view, so the
            // background color is visible.
            eventCardViewHolder.iconBackground.setImageDrawable(null);
            eventCardViewHolder.iconBackground.setBackgroundColor(bgColor);
        }

        //setup live animation
        eventCardViewHolder.liveIndicator.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha));
        // The live label text is set on every card; this method never changes its visibility.
        eventCardViewHolder.liveLabel.setText(Localization.translateDeprecated(context, "homescreen_label_live"));
    }

    @Override
    public EventCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cell_loopd_event_card_timeline, viewGroup, false);
        return new EventCardViewHolder(v);
    }

    /**
     * Caches each card's child views once, at creation. eventId is filled in by onBindViewHolder.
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
        //event location part
        LinearLayout locationWrapper;
        //event location
        TextView locationView;

        ImageView liveIndicator;

        ImageView iconBackground;

        TextView liveLabel;

        public EventCardViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.card_view);
            dateView = (TextView)itemView.findViewById(R.id.event_date);
            nameView = (TextView)itemView.findViewById(R.id.event_name);
            locationView = (TextView)itemView.findViewById(R.id.event_location);
            iconBackground = (ImageView) itemView.findViewById(R.id.event_icon_background);
            liveIndicator = (ImageView) itemView.findViewById(R.id.event_live_indicator);
            locationWrapper = (LinearLayout)itemView.findViewById(R.id.event_location_wrapper);
            liveLabel = (TextView)itemView.findViewById(R.id.event_live_label);
        }
    }
}
