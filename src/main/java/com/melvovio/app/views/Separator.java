package com.melvovio.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.melvovio.app.utils.ThemeColors;

/**
 * A section heading between list rows, in the theme's separator colours.
 */
public class Separator extends TextView {

    public Separator(Context context, String text) {
        this(context, (AttributeSet) null);
        setText(text);
    }

    public Separator(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(pad * 2, pad, pad * 2, pad);
        setTextColor(ThemeColors.getColor("separatorTextColor"));
        setBackgroundColor(ThemeColors.getColor("seperatorBackgroundColor"));
    }
}
