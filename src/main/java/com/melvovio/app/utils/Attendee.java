package com.melvovio.app.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the people, exhibitor, session, lead and place lists: a key ("module:id" in mixed
 * lists; a scan code, lead guid or id elsewhere), a title, up to three subtitles and an image url,
 * with tags shown beside it. In the attendee list the title is the first name, the subtitles the
 * last name, company and description.
 */
public class Attendee extends ListAdapters {

    protected String sub1;
    protected String sub2;
    protected String sub3;
    protected String imageUrl;
    /** Premium rows show in the premium colours. */
    public boolean premium;
    /** The colour of the row's bar ("#RRGGBB"), or null for none. */
    public String color;
    /** The section the row falls under in a list with section headers. */
    protected String header;
    /** Whether the row heads a group of rows rather than standing for an item. */
    protected boolean isHeaderRow;
    protected String searchText;
    /** Extra values about the row, e.g. "childcount:0". */
    public String extra = "";
    protected final List<View> tags = new ArrayList<>();

    public Attendee(String id, String title, String sub1, String sub2, String imageUrl) {
        this(id, title, sub1, sub2, null, imageUrl);
    }

    public Attendee(String id, String title, String sub1, String sub2, String imageUrl, boolean premium) {
        this(id, title, sub1, sub2, null, imageUrl, premium);
    }

    public Attendee(String id, String title, String sub1, String sub2, String sub3, String imageUrl) {
        this(id, title, sub1, sub2, sub3, imageUrl, false);
    }

    public Attendee(String id, String title, String sub1, String sub2, String sub3, String imageUrl, boolean premium) {
        super(id, title, null);
        this.sub1 = sub1;
        this.sub2 = sub2;
        this.sub3 = sub3;
        this.imageUrl = imageUrl;
        this.premium = premium;
    }

    public String getKey() {
        return id;
    }

    public String getCode() {
        return id;
    }

    public String getGuid() {
        return id;
    }

    public String getName() {
        return title;
    }

    public String getFirstName() {
        return title;
    }

    public String getSubtitle() {
        return sub1;
    }

    public String getSubtitle1() {
        return sub1;
    }

    public String getLastName() {
        return sub1;
    }

    public String getValue() {
        return sub1;
    }

    public String getSubtitle2() {
        return sub2;
    }

    public String getSub2() {
        return sub2;
    }

    public String getCompany() {
        return sub2;
    }

    public String getSubtitle3() {
        return sub3;
    }

