package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.Cell;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.List;

/**
 * Styles views with the theme (ThemeColors) and builds the rows of the detail screens. Rows are
 * added to the root view's R.id.container.
 */
public class ViewStyler {

    private static final String BANNER_TAG = "status_banner";

    /**
     * Metavalue types shown as social buttons; the others are shown as module cells.
     */
    private static final String SOCIAL_TYPES = "'facebook','twitter','linkedin','instagram','youtube','website','email','phone'";

    // ---- tinted drawables

    /**
     * The drawable resource with its shape filled in the colour.
     */
    public static Drawable tint(Context context, int drawableRes, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        return tintDrawable(drawable, color);
    }

    public static Drawable getTintedDrawable(Context context, int drawableRes, int color) {
        return tint(context, drawableRes, color);
    }

    public static Drawable tintDrawable(Context context, int drawableRes, int color) {
        return tint(context, drawableRes, color);
    }

    public static Drawable loadTintedDrawable(Context context, int drawableRes, int color) {
        return tint(context, drawableRes, color);
    }

    public static Drawable tintedDrawable(Context context, int drawableRes, int color) {
        return tint(context, drawableRes, color);
    }

    public static Drawable getIconDrawable(Context context, int drawableRes, int color) {
        return tint(context, drawableRes, color);
    }

    public static Drawable getTintedIcon(Context context, int drawableRes, int color) {
        return tint(context, drawableRes, color);
    }

    public static Drawable tintIcon(Context context, int drawableRes, int color) {
        return tint(context, drawableRes, color);
    }

    public static Drawable createIconDrawable(Context context, int drawableRes, int color) {
        return tint(context, drawableRes, color);
    }

    public static Drawable loadIcon(Context context, int drawableRes, int color) {
        return tint(context, drawableRes, color);
    }

    public static Drawable applyIconTint(Context context, int drawableRes, int color) {
        return tint(context, drawableRes, color);
    }

    /**
     * A tinted copy; the drawable itself and others loaded from the same resource keep their
     * colour.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return tinted;
    }

    public static Drawable tintIcon(Drawable drawable, int color) {
        return tintDrawable(drawable, color);
    }

    public static Drawable tint(Drawable drawable, int color) {
        return tintDrawable(drawable, color);
    }

    // ---- text of views found by id

    public static void applyTextColor(int viewId, int color, View root) {
        ((TextView) root.findViewById(viewId)).setTextColor(color);
    }

    public static void setTextColor(int viewId, int color, View root) {
        applyTextColor(viewId, color, root);
    }

    public static void setTextColorById(int viewId, int color, View root) {
        applyTextColor(viewId, color, root);
    }

    public static void applyTextColorById(int viewId, int color, View root) {
        applyTextColor(viewId, color, root);
    }

    public static void tintText(int viewId, int color, View root) {
        applyTextColor(viewId, color, root);
    }

    public static void applyColorToView(int viewId, int color, View root) {
        applyTextColor(viewId, color, root);
    }

    public static void setText(int viewId, String text, View root) {
        ((TextView) root.findViewById(viewId)).setText(text);
    }

    public static void setTextById(int viewId, String text, View root) {
        setText(viewId, text, root);
    }

    // ---- styling

    /**
     * Gives a text view, or every text view in a tree, the app's font (R.string.font_family),
     * keeping each one's bold or italic style. Colours are left as they are.
     */
    public static void applyStyle(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyStyle(group.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            int style = text.getTypeface() == null ? Typeface.NORMAL : text.getTypeface().getStyle();
            text.setTypeface(Typeface.create(text.getContext().getString(R.string.font_family), style));
        }
    }

