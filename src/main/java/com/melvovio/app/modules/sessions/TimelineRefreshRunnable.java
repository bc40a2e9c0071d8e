/*
 * Refreshes the timeline and resets its refreshCount to 0, but only while the fragment's
 * displayMode is "timeline".
 */
package com.melvovio.app.modules.sessions;

import com.melvovio.app.utils.StringUtils;

class TimelineRefreshRunnable implements Runnable {

    final TimelineFragment timeline;

    TimelineRefreshRunnable(final TimelineFragment timeline) {
        this.timeline = timeline;
    }

    @Override
    public void run() {
        // The blank check runs first so a null displayMode never reaches equals.
        if (!StringUtils.isBlank(timeline.displayMode) && timeline.displayMode.equals("timeline")) {
            timeline.refreshTimeline();
            timeline.refreshCount = 0;
        }
    }
}
