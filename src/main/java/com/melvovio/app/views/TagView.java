package com.melvovio.app.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A small rounded label, such as "full" or "registered" on a session. Filled with the background
 * colour, or, as an outline, drawn as a border in that colour around text of the text colour.
 */
public class TagView extends TextView {

    public TagView(Context context, String label, int textColor, int backgroundColor) {
        this(context, label, textColor, backgroundColor, false);
    }

    public TagView(Context context, String label, int textColor, int backgroundColor, boolean outline) {
        super(context);
        setText(label);
        setTextColor(textColor);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setSingleLine();
        int pad = dp(6);
        setPadding(pad, pad / 3, pad, pad / 3);

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(4));
        if (outline) {
            background.setColor(0);
            background.setStroke(dp(1), backgroundColor);
        } else {
            background.setColor(backgroundColor);
        }
        setBackground(background);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, pad, 0);
        setLayoutParams(params);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
