package com.melvovio.app.modules.activityFeed1;

import java.util.List;

/**
 * Shows the registrants a mention search found in the post editor (on the main thread).
 */
class ListUpdateTask implements Runnable {
    final AsyncFeedLoadTask task;
    final List data;

    ListUpdateTask(AsyncFeedLoadTask loadTask, List result) {
        this.task = loadTask;
        this.data = result;
    }

    @Override
    public void run() {
        task.owner.showSuggestions(task.query, data);
    }
}
