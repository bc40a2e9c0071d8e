package com.melvovio.app.modules.floorplan;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A tap on the map (a touch that ends where it began, soon) selects the marker nearest to it;
 * moving and zooming stay with the image view.
 */
class MapTouchListener implements View.OnTouchListener {

    final FloorplanFragment fragment;
    private float downX;
    private float downY;
    private long downTime;

    MapTouchListener(FloorplanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getPointerCount() > 1) {
            downTime = 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            downTime = event.getEventTime();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && downTime != 0) {
            int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop
                    && event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
                fragment.selectNearestMarker(event.getX(), event.getY());
            }
        }
        return false;
    }
}
