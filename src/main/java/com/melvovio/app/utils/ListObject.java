package com.melvovio.app.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A row model for TCListObjectAdapter2. layoutId selects the row layout. Texts and images are
 * placed into child views by their view ids, and the icon is taken from imagePath first, then from
 * imageResId.
 */
public class ListObject {

    public int layoutId;
    public Date date;
    // texts and image paths keyed by the id of the child view that shows them
    public HashMap<Integer, String> textByViewId = new HashMap<Integer, String>();
    public HashMap<Integer, String> imageByViewId = new HashMap<Integer, String>();
    public String url;
    public String title;
    public String imagePath = null;
    public boolean highlighted = false;
    public int imageResId = 0;
    public Drawable drawable = null;

    public ListObject() {
    }

    /**
     * The list may contain String items, which are shown as separator rows, mixed with ListObject
     * items. Any other type is left unbound.
     */
    public static class TCListObjectAdapter2 extends ArrayAdapter<ListObject> {
        private LayoutInflater inflater;
        int selectedIndex = -1;
        private ImageLoader imageLoader;

        public TCListObjectAdapter2(Context context, List list) {

            super(context, 0, list);
            inflater = LayoutInflater.from(context);
            imageLoader = new ImageLoader(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // items may be String separators as well as ListObjects
                Object item = getItem(position);
                // An exact class match is used, so subclasses of ListObject are not bound.
                if (item.getClass() == String.class) {
                    TextView text;
                    //SEPERATOR
                    if (convertView == null || convertView.getTag() == null) {
                        convertView = inflater.inflate(R.layout.separator, null);
                        text = (TextView) convertView.findViewById(R.id.text);
                        convertView.setTag(text);
                    } else {
                        // The cast is done inside a try because a recycled row may come from a
                        // ListObject row whose tag is not a TextView; in that case the separator
                        // is inflated again.
                        try {
                            text = (TextView) convertView.getTag();
                        } catch (Exception e) {
                            convertView = inflater.inflate(R.layout.separator, null);
                            text = (TextView) convertView.findViewById(R.id.text);
                            convertView.setTag(text);
                        }
                    }
                    text.setBackgroundColor(ThemeColors.getColor("seperatorBackgroundColor"));
                    text.setTextColor(ThemeColors.getColor("separatorTextColor"));
                    text.setText((String) item);

                } else if (item.getClass() == ListObject.class) {
                    ListObject obj = getItem(position);
                    //Normal view.
                    convertView = inflater.inflate(obj.layoutId, null);

                    TextView tv;
                    for (int viewId : obj.textByViewId.keySet()) {
                        String text = obj.textByViewId.get(viewId);
                        tv = (TextView) convertView.findViewById(viewId);
                        // Ids that are missing from the chosen layout are skipped without an
                        // error.
                        if (tv == null)
                            continue;
                        ViewStyler.applyStyle(tv);
                        // A null text hides the view, and setText(null) then clears it as well.
                        if (text == null) {
                            tv.setVisibility(View.GONE);
                        }
                        tv.setText(text);
                    }

                    ImageView imgv;
                    for (int viewId : obj.imageByViewId.keySet()) {
                        String text = obj.imageByViewId.get(viewId);
                        imgv = (ImageView) convertView.findViewById(viewId);
                        if (imgv == null)
                            continue;
                        if (text == null) {
                            imgv.setVisibility(View.GONE);
                        } else {
                            imgv.setVisibility(View.VISIBLE);
                        }
                        // The load is still called for a null path, after the view has been
                        // hidden.
                        imageLoader.load(text, imgv);
                    }

                    if (obj.url != null) {
                        WebView wv = (WebView) convertView.findViewById(R.id.webview);
                        // JavaScript is enabled for each row URL. The WebView is made
                        // non-focusable so the list row keeps receiving clicks.
                        wv.getSettings().setJavaScriptEnabled(true);
                        wv.loadUrl(obj.url);
                        wv.setFocusable(false);
                        wv.setFocusableInTouchMode(false);
                    }

                    // The layout must contain the icon id; otherwise icon is null and the
                    // exception is caught below, leaving the row only partly bound.
                    ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
                    icon.setVisibility(View.VISIBLE);
                    if (obj.imagePath != null && !obj.imagePath.equals("")) {
                        int height = icon.getLayoutParams().height;
                        int width = icon.getLayoutParams().width;
                        // This ImageLoader overload takes height before width.
                        imageLoader.load(obj.imagePath, icon, height, width);
                    } else if (obj.imageResId != 0) {
                        icon.setImageResource(obj.imageResId);
                    } else {
                        icon.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // Any binding failure is swallowed, and the view is returned as far as it was
                // bound.
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
