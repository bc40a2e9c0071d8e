/*
 * Renders a list mixing Attendee rows and String separator headers and lets the user pick
 * attendees with checkboxes. Selection is held as attendee ids in selectedIds: getView checks
 * boxes and highlights rows from it, and the CheckChangedListener attached to each checkbox adds
 * or removes its id and then hands the whole list to the onCheckboxClickListener. setSelected
 * replaces the list and redraws every row. compactMode hides the initials, icon and subtitles, and
 * initialsMode decides whether attendees with an image URL show name initials.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

public class SelectableListAdapter extends ArrayAdapter<Object> {

    /**
     * Read from the theme once, when the adapter is created.
     */
    protected int textColor = ThemeColors.getColor("textcolor");
    protected boolean compactMode;
    protected int initialsMode = 0;
    /**
     * setSelected stores the caller's list itself, so checkbox changes add to and remove from that
     * same list object.
     */
    protected List<String> selectedIds = new ArrayList<>();
    protected int layoutResId;
    protected onCheckboxClickListener checkboxListener;
    protected ImageLoader imageLoader;
    /**
     * A separate copy of the constructor's objects, filled by addAll; the ArrayAdapter keeps the
     * list passed to super.
     */
    List<Object> items = new ArrayList<>();

    public SelectableListAdapter(Context context, List<Object> objects, SelectableListAdapter.onCheckboxClickListener clickListener, boolean compactMode) {
        this(context, objects, 0, clickListener, compactMode);
    }

    public SelectableListAdapter(Context context, List<Object> objects, int initialsMode, SelectableListAdapter.onCheckboxClickListener clickListener, boolean compctMode) {
        // Resource id 0 is passed because getView inflates its own layouts and never uses the
        // adapter's default resource.
        super(context, 0, objects);
        this.initialsMode = initialsMode;
        this.checkboxListener = clickListener;
        this.compactMode = compctMode;
        this.items.addAll(objects);
        imageLoader = new ImageLoader(context);
    }

    protected void bindText(TextView textView, String str) {
        // A null string hides the view; a non-null one only sets the text and leaves visibility as
        // it is.
        if (str == null)
            textView.setVisibility(View.GONE);
        else
            textView.setText(str);
    }

    public void setSelected(List<String> selectedIds) {
        this.selectedIds = selectedIds;
        // Redraws the rows so checkboxes and highlights follow the new ids.
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // A new filter bound to this adapter is made on every call.
        return new SelectableListFilter(this);
    }

    @Override
    public View getView(int position, View v, ViewGroup viewGroup) {
        Holder holder;
        View row = null;
        Object item = getItem(position);
        //Attendee object
        if (item instanceof Attendee) {
            final Attendee attendee = (Attendee) item;

            row = v;

            // Only views whose tag matches the needed layout ("tlo" without, "tlocb" with a
            // checkbox) are reused. Separator rows ("sep") and fresh rows are inflated again.
            String rowTag = attendee.extra.contains("childcount:0") ? "tlocb" : "tlo";
            if (row == null || row.getTag() == null
                    || !row.getTag().equals(rowTag)) {
                // Rows whose extra contains childcount:0 get the checkbox layout; others use the
                // plain cell, where the checkbox lookup may give null, which the checkbox block
                // handles.
                if (attendee.extra.contains("childcount:0")) {
                    layoutResId = R.layout.cell_tcobject_checkbox;
                } else {
                    layoutResId = R.layout.cell_tcobject;
                }

                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Inflated with no parent. The styling below runs only here, so recycled rows keep
                // the style they got when first made.
                row = inflater.inflate(layoutResId, null);

                ViewStyler.applyStyle(((TextView) row.findViewById(R.id.text)));
                ViewStyler.applyStyle(((TextView) row.findViewById(R.id.initial)));
                ViewStyler.applyStyle(((TextView) row.findViewById(R.id.sub1)));
                ViewStyler.applyStyle(((TextView) row.findViewById(R.id.sub2)));

                row.setTag(rowTag);
            }

            // The holder is rebuilt on every call rather than cached in the tag, because the tag
            // holds the layout marker.
            holder = new Holder();
            holder.title = ((TextView) row.findViewById(R.id.text));
            holder.initial = ((TextView) row.findViewById(R.id.initial));
            holder.subtitle1 = ((TextView) row.findViewById(R.id.sub1));
            holder.subtitle2 = ((TextView) row.findViewById(R.id.sub2));
            holder.icon = (ImageView) row.findViewById(R.id.icon);
            holder.checkBox = ((CheckBox) row.findViewById(R.id.checkbox));

            if (compactMode) {
                holder.initial.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.subtitle1.setVisibility(View.GONE);
                holder.subtitle2.setVisibility(View.GONE);
            }


            holder.title.setTextColor(textColor);
            holder.subtitle1.setTextColor(textColor);
            holder.subtitle2.setTextColor(textColor);
            // Reset first because a recycled row may still carry the selected highlight; the
            // checkbox block sets it again when needed.
            row.setBackgroundColor(Color.TRANSPARENT);

            bindText(holder.title, attendee.getName());
            bindText(holder.subtitle1, attendee.getSubtitle1());
            bindText(holder.subtitle2, attendee.getSubtitle2());
            // The icon starts hidden; only an attendee with a non-null image URL enters the branch
            // below.
            holder.icon.setVisibility(View.GONE);

            if (attendee.getImageUrl() != null) {
                holder.icon.setVisibility(View.VISIBLE);
                if (holder.initial != null)
                    holder.initial.setVisibility(View.GONE);

                // initialsMode 0 leaves the initials hidden; any other value shows the initials
                // text.
                if (this.initialsMode == 0) {
                    holder.icon.setVisibility(View.GONE);
                } else {
                    holder.icon.setVisibility(View.GONE);
                    holder.initial.setVisibility(View.VISIBLE);

                    // Initials come from the first letter of the first two space-separated words.
                    // An empty name gives empty initials.
                    String set[] = attendee.getName().trim().split("\\s+");
                    // Example: "ada  de lovelace" splits into ada, de, lovelace and gives "AD"; "
                    // cher " trims to one word and gives "C".
                    String insitals = (set[0].length() > 0 ? set[0].substring(0, 1) : "")
                            + (set.length > 1 ? set[1].substring(0, 1) : "");
                    insitals = insitals.toUpperCase();
                    holder.initial.setText(insitals);
                }

                // An empty URL skips loading; otherwise the icon's layout height and width are
                // passed to the loader in that order.
                if (!attendee.getImageUrl().equals("")) {
                    int height = holder.icon.getLayoutParams().height;
                    int width = holder.icon.getLayoutParams().width;
                    imageLoader.loadImage(attendee.getImageUrl(), holder.icon, height,
                            width);
                }
            }

            if (holder.checkBox != null) {

                // The listener for this attendee is attached before setChecked, so when a recycled
                // checkbox changes state the listener sees this attendee's id, not the previous
                // one's. Because setChecked here matches selectedIds, the contains checks leave
                // the list unchanged.
                holder.checkBox.setOnCheckedChangeListener(new SelectableListAdapter.CheckChangedListener(attendee.getId(), row));
                if (selectedIds.contains(attendee.getId())) {
                    row.setBackgroundColor(Color.parseColor("#ff00ddff"));
                    holder.checkBox.setChecked(true);
                } else {
                    row.setBackgroundColor(Color.TRANSPARENT);
                    holder.checkBox.setChecked(false);
                }
            }

            return row;
        }

        //Seperator Object
        if (item.getClass() == String.class) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.separator, viewGroup, false);
            TextView text = (TextView) row.findViewById(R.id.text);
            row.setTag("sep");

            ViewStyler.applyStyle(text);

            text.setBackgroundColor(ThemeColors.getColor("seperatorBackgroundColor"));
            text.setTextColor(ThemeColors.getColor("separatorTextColor"));
            text.setText((String)item);
            return row;
        }

        // Any other item type gets an empty placeholder view.
        return new View(getContext());
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * A listener for when the selection of the checklist changes.
     */
    public interface onCheckboxClickListener {
        /**
         * Receives the adapter's live selectedIds list, not a copy, after every checkbox change.
         */
        void onSelectionChanged(List<String> selectedIds);
    }

    /**
     * Listener for when any item in the listview is selected using the checkbox.
     */
    protected class CheckChangedListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Captured when the row is bound, so each listener updates the id and row view it was
         * created for.
         */
        String itemId;
        View itemView;

        public CheckChangedListener(String id, View sv) {
            itemId = id;
            itemView = sv;
        }
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The contains checks keep ids unique and turn repeated events into no-ops on the
            // list, though the outer listener below is still called every time.
            if (b && !selectedIds.contains(itemId)) {
                selectedIds.add(itemId);
                itemView.setBackgroundColor(Color.parseColor("#ff00ddff"));
            }
            else if (!b && selectedIds.contains(itemId)) {
                selectedIds.remove(itemId);
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            if(checkboxListener != null){
                checkboxListener.onSelectionChanged(selectedIds);
            }
        }
    }

    /**
     * Looked-up views of one attendee row, filled afresh in each getView call.
     */
    private static class Holder {
        TextView title;
        TextView initial;
        TextView subtitle1;
        TextView subtitle2;
        ImageView icon;
        CheckBox checkBox;
    }
}
