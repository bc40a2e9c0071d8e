package com.melvovio.app.modules.floorplan.components;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovio.app.modules.floorplan.FloorplanFragment;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.ThemeColors;

/** A round badge with a number: how many of the chosen exhibitors are on the map of a group marker. */
public class CountMarker extends Marker {

    private final int count;

    public CountMarker(FloorplanFragment fragment, float x, float y, float scale, int count) {
        super(fragment, new DataRecord(), x / scale, y / scale, String.valueOf(count));
        this.count = count;
    }

    @Override
    protected View createView(ViewGroup container, Bitmap bitmap) {
        TextView badge = new TextView(container.getContext());
        badge.setText(String.valueOf(count));
        badge.setGravity(Gravity.CENTER);
        badge.setTextColor(Color.WHITE);
        int padding = (int) (6 * container.getResources().getDisplayMetrics().density);
        badge.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(padding * 2);
        background.setColor(ThemeColors.getColor("buttonBackgroundColor"));
        badge.setBackground(background);
        badge.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return badge;
    }

    /** The badge is centred on its point. */
    @Override
    protected int height() {
        return super.height() / 2;
    }
}
