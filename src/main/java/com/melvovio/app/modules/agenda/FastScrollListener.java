/*
 * Keeps the fast-scroller handle in step with list scrolling by mapping the list's vertical offset
 * to a point along the scroller's height.
 */
package com.melvovio.app.modules.agenda;

import androidx.recyclerview.widget.RecyclerView;

class FastScrollListener extends RecyclerView.OnScrollListener {

    final RecyclerViewFastScroller scroller;

    FastScrollListener(RecyclerViewFastScroller scroller) {
        this.scroller = scroller;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        // Callbacks that arrive in the idle state are ignored, so the handle follows only scrolls
        // that are in progress.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }

        final float newRawPosition = recyclerView.computeVerticalScrollOffset();
        final float maxRawPosition =
                (float) recyclerView.computeVerticalScrollRange() - scroller.viewHeight;
        // The offset divided by the scrollable distance gives a fraction. For example, offset 500
        // with range 1500 and viewHeight 500 gives 500 / 1000 = 0.5, which puts the handle at 250.
        float newRelativePosition = newRawPosition / maxRawPosition;

        scroller.setRecyclerViewPositionWithoutScrolling(newRelativePosition * scroller.viewHeight);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

    }

}
