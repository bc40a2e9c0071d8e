/*
 * Lists filter choices held in DataRecords for either the Location or the Track filter type. Each
 * type compares rows by its own key, locationid for locations and name for tracks. The row whose
 * key matches selectedValue, ignoring case, is drawn in the navbar colour, and the others in the
 * text colour. Track rows also show a circle filled with the record's colour. Each row carries its
 * record as its view tag and gets a FilterTagClickListener built from this adapter. updateItems
 * swaps both the list and the type, then rebinds.
 */
package com.melvovio.app.modules.agenda;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    FilterObjectInf listener;
    RecyclerView recyclerView;
    String filterKey;
    String selectedValue;
    private Context context;
    private ArrayList<DataRecord> items;
    private AgendaFragment.FILTER_VIEW_TYPE viewType;

    public FilterAdapter(FilterObjectInf listener, ArrayList<DataRecord> items, AgendaFragment.FILTER_VIEW_TYPE viewType, String selectedValue) {
        this.items = items;
        this.listener = listener;
        this.viewType = viewType;

        // A view type other than Location or Track leaves filterKey null.
        if (viewType == AgendaFragment.FILTER_VIEW_TYPE.Location) {
            filterKey = "locationid";
        } else if (viewType == AgendaFragment.FILTER_VIEW_TYPE.Track) {
            filterKey = "name";
        }

        // With no selection given, the first item's key becomes the selection. The list must
        // therefore be non-empty here, or get(0) throws IndexOutOfBoundsException.
        if (StringUtils.isBlank(selectedValue))
            this.selectedValue = items.get(0).getText(filterKey);
        else
            this.selectedValue = selectedValue;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public AgendaFragment.FILTER_VIEW_TYPE getViewType() {
        return viewType;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * selectedValue is kept across updates, so a new item with the same key as the old selection
     * is highlighted. filterKey keeps its previous value when the new type is neither Location nor
     * Track.
     */
    public void updateItems(ArrayList<DataRecord> items, AgendaFragment.FILTER_VIEW_TYPE viewType) {
        this.items = items;
        this.viewType = viewType;

        if (viewType == AgendaFragment.FILTER_VIEW_TYPE.Location) {
            filterKey = "locationid";
        } else if (viewType == AgendaFragment.FILTER_VIEW_TYPE.Track) {
            filterKey = "name";
        }

        notifyDataSetChanged();
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This context is captured for onBindViewHolder's default black track colour. RecyclerView
        // creates a holder before binding it, so it is set by the time it is read.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_name_item, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        // Locations display locationname but are matched by locationid. For that type, the visible
        // label and the selection key are different columns.
        if (this.viewType == AgendaFragment.FILTER_VIEW_TYPE.Location) {
            holder.nameText.setText(items.get(position).getText("locationname"));
        } else {
            holder.nameText.setText(items.get(position).getText(filterKey));
        }

        // Each bind overwrites the tag, so a recycled row's tag always matches the record it now
        // shows.
        holder.itemView.setTag(items.get(position));
        holder.itemView.setOnClickListener(new FilterTagClickListener(this));

        if (this.viewType == AgendaFragment.FILTER_VIEW_TYPE.Track) {
            holder.trackCircle.setVisibility(View.VISIBLE);
            // The circle's drawable must be a LayerDrawable holding a GradientDrawable with id
            // track_circle. A colour string that Color.parseColor cannot read, such as a bare name
            // it does not know, throws IllegalArgumentException.
            LayerDrawable ring = (LayerDrawable) holder.trackCircle.getDrawable();
            GradientDrawable gradDrawable = (GradientDrawable) ring.findDrawableByLayerId(R.id.track_circle);
            if (!StringUtils.isBlank(items.get(position).getText("color"))) {
                gradDrawable.setColor(Color.parseColor(items.get(position).getText("color")));
            } else {
                gradDrawable.setColor(ContextCompat.getColor(context, R.color.black));
            }
        } else {
            holder.trackCircle.setVisibility(View.GONE);
        }

        // For example, with filterKey name and selectedValue "Keynote", a row whose name is
        // "KEYNOTE" is highlighted.
        if (!StringUtils.isBlank(selectedValue) && selectedValue.equalsIgnoreCase(items.get(position).getText(filterKey))) {
            ViewStyler.setTextColor(R.id.tv_filter_item_name, ThemeColors.getColor("navbarColor"), holder.itemView);
        } else {
            ViewStyler.setTextColor(R.id.tv_filter_item_name, ThemeColors.getColor("textcolor"), holder.itemView);
        }
    }

    interface FilterObjectInf {
        void onFilterSelected(DataRecord object);
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView trackCircle;

        public FilterViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_filter_item_name);
            trackCircle = itemView.findViewById(R.id.iv_track_circle);
            // Rows start in the plain text colour; onBindViewHolder then picks the highlight or
            // plain colour for each item.
            ViewStyler.setTextColor(R.id.tv_filter_item_name, ThemeColors.getColor("textcolor"), itemView);
        }
    }

}
