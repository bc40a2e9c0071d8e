/*
 * Positions the timeline horizontally and then ends the loading state. It jumps near the left
 * edge, animates by the offset, hides the progress bar and fires the dismiss callback.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

class ScrollToOffsetRunnable implements Runnable {
    final int offset;
    final AgendaFragment2 agenda;

    ScrollToOffsetRunnable(AgendaFragment2 agenda, int offset) {
        this.agenda = agenda;
        this.offset = offset;
    }

    @Override
    public void run() {
        // Scroll to the left
        agenda.timelineScroll.scrollTo(5, 0);

        // and now smoothly scroll by the given offset
        agenda.timelineScroll.smoothScrollBy(offset, 0);

        agenda.progressBar.setVisibility(View.GONE);
        agenda.callback.onDismiss();
    }
}
