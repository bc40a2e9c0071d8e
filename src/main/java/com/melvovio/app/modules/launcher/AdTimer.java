package com.melvovio.app.modules.launcher;

import android.os.CountDownTimer;

/**
 * Shows an ad for its duration, then slides it out and the next one in.
 */
class AdTimer extends CountDownTimer {
    final AdCarouselFragment fragment;
    final int index;
    final int nextIndex;

    AdTimer(AdCarouselFragment fragment, long duration, long interval, int index, int nextIndex) {
        super(duration, interval);
        this.fragment = fragment;
        this.index = index;
        this.nextIndex = nextIndex;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        if (fragment.adViews == null || fragment.adViews.size() <= Math.max(index, nextIndex)) {
            return;
        }
        fragment.adViews.get(index).slideOut();
        fragment.currentIndex = nextIndex;
        fragment.adViews.get(nextIndex).slideIn();
        fragment.adViews.get(nextIndex).startTimer();
    }
}
