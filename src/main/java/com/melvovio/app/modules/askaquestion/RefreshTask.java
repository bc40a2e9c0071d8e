package com.melvovio.app.modules.askaquestion;

/** Redraws the question list after new questions were set. */
class RefreshTask implements Runnable {
    final QuestionAdapter adapter;
    final boolean loadMore;

    RefreshTask(QuestionAdapter adapter, boolean loadMore) {
        this.adapter = adapter;
        this.loadMore = loadMore;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
