/*
 * Makes the same show or hide decision as ScrollChangeListener, but is registered on the
 * ViewTreeObserver, which supplies no coordinates, so it reads the horizontal position from the
 * fragment's timelineScroll.
 */
package com.melvovio.app.modules.agenda;

import android.view.ViewTreeObserver;

class ScrollSyncListener implements ViewTreeObserver.OnScrollChangedListener {

    final AgendaFragment2 fragment;
    final int initialOffset;
    final int threshold;

    ScrollSyncListener(AgendaFragment2 fragment, int initialOffset, int threshold){
        this.fragment = fragment;
        this.initialOffset = initialOffset;
        this.threshold = threshold;
    }

    @Override
    public void onScrollChanged() {
        int adjuster = fragment.savedScrollX - fragment.savedScrollY;
        int offset = initialOffset - adjuster;

        // Any scroll change in the view tree reruns this method, with x taken from timelineScroll
        // each time.
        int x = fragment.timelineScroll.getScrollX();

        fragment.locationLayout.setPadding(x + 8, 0, 0, 0);

        // Example: x = 120 gives left padding 128 even when savedScrollX is 0 and the indicator
        // check is skipped.
        if (fragment.savedScrollX <= 0) {
            return;
        }

        // Example: threshold 50 and savedScrollX 500 with x = 600 give 550 > 500, so the indicator
        // is shown.
        if (x - threshold > fragment.savedScrollX) {
            fragment.showNowIndicator();
        }
        else if (fragment.savedScrollY - offset > x - threshold) {
            fragment.showNowIndicator();
        }
        else {
            fragment.hideNowIndicator();
        }
    }
}