    public String getDescription() {
        return sub3;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getColor() {
        return color;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void markAsHeader() {
        isHeaderRow = true;
    }

    public boolean isHeader() {
        return isHeaderRow;
    }

    /**
     * The distance shown beside a place, e.g. "1.2 km"; its number in ListAdapters terms.
     */
    public String getDistance() {
        return number;
    }

    public void setDistance(String distance) {
        this.number = distance;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void addTag(View tag) {
        tags.add(tag);
    }

    /** What a list's search filter (ArrayAdapter's) matches: the search text, else the title. */
    @Override
    public String toString() {
        return searchText != null ? searchText : String.valueOf(title);
    }

    /**
     * Shows list rows (Attendee rows with their subtitles, image or initials and tags; other
     * ListAdapters rows with their title and number) and String items as section headers.
     */
    public static class TCListObjectAdapter extends ArrayAdapter<Object> {

        protected final LayoutInflater inflater;
        protected final ImageLoader imageLoader;
        protected int rowLayout = R.layout.cell_tcobject;
        /** Shown when a row has no image; 0 for none. */
        protected final int defaultImage;
        /** Rows without an image show their initials instead of the default image. */
        protected final boolean useInitials;
        /** Images fill their frame (cropped) rather than fit inside it. */
        protected final boolean cropImages;

        public TCListObjectAdapter(Context context, List objects) {
            this(context, objects, 0);
        }

        public TCListObjectAdapter(Context context, List objects, int defaultImage) {
            this(context, objects, defaultImage, true);
        }

        public TCListObjectAdapter(Context context, List objects, int defaultImage, boolean useInitials) {
            this(context, objects, defaultImage, useInitials, true);
        }

        @SuppressWarnings("unchecked")
        public TCListObjectAdapter(Context context, List objects, int defaultImage, boolean useInitials, boolean cropImages) {
            super(context, 0, objects);
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = new ImageLoader(context);
            this.defaultImage = defaultImage;
            this.useInitials = useInitials;
            this.cropImages = cropImages;
        }

        public void setRowLayout(int layout) {
            rowLayout = layout;
        }

        public void setLayoutResource(int layout) {
            setRowLayout(layout);
        }

        public void setItemLayout(int layout) {
            setRowLayout(layout);
        }

        public void setCellLayout(int layout) {
            setRowLayout(layout);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) instanceof String ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return !(getItem(position) instanceof String);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);
            if (item instanceof String) {
                View view = convertView != null ? convertView : inflater.inflate(R.layout.separator, parent, false);
                TextView text = view.findViewById(R.id.text);
                text.setBackgroundColor(ThemeColors.getColor("seperatorBackgroundColor"));
                text.setTextColor(ThemeColors.getColor("separatorTextColor"));
                text.setText((String) item);
                return view;
            }
            View view = inflater.inflate(rowLayout, parent, false);
            ViewStyler.applyStyle(view);
            if (item instanceof Attendee) {
                bindAttendee(view, (Attendee) item);
            } else if (item instanceof ListAdapters) {
                ListAdapters row = (ListAdapters) item;
                bindText(view, R.id.text, row.getTitle());
                bindText(view, R.id.sub1, row.getNumber());
                bindText(view, R.id.sub2, null);
                bindText(view, R.id.sub3, null);
                bindImage(view, null, row.getTitle());
            }
            return view;
        }

        private void bindAttendee(View view, Attendee attendee) {
            if (attendee.isHeader()) {
                view.setBackgroundColor(ThemeColors.getColor("seperatorBackgroundColor"));
                ViewStyler.applyTextColor(R.id.text, ThemeColors.getColor("separatorTextColor"), view);
            } else if (attendee.premium) {
                view.setBackgroundColor(ThemeColors.getColor("premiumCellBgColor"));
                ViewStyler.applyTextColor(R.id.text, ThemeColors.getColor("premiumCellTextColor"), view);
            }
            bindText(view, R.id.text, attendee.getTitle());
            bindText(view, R.id.sub1, attendee.getSubtitle1());
            bindText(view, R.id.sub2, attendee.getSubtitle2());
            bindText(view, R.id.sub3, attendee.getSubtitle3());
            bindImage(view, attendee.getImageUrl(), attendee.getTitle());
            LinearLayout tags = view.findViewById(R.id.tag_container);
            if (tags != null) {
                tags.removeAllViews();
                for (View tag : attendee.tags) {
                    if (tag.getParent() != null) {
                        ((ViewGroup) tag.getParent()).removeView(tag);
                    }
                    tags.addView(tag);
                }
                tags.setVisibility(attendee.tags.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }

        private static void bindText(View view, int id, String text) {
            TextView textView = view.findViewById(id);
            if (textView == null) {
                return;
            }
            if (StringUtils.isBlank(text)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            }
        }

        /**
         * The row's image; without one the initials (when used) or the default image; with
         * neither the image space is hidden.
         */
        private void bindImage(View view, String imageUrl, String title) {
            ImageView icon = view.findViewById(R.id.icon);
            TextView initial = view.findViewById(R.id.initial);
            if (initial != null) {
                initial.setVisibility(View.GONE);
            }
            if (icon == null) {
                return;
            }
            icon.setScaleType(cropImages ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
            if (!StringUtils.isBlank(imageUrl)) {
                icon.setVisibility(View.VISIBLE);
                if (defaultImage != 0) {
                    icon.setImageResource(defaultImage);
                }
                imageLoader.displayImage(imageUrl, icon);
            } else if (useInitials && initial != null && !StringUtils.isBlank(title)) {
                icon.setVisibility(View.GONE);
                initial.setVisibility(View.VISIBLE);
                initial.setText(TextFormatter.getInitials(title));
            } else if (defaultImage != 0) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(defaultImage);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
    }
}
