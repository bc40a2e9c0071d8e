/*
 * Shows a list of mixed objects in a list view, filling a row only for Attendee entries. Each row
 * is inflated from the given layout or taken from a recycled view. Its title, three subtitles and
 * icon are then set from the attendee, and the icon image is loaded through ImageLoader. Any other
 * item type gets a blank View.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.List;

public class ListItemAdapter extends BaseAdapter {
    private Context context;
    private List<Object> items;
    private int layoutResId;
    private ImageLoader imageLoader;

    public ListItemAdapter(Context context, List<Object> items, int layoutResId) {
        this.context = context;
        // The list is kept by reference, so a caller's change shows once the adapter is told the
        // data changed.
        this.items = items;
        this.layoutResId = layoutResId;
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        // Counts non-Attendee items too, and those rows render as blank views.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers that need the item read the list they passed
        // in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // Inflate the layout if necessary
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(layoutResId, null);
        } else {
            // A recycled view still holds another row's content, so every field below is set or
            // hidden again.
            view = convertView;
        }

        // The layout must define the title, icon and subtitle ids; missing views are skipped.
        TextView txtTitle = (TextView) view.findViewById(R.id.text);
        TextView txtSub1 = (TextView) view.findViewById(R.id.sub1);
        TextView txtSub2 = (TextView) view.findViewById(R.id.sub2);
        TextView txtSub3 = (TextView) view.findViewById(R.id.sub3);
        ImageView imgIcon = (ImageView) view.findViewById((R.id.icon));

        Object o = items.get(position);

        if (o instanceof Attendee) {
            Attendee attendee = (Attendee) o;

            setTextOrHide(txtTitle, attendee.getTitle());
            setTextOrHide(txtSub1, attendee.getSubtitle1());
            setTextOrHide(txtSub2, attendee.getSubtitle2());
            setTextOrHide(txtSub3, attendee.getSubtitle3());
            if(imgIcon!=null){
                // Clears the previous drawable so a recycled row does not show the old image while
                // the new one loads or when it has none.
                imgIcon.setImageDrawable(null);
                if(attendee.getImageUrl()==null){
                    // The icon is hidden here and made visible again when a recycled row has an
                    // image. The same holds for text views hidden by setTextOrHide.
                    imgIcon.setVisibility(View.GONE);
                }else {
                    imgIcon.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(attendee.getImageUrl(), imgIcon);
                }
            }
            return view;
        }
        // Unsupported items get an empty placeholder view
        return new View(context);
    }

    /**
     * Hides the view only for null text, so an empty string still shows an empty, visible view. A
     * view missing from the layout is skipped.
     */
    private void setTextOrHide(TextView tv, String txt) {
        if (tv != null) {
            if (txt == null) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(txt);
            }
        }
    }
}
