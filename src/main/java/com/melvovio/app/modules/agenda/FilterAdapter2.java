/*
 * Shows filter entries, which are DataRecords read by "id" and "name", in a RecyclerView, either
 * as topic rows with a switch or as timeline rows with a checkbox, depending on the filter view
 * type given at construction. The selection is kept in an insertion-ordered map from id to name
 * that starts with every item selected. A switch or checkbox click changes that map, passes it to
 * the FilterNamesInf listener, and rebinds all rows so their checked state and alpha follow it. A
 * click that would deselect the last remaining entry is refused with a toast, so clicks never take
 * the selection from one entry to none.
 */
package com.melvovio.app.modules.agenda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FilterAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    /**
     * Package-private list; the empty default is replaced by the constructor's list.
     */
    ArrayList<DataRecord> items = new ArrayList<>();
    private FilterNamesInf listener;
    /**
     * A key is treated as selected when get(id) returns non-null, so an item whose name is null
     * would read as unselected even though its key is present.
     */
    private LinkedHashMap<String,String> selectedIds = new LinkedHashMap<>();
    private View inflatedView;
    /**
     * A single type for the whole adapter, so every row uses the same layout.
     */
    private AgendaFragment.FILTER_VIEW_TYPE viewType;
    private RecyclerView recyclerView;
    /**
     * Final ints with constant initializers are compile-time constants, which lets them serve as
     * case labels in onCreateViewHolder and onBindViewHolder.
     */
    private final int topicViewType = 0, timelineViewType = 1;


    /**
     * Preselects every item; duplicate ids collapse into one entry that keeps the last name seen.
     */
    public FilterAdapter2(ArrayList<DataRecord> items, FilterNamesInf listener,AgendaFragment.FILTER_VIEW_TYPE viewType) {
        this.items = items;
        this.listener = listener;
        this.viewType = viewType;
        for(DataRecord item:this.items){
            selectedIds.put(item.getText("id"), item.getText("name"));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type: Topic maps to the switch layout, and any other value,
        // including null, maps to the timeline layout.
        if(viewType==AgendaFragment.FILTER_VIEW_TYPE.Topic){
            return topicViewType;
        }else{
            return timelineViewType;
        }
    }


    @Override
    public void onClick(View v) {
        // Checkbox clicks go through toggleSelection; switch clicks are handled inline with the
        // same add or remove rules.
        switch (v.getId()){
            case R.id.check_box_session_group:
                toggleSelection(v);
                break;
            case R.id.switch_topic:
                boolean isSwitchOn = false;
                final Switch aSwitch;

                // A Switch has already flipped its own state before onClick runs, so isChecked is
                // the new state; a view that is not a Switch counts as off.
                if(v instanceof Switch){
                    aSwitch = (Switch) v;
                    isSwitchOn = aSwitch.isChecked();
                }else{
                    aSwitch = null;
                }

                final DataRecord item = (DataRecord) v.getTag();
                final String filterId = item.getText("id");

                if(isSwitchOn){
                    if(selectedIds.get(filterId)==null){
                        selectedIds.put(filterId,item.getText("name"));
                    }
                }else{
                    if(selectedIds.get(filterId)!=null){
                        // Example: with {a, b} selected, turning a off leaves {b}; with only {b},
                        // turning b off sets the switch back on and shows the toast.
                        if(selectedIds.size()>1){
                            selectedIds.remove(filterId);
                        }else{
                            aSwitch.setChecked(true);
                            Toast.makeText(context, Localization.translateDeprecated(context,"agenda_label_one_should_be_selected"), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // The listener is called even when nothing changed, for example on a refused
                // removal, and always with isToUpdateUI true.
                listener.onSelectionChanged(selectedIds,true);
                notifyDataSetChanged();

                break;

        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context is captured here for the toasts, so it is set only once a holder has been
        // created.
        context = parent.getContext();
        RecyclerView.ViewHolder vh = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType){
            // Any view type other than the two constants leaves vh null.
            case topicViewType:
                inflatedView = inflater.inflate(R.layout.agenda_topic_item, parent, false);
                vh = new FilterViewHolder(inflatedView);
                break;
            case timelineViewType:
                inflatedView = inflater.inflate(R.layout.agenda_timeline_topic_item, parent, false);
                vh = new FilterViewHolderTimeLine(inflatedView);
                break;
        }

        return vh;
    }

    /**
     * Uses the same rules as the switch branch, but does not re-check the box on a refused
     * removal; the rebind below restores the checkmark because the id stays in the map.
     */
    void toggleSelection(View view) {
        boolean isChecked = false;
        if(view instanceof CheckBox){
            isChecked = ((CheckBox)view).isChecked();
        }
        DataRecord item  = (DataRecord) view.getTag();
        String filterId = item.getText("id");

        if(isChecked){
            if(selectedIds.get(filterId)== null){
                selectedIds.put(filterId,item.getText("name"));
            }
        }
        else{
            if(selectedIds.get(filterId)!=null){
                if(selectedIds.size()>1){
                    selectedIds.remove(filterId);
                }
                else{
                    Toast.makeText(context, Localization.translateDeprecated(context,"agenda_label_one_should_be_selected"), Toast.LENGTH_LONG).show();
                }
            }

        }
        listener.onSelectionChanged(selectedIds,true);
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Each row's tag holds its DataRecord so the click handlers can read its id and name; this
        // adapter is the click listener for every row. Selected rows are drawn at alpha 1.0 and
        // unselected rows at 0.5.
        switch (holder.getItemViewType()){
            case timelineViewType:
                FilterViewHolderTimeLine filterTimeLineViewHolder = (FilterViewHolderTimeLine) holder;
                filterTimeLineViewHolder.checkBox.setText(items.get(position).getText("name"));
                filterTimeLineViewHolder.checkBox.setTag(items.get(position));
                filterTimeLineViewHolder.checkBox.setOnClickListener(this);
                if(selectedIds.get(items.get(position).getText("id")) != null) {
                    filterTimeLineViewHolder.checkBox.setChecked(true);
                    filterTimeLineViewHolder.checkBox.setAlpha(1.0F);
                } else {
                    filterTimeLineViewHolder.checkBox.setChecked(false);
                    filterTimeLineViewHolder.checkBox.setAlpha(0.5F);
                }
                break;
            case topicViewType:
                FilterViewHolder filterViewHolder = (FilterViewHolder)holder;
                // For topic rows the alpha is applied to the name text, not to the switch.
                filterViewHolder.switchView.setTag(items.get(position));
                filterViewHolder.switchView.setOnClickListener(this);
                filterViewHolder.nameView.setText(items.get(position).getText("name"));

                if(selectedIds.get(items.get(position).getText("id")) != null) {
                    filterViewHolder.switchView.setChecked(true);
                    filterViewHolder.nameView.setAlpha(1.0F);
                } else {
                    filterViewHolder.switchView.setChecked(false);
                    filterViewHolder.nameView.setAlpha(0.5F);
                }
                break;
        }

    }


    /**
     * Holds the name text and switch of a topic row and applies the separator text color to the
     * header_text view.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder{

        private TextView nameView;
        private Switch switchView;
        public FilterViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.text_view_topic_name);
            switchView = (Switch) itemView.findViewById(R.id.switch_topic);

            ViewStyler.applyColorToView(R.id.header_text, ThemeColors.get("separatorTextColor"), itemView);
        }
    }



    /**
     * Colors the checkbox text with the theme text color; a tap on the whole row goes to a
     * FilterTimeLineClickListener given this holder and the adapter.
     */
    class FilterViewHolderTimeLine extends RecyclerView.ViewHolder{

        private CheckBox checkBox;
        public FilterViewHolderTimeLine(View itemView) {
            super(itemView);

            checkBox = (CheckBox)itemView.findViewById(R.id.check_box_session_group);

            checkBox.setTextColor(ThemeColors.get("textcolor"));

            itemView.setOnClickListener(new FilterTimeLineClickListener(this,FilterAdapter2.this));
        }
    }




    /**
     * Receives the same map instance that the adapter keeps changing, not a snapshot.
     */
    interface FilterNamesInf {
        void onSelectionChanged(LinkedHashMap<String,String> selectedIds, boolean isToUpdateUI);
    }
}
