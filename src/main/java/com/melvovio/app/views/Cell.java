/*
 * Builds a list row from the cell_info layout, with a title, an optional icon on the right or
 * left, and a separator, coloured from ThemeColors. The layout is inflated only when the title is
 * non-null and non-empty. Otherwise the Cell stays an empty LinearLayout with null titleView and
 * iconView, and the other methods need a cell built with a title. Spanned titles that contain
 * anchor tags get clickable links opened through the nested link span.
 */
package com.melvovio.app.views;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.PrefsHelper;

public class Cell extends LinearLayout {
    /**
     * Set by initViews, so it stays null when the title was null or empty.
     */
    public TextView titleView;
    public ImageView iconView;


    /**
     * Text-only cell, with the right-hand icon hidden.
     */
    public Cell(final Context context, String title) {
        super(context);

        if (title != null && !title.equals("")) {
            initViews();
            titleView.setText(title);
            findViewById(R.id.icon).setVisibility(View.GONE);
        }

    }

    /**
     * Inflates cell_info into this layout so that the ids below resolve to this cell's children.
     * Each constructor calls it before touching any child view.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_info, this);

        ViewStyler.applyStyle(this);

        titleView = findViewById(R.id.text);
        titleView.setTextColor(ThemeColors.getColor("textcolor"));
        // The cell background is set on the inner wrapper, not on the Cell itself.
        findViewById(R.id.innerwrapper).setBackgroundDrawable(ViewStyler.getCellBackground());
        iconView = (ImageView) findViewById(R.id.icon);
    }

    ;

    /**
     * Any exception is swallowed, including the one raised when an uninflated cell has no sep
     * view, so the call still returns this for chaining.
     */
    public Cell setSeparatorColor() {
        try {
            findViewById(R.id.sep).setBackgroundColor(Color.parseColor("#f4f6f8"));
        } catch (Exception e) {
        }
        return this;
    }

    ;

    /**
     * Same as the text-only constructor, except that the icon view keeps the visibility the layout
     * gives it.
     */
    public Cell(final Context context, String title, boolean clickable) {
        super(context);
        if (title != null && !title.equals("")) {
            initViews();
            titleView.setText(title);
        }

    }

    /**
     * Puts the icon in the right-hand slot; the text colour is set again to the same value
     * initViews used.
     */
    public Cell(final Context context, String title, Drawable icon) {
        super(context);
        if (title != null && !title.equals("")) {
            initViews();
            titleView.setText(title);
            titleView.setTextColor(ThemeColors.getColor("textcolor"));
            ((ImageView) findViewById(R.id.icon)).setImageDrawable(icon);
        }
    }

    /**
     * With isLeft false, the icon goes in the right slot, or that slot is hidden when icon is
     * null. With isLeft true, the right slot is hidden and left_icon is shown with the icon, even
     * when the icon is null.
     */
    public Cell(final Context context, String title, Drawable icon, boolean isLeft) {
        super(context);
        if (title != null && !title.equals("")) {
            initViews();
            titleView.setText(title);
            titleView.setTextColor(ThemeColors.getColor("textcolor"));

            if (!isLeft) {
                if(icon == null)
                    findViewById(R.id.icon).setVisibility(View.GONE);
                else
                {
                    ((ImageView) findViewById(R.id.icon)).setImageDrawable(icon);

                }
            } else {
                findViewById(R.id.icon).setVisibility(View.GONE);
                ImageView img = (ImageView) findViewById(R.id.left_icon);
                img.setVisibility(View.VISIBLE);
                img.setImageDrawable(icon);
            }
        }
    }

