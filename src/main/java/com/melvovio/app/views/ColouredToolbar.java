/*
 * Tints a toolbar and everything inside it with the theme's navigationColor. Icons get an SRC_IN
 * colour filter at full alpha, and text views get the colour as their text colour. The walk
 * recurses through child groups and also filters the compound drawables of action menu items. The
 * custom toolbar repeats this on every layout pass. tintToolbar and tintView are static, so any
 * Toolbar can be tinted with them.
 */
package com.melvovio.app.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.melvovio.app.utils.ThemeColors;

public class ColouredToolbar extends Toolbar {

    /**
     * Assigned only by the one-argument constructor; the two XML constructors leave it null.
     */
    private Context context;

    public ColouredToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ColouredToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColouredToolbar(Context context) {
        super(context);
        this.context = context;
    }


    public static void tintToolbar(Toolbar toolbar, Activity context) {
        // SRC_IN keeps each drawable's alpha shape and replaces its colours with the theme colour.
        ColorFilter cf = new PorterDuffColorFilter(ThemeColors.getColor("navigationColor"), PorterDuff.Mode.SRC_IN);
        int childCount = toolbar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            tintView(toolbar.getChildAt(i), cf, ThemeColors.getColor("navigationColor"));
        }
        toolbar.setTitleTextColor(ThemeColors.getColor("navigationColor"));
        toolbar.setSubtitleTextColor(ThemeColors.getColor("navigationColor"));
    }

    /**
     * Retinting after each layout also reaches children added after inflation. A null context
     * passes the cast, and tintToolbar never reads its Activity argument.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        tintToolbar(this, (Activity) context);
    }

    /**
     * The checks are separate ifs, so a view matching several types gets each treatment. For
     * example, an ImageButton is also an ImageView and gets the filter twice, and an EditText gets
     * the same text colour twice as a TextView.
     */
    public static void tintView(View v, ColorFilter cf, int colorInt) {
        if (v instanceof ImageButton && ((ImageButton) v).getDrawable() != null) {
            ((ImageButton) v).getDrawable().setAlpha(255);
            ((ImageButton) v).getDrawable().setColorFilter(cf);
        }
        if (v instanceof ImageView) {
            Drawable drawable = ((ImageView) v).getDrawable();
            if (drawable != null) {
                drawable.setAlpha(255);
                drawable.setColorFilter(cf);
            }
        }
        if (v instanceof AutoCompleteTextView) {
            ((AutoCompleteTextView) v).setTextColor(colorInt);
        }
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(colorInt);
        }
        if (v instanceof EditText) {
            ((EditText) v).setTextColor(colorInt);
        }
        // ActionMenuView is a ViewGroup, so its children are already visited here. The block below
        // additionally filters the compound drawables of the menu item views.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                tintView(((ViewGroup) v).getChildAt(i), cf, colorInt);
            }
        }

        if (v instanceof ActionMenuView) {
            for (int j = 0; j < ((ActionMenuView) v).getChildCount(); j++) {
                View innerView = ((ActionMenuView) v).getChildAt(j);

                if (innerView instanceof ActionMenuItemView) {
                    // getCompoundDrawables returns the left, top, right and bottom drawables, with
                    // null where a side has none.
                    int drawablesCount = ((ActionMenuItemView) innerView).getCompoundDrawables().length;
                    for (int k = 0; k < drawablesCount; k++) {
                        if (((ActionMenuItemView) innerView).getCompoundDrawables()[k] != null) {
                            ((ActionMenuItemView) innerView).getCompoundDrawables()[k].setColorFilter(cf);
                        }
                    }
                }
            }
        }
    }
}
