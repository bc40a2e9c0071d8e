/*
 * Decides which of the owner activity's two scrolling views gets a touch gesture by comparing
 * horizontal and vertical movement since the finger went down. Once a gesture moves more than the
 * slop in one direction, the parent in that direction is kept from intercepting and the other
 * parent is allowed to intercept. Every event returns false, so the touched view still receives
 * the whole gesture.
 */
package com.melvovio.app.modules.checkin;

import android.view.MotionEvent;
import android.view.View;

class TouchScrollListener implements View.OnTouchListener {

    int startX;
    int startY;
    int slop;
    final AttendeeDetailActivity owner;

    TouchScrollListener(AttendeeDetailActivity owner) {
        this.owner = owner;
        // Slop is in pixels, because it is compared with raw screen coordinates.
        slop = 30;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            default:
                return false;
            // Action codes 0, 2 and 1 are MotionEvent.ACTION_DOWN, ACTION_MOVE and ACTION_UP;
            // other actions such as cancel are ignored.
            case 0:
                startX = (int) event.getRawX();
                startY = (int) event.getRawY();
                return false;
            case 2:
                int xDelta = Math.abs((int) event.getRawX() - startX);
                int yDelta = Math.abs((int) event.getRawY() - startY);

                // Example: moving 40 px down and 10 px sideways gives yDelta 40 > 10 and > 30, so
                // the vertical view's parent keeps the gesture. Moves of 30 px or less in both
                // directions change nothing.
                if (yDelta > xDelta && yDelta > slop) {
                    this.owner.horizontalView.getParent().requestDisallowInterceptTouchEvent(false);
                    this.owner.verticalView.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                } else if (xDelta > yDelta && xDelta > slop) {
                    this.owner.horizontalView.getParent().requestDisallowInterceptTouchEvent(true);
                    this.owner.verticalView.getParent().requestDisallowInterceptTouchEvent(false);
                }

                return false;
            // Lifting the finger lets both parents intercept again, so the next gesture starts
            // without a chosen direction.
            case 1:
                this.owner.verticalView.getParent().requestDisallowInterceptTouchEvent(false);
                this.owner.horizontalView.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
        }
    }
}