    /**
     * Colours the activity's action bar with navbarColor and gives its content the app's font.
     */
    public static void applyStyle(Activity activity) {
        if (activity == null) {
            return;
        }
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ThemeColors.getColor("navbarColor")));
        }
        applyStyle(activity.findViewById(android.R.id.content));
    }

    public static void applyFont(View view) {
        applyStyle(view);
    }

    public static void applyTextStyle(View view) {
        applyStyle(view);
    }

    public static void styleText(View view) {
        applyStyle(view);
    }

    public static void styleTextView(View view) {
        applyStyle(view);
    }

    public static void applyBaseStyle(View view) {
        applyStyle(view);
    }

    public static void applyStyles(View view) {
        applyStyle(view);
    }

    public static void styleViewGroup(View view) {
        applyStyle(view);
    }

    public static void applyFonts(View view) {
        applyStyle(view);
    }

    /**
     * Styles a header and reads its fields (the blank ones left out) as its description.
     */
    public static void styleFields(View header, String[] values) {
        applyStyle(header);
        StringBuilder description = new StringBuilder();
        for (String value : values) {
            if (!StringUtils.isBlank(value)) {
                description.append(description.length() > 0 ? " " : "").append(value);
            }
        }
        header.setContentDescription(description.toString());
    }

    // ---- backgrounds

    /**
     * A row background: clear, grey while pressed.
     */
    public static Drawable cellBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ThemeColors.getColor("seperatorBackgroundColor")));
        background.addState(new int[]{}, new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return background;
    }

    public static Drawable getCellBackground() {
        return cellBackground();
    }

    public static Drawable getDefaultBackground() {
        return cellBackground();
    }

    public static Drawable getActionBackground() {
        return cellBackground();
    }

    public static Drawable getButtonBackground() {
        return new ColorDrawable(ThemeColors.getColor("buttonBackgroundColor"));
    }

    public static Drawable createBackground(int color) {
        return new ColorDrawable(color);
    }

    public static Drawable colorDrawable(int color) {
        return createBackground(color);
    }

    public static Drawable getDividerDrawable(int color) {
        return createBackground(color);
    }

    public static int dp(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    public static int dpToPx(int dp) {
        return dp(dp);
    }

    // ---- links and HTML

    /**
     * Makes web addresses, mail addresses and phone numbers in the view's text clickable. Text
     * with anchors of its own keeps them.
     */
    public static void linkify(TextView textView, CharSequence text) {
        if (text == null || !text.toString().contains("</a>")) {
            Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void linkifyText(TextView textView, CharSequence text) {
        linkify(textView, text);
    }

    public static void applyLinks(TextView textView, CharSequence text) {
        linkify(textView, text);
    }

    /**
     * Shows the text's markup, with clickable anchors.
     */
    public static void setHtmlText(TextView textView, String html) {
        textView.setText(html == null ? "" : Html.fromHtml(html));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void applyLinkStyle(TextView textView, String html) {
        setHtmlText(textView, html);
    }

    // ---- status banner

    /**
     * Shows the message in a coloured bar over the top of the activity until dismissMessage.
     */
    public static void showMessage(Activity activity, String message, int color) {
        if (activity == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView banner = content.findViewWithTag(BANNER_TAG);
        if (banner == null) {
            banner = new TextView(activity);
            banner.setTag(BANNER_TAG);
            banner.setGravity(Gravity.CENTER);
            banner.setTextColor(android.graphics.Color.WHITE);
            banner.setPadding(dp(8), dp(8), dp(8), dp(8));
            content.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        banner.setBackgroundColor(color);
        banner.setText(message);
    }

    public static void showStatusBanner(Activity activity, String message, int color) {
        showMessage(activity, message, color);
    }

    public static void dismissMessage(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        View banner = content.findViewWithTag(BANNER_TAG);
        if (banner != null) {
            content.removeView(banner);
        }
    }

    public static void hideStatusBanner(Activity activity) {
        dismissMessage(activity);
    }

    // ---- buttons

    /**
     * Gives the fragment's button the icon in the action colour, the label as its text or
     * description, and the listener; a button the screen has hidden stays hidden.
     */
    public static void setupButton(Fragment fragment, int viewId, int drawableRes, String label, View.OnClickListener listener) {
        View button = fragment.getView().findViewById(viewId);
        Drawable icon = tint(fragment.getActivity(), drawableRes, ThemeColors.getColor("actionImageOverlayColor"));
        if (button instanceof ImageView) {
            ((ImageView) button).setImageDrawable(icon);
        } else if (button instanceof TextView) {
            ((TextView) button).setText(label);
            ((TextView) button).setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
        button.setContentDescription(label);
        button.setOnClickListener(listener);
    }

    public static void styleButton(Fragment fragment, int viewId, int drawableRes, String label, View.OnClickListener listener) {
        setupButton(fragment, viewId, drawableRes, label, listener);
    }

    public static void addActionItem(Fragment fragment, int viewId, int drawableRes, String label, View.OnClickListener listener) {
        setupButton(fragment, viewId, drawableRes, label, listener);
    }

    public static void addActionButton(Fragment fragment, int viewId, int drawableRes, String label, View.OnClickListener listener) {
        setupButton(fragment, viewId, drawableRes, label, listener);
    }

    public static View addActionButton(View root, String title, View.OnClickListener listener, Drawable icon) {
        return addCell(root, title, listener, icon);
    }

    // ---- rows

    private static ViewGroup container(View root) {
        return (ViewGroup) root.findViewById(R.id.container);
    }

    private static Cell add(ViewGroup group, Cell cell, View.OnClickListener listener) {
        if (listener != null) {
            cell.setOnClickListener(listener);
        }
        group.addView(cell);
        return cell;
    }

    /**
     * A row with a title and a right icon, added to the root's container.
     */
    public static Cell addCell(View root, String title, View.OnClickListener listener, Drawable icon) {
        return createCell(container(root), title, listener, icon);
    }

    /**
     * The agenda form of a row: the icon on the left.
     */
    public static Cell addAgendaCell(View root, String title, View.OnClickListener listener, Drawable icon) {
        return add(container(root), new Cell(root.getContext(), title, icon, true), listener);
    }

    public static Cell addTextCell(View root, SpannableString text, View.OnClickListener listener, int maxLines, Drawable icon) {
        Cell cell = add(container(root), new Cell(root.getContext(), text, icon), listener);
        cell.setMaxLines(maxLines);
        return cell;
    }

    public static Cell createCell(ViewGroup group, String title, View.OnClickListener listener, Drawable icon) {
        return add(group, new Cell(group.getContext(), title, icon), listener);
    }

    public static Cell createSeparatedCell(ViewGroup group, String title, View.OnClickListener listener, Drawable icon) {
        return createCell(group, title, listener, icon).setSeparatorColor();
    }

    /**
     * A text row; markup in the text is shown as such.
     */
    public static Cell addDescription(View root, CharSequence text) {
        return add(container(root), new Cell(root.getContext(), new SpannableString(text)), null);
    }

    public static Cell addAgendaDescription(View root, CharSequence text, boolean clickable, int textSizeSp) {
        Cell cell = addDescription(root, text);
        cell.setClickable(clickable);
        cell.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        return cell;
    }

    public static Cell addInfoCell(View root, Spanned text) {
        return add(container(root), new Cell(root.getContext(), text), null);
    }

    public static LinearLayout addContainer(View root) {
        LinearLayout layout = new LinearLayout(root.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        container(root).addView(layout);
        return layout;
    }

    /**
     * A section title in the separator colours.
     */
    public static void addHeader(String title, View root) {
        TextView header = new TextView(root.getContext());
        header.setText(title);
        header.setTextColor(ThemeColors.getColor("separatorTextColor"));
        header.setBackgroundColor(ThemeColors.getColor("seperatorBackgroundColor"));
        header.setPadding(dp(12), dp(6), dp(12), dp(6));
        container(root).addView(header);
    }

    public static void addView(View root, View view) {
        container(root).addView(view);
    }

    public static void hide(int viewId, View root) {
        root.findViewById(viewId).setVisibility(View.GONE);
    }

    public static void hideView(int viewId, View root) {
        hide(viewId, root);
    }

    // ---- rows from stored values

    /**
     * A row for each stored value of the item (table rows whose keyColumn is id), titled with
     * its name.
     */
    public static void populateMetaValues(Fragment fragment, String table, String keyColumn, String id, View root, boolean agenda) {
        List<DataRecord> rows = DatabaseHelper.queryList(table, keyColumn, id);
        addValueCells(fragment, rows, root, agenda);
    }

    /**
     * The item's text and link metavalues as rows, in their sort order.
     */
    public static void addModuleCells(Fragment fragment, String type, String id, View root, boolean agenda) {
        List<DataRecord> rows = DatabaseHelper.queryList("metavalues",
                "parentType=? AND parentId=? AND type NOT IN ('image','markericon'," + SOCIAL_TYPES + ") ORDER BY sortorder+0",
                new String[]{type, id});
        addValueCells(fragment, rows, root, agenda);
    }

    /**
     * The item's social links (web site, networks, mail, phone) as rows that open them.
     */
    public static void addSocialButtons(Fragment fragment, String type, String id, View root) {
        List<DataRecord> rows = DatabaseHelper.queryList("metavalues",
                "parentType=? AND parentId=? AND type IN (" + SOCIAL_TYPES + ") ORDER BY sortorder+0",
                new String[]{type, id});
        addValueCells(fragment, rows, root, false);
    }

    private static void addValueCells(Fragment fragment, List<DataRecord> rows, View root, boolean agenda) {
        for (DataRecord row : rows) {
            if (!row.hasValue("value")) {
                continue;
            }
            final String value = row.getText("value");
            final String kind = row.getTextOrDefault("type", "text");
            View.OnClickListener listener = null;
            if (kind.equals("email")) {
                listener = new MetaValueClickListener(fragment, "mailto:" + value);
            } else if (kind.equals("phone")) {
                listener = new MetaValueClickListener(fragment, "tel:" + value);
            } else if (!kind.equals("text")) {
                listener = new MetaValueClickListener(fragment, value);
            }
            Cell cell = agenda
                    ? addAgendaCell(root, value, listener, null)
                    : addCell(root, value, listener, null);
            if (row.hasValue("name")) {
                cell.setTitle(row.getText("name"));
            }
        }
    }

    /**
     * Opens a metavalue's link.
     */
    static class MetaValueClickListener implements View.OnClickListener {
        final Fragment fragment;
        final String link;

        MetaValueClickListener(Fragment fragment, String link) {
            this.fragment = fragment;
            this.link = link;
        }

        @Override
        public void onClick(View v) {
            ShareUtils.openLink(fragment.getActivity(), link);
        }
    }

    // ---- misc

    /**
     * The API key, Base64: a setting of this build (R.string.encoded_api_key).
     */
    public static String getEncodedKey() {
        return TCApplication.getAppContext().getString(R.string.encoded_api_key);
    }

    public static void log(String message) {
        AppConstants.Dev.log(message);
    }
}
