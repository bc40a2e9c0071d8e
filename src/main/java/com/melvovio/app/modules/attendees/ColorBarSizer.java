/*
 * Sets a bar view's height to match another view's measured height. It is a Runnable so it can run
 * after layout has measured the source, since before that the measured height is zero.
 */
package com.melvovio.app.modules.attendees;

import android.view.View;
import android.widget.RelativeLayout;

class ColorBarSizer implements Runnable {

    final AttendeeListFragment.PersonAdapter adapter;
    final View bar;
    final View source;

    ColorBarSizer(AttendeeListFragment.PersonAdapter adapter, View bar, View source) {
        this.adapter = adapter;
        this.bar = bar;
        this.source = source;
    }

    @Override
    public void run() {
        // The bar's parent must be a RelativeLayout, or this cast throws ClassCastException.
        RelativeLayout.LayoutParams llp1 = (RelativeLayout.LayoutParams) bar
                .getLayoutParams();
        llp1.height = source.getMeasuredHeight();
        bar.setLayoutParams(llp1);
    }
}
