/*
 * Restores the timeline to a scroll position stored as text on the fragment, then hides the
 * progress bar and fires the dismiss callback.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

class ScrollToStoredOffsetRunnable implements Runnable {
    final AgendaFragment2 agenda;

    ScrollToStoredOffsetRunnable(AgendaFragment2 agendaFragment) {
        agenda = agendaFragment;
    }

    @Override
    public void run() {
        // Both strings must parse as integers. Otherwise NumberFormatException is thrown before
        // the progress bar is hidden or the callback runs.
        agenda.timelineScroll.scrollTo(Integer.parseInt(agenda.scrollXText), Integer.parseInt(agenda.scrollYText));
        agenda.progressBar.setVisibility(View.GONE);
        agenda.callback.onDismiss();
    }
}