    /**
     * Unlike the constructors, isLeft true shows left_icon but leaves the right icon as it was.
     * isLeft false shows the right icon and hides left_icon.
     */
    public void setLeftIcon(Drawable icon, boolean isLeft) {
        if (isLeft) {
            ((ImageView) findViewById(R.id.left_icon)).setImageDrawable(icon);
            findViewById(R.id.left_icon).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) findViewById(R.id.icon)).setImageDrawable(icon);
            findViewById(R.id.icon).setVisibility(View.VISIBLE);
            findViewById(R.id.left_icon).setVisibility(View.GONE);
        }
    }

    /**
     * A title without an anchor tag is re-parsed from its string as HTML. A title with one keeps
     * its spans as given, and each URLSpan is swapped for the nested link span.
     */
    public Cell(final Context context, Spanned title) {
        super(context);
        if (title != null && !title.equals("")) {
            initViews();

            // FROM_HTML_MODE_LEGACY exists from API 24 on; older versions use the one-argument
            // overload.
            Spanned textSpanned = Build.VERSION.SDK_INT >= 24
                    ? Html.fromHtml(title.toString(), Html.FROM_HTML_MODE_LEGACY) // for 24 api and more
                    : Html.fromHtml(title.toString()); // or for older api

            findViewById(R.id.icon).setVisibility(View.GONE);

            if (!title.toString().contains("</a>")) {
                titleView.setText(textSpanned);
                titleView.setTextColor(ThemeColors.getColor("textcolor"));
            } else {
                // With a movement method set before setText, the view stores its text as a
                // spannable copy, which the SpannableString cast below relies on.
                titleView.setMovementMethod(LinkMovementMethod.getInstance());
                titleView.setText(title);
                titleView.setTextColor(ThemeColors.getColor("textcolor"));
                titleView.setLinkTextColor(Color.BLUE);
                titleView.setLinksClickable(true);

                SpannableString spannable = (SpannableString) titleView.getText();
                URLSpan[] urlspans = spannable.getSpans(0, spannable.length(), URLSpan.class);

                // Each new span covers the same start and end as the old one, so the linked text
                // stays the same and only the click handling changes.
                for (URLSpan span : urlspans)
                {
                    int start = spannable.getSpanStart(span);
                    int end = spannable.getSpanEnd(span);

                    spannable.removeSpan(span); // We only need to remove the URLSpan
                    spannable.setSpan(new DefensiveURLSpan(context, span.getURL()), start, end, 0);
                }
            }
        }


    }

    /**
     * URLSpan that opens its link itself and ignores an ActivityNotFoundException
     * when no app can handle it.
     */
    @SuppressLint("ParcelCreator")
    private static class DefensiveURLSpan extends android.text.style.URLSpan {
        /**
         * Each span holds the context it starts activities from.
         */
        Context context;
        String url;

        public DefensiveURLSpan(final Context context, final String url) {
            super(url);
            this.context = context;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            try {
                Log.d(getClass().getSimpleName(), "Got here!");

                // The skip-next-logout flag is set before the viewer is started.
                PrefsHelper.FingerprintLogin.setSkipNextLogout(context, true);

                Intent i;
                i = new Intent(android.content.Intent.ACTION_VIEW);

                // Double quotes are stripped, so "\"a\"" becomes "a". The field itself is changed,
                // so later clicks reuse the stripped value.
                url = url.replace("\"", "");
                i.setData(Uri.parse(url));

                context.startActivity(i);
            } catch (ActivityNotFoundException e) {

            }
        }
    }

    /**
     * Shows the Spanned title as given, with the icon on the right. There is no HTML re-parse and
     * no link-span swap here.
     */
    public Cell(final Context context, Spanned title, Drawable icon) {
        super(context);
        if (title != null && !title.equals("")) {
            initViews();
            titleView.setText(title);
            titleView.setTextColor(ThemeColors.getColor("textcolor"));
            ((ImageView) findViewById(R.id.icon)).setImageDrawable(icon);
        }

    }
    /**
     * Uses the same placement rules as the String constructor that takes isLeft.
     */
    public Cell(final Context context, Spanned title, Drawable icon, boolean isLeft) {
        super(context);
        if (title != null && !title.equals("")) {
            initViews();
            titleView.setText(title);
            titleView.setTextColor(ThemeColors.getColor("textcolor"));

            if (!isLeft) {
                if(icon == null)
                    findViewById(R.id.icon).setVisibility(View.GONE);
                else
                {
                    ((ImageView) findViewById(R.id.icon)).setImageDrawable(icon);

                }
            } else {
                findViewById(R.id.icon).setVisibility(View.GONE);
                ImageView img = (ImageView) findViewById(R.id.left_icon);
                img.setVisibility(View.VISIBLE);
                img.setImageDrawable(icon);
            }
        }

    }

    /**
     * Zero changes nothing. Any other value caps the lines and adds a MaxLinesLayoutListener built
     * with this cell and the count. Each call adds one more listener.
     */
    public void setMaxLines(int maxLines) {
        if (maxLines == 0) return;

        titleView.setMaxLines(maxLines);

        ViewTreeObserver vto = titleView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new MaxLinesLayoutListener(this, maxLines));
    }

    ;

    /**
     * Setting any click listener, even a null one, also installs a CellAccessibilityDelegate for
     * this cell.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        setAccessibilityDelegate(new CellAccessibilityDelegate(this));
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    /**
     * Writes to the separate R.id.title view and makes it visible; titleView is R.id.text.
     */
    public void setTitle(String text) {
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setVisibility(VISIBLE);
        textView.setTextColor(ThemeColors.getColor("textcolor"));
        textView.setText(text);
    }

    ;
}
