/*
 * On each horizontal scroll it keeps the location column shifted left-padded by scrollX plus 8,
 * then shows or hides the fragment's now indicator by comparing scrollX, less the threshold, with
 * the saved scroll values.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

class ScrollChangeListener implements View.OnScrollChangeListener {

    final AgendaFragment2 fragment;
    final int initialOffset;
    final int threshold;

    ScrollChangeListener(AgendaFragment2 fragment, int initialOffset, int threshold){
        this.fragment = fragment;
        this.initialOffset = initialOffset;
        this.threshold = threshold;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        fragment.locationLayout.setPadding(scrollX + 8, 0, 0, 0);

        // Example: initialOffset 100, savedScrollX 500 and savedScrollY 300 give adjuster 200 and
        // offset -100; with threshold 50 and scrollX 400, 350 > 500 fails, but 300 - (-100) = 400
        // > 350, so the indicator is shown.
        int adjuster = fragment.savedScrollX - fragment.savedScrollY;
        int offset = initialOffset - adjuster;

        // The padding has already been updated; the indicator is left unchanged while savedScrollX
        // is zero or negative.
        if (fragment.savedScrollX <= 0) {
            return;
        }

        if (scrollX - threshold > fragment.savedScrollX) {
            fragment.showNowIndicator();
        } else if (fragment.savedScrollY - offset > scrollX - threshold) {
            fragment.showNowIndicator();
        } else {
            fragment.hideNowIndicator();
        }
    }
}
