package com.melvovio.app.modules.floorplan;

/**
 * Runs a second after the floor plan was left: still away, the map image is let go, and the
 * return loads it again (reloadPending).
 */
class DelayedReloadTask implements Runnable {

    final FloorplanFragment fragment;

    DelayedReloadTask(FloorplanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.isResumed() && fragment.reloadPending && fragment.imageView != null) {
            fragment.imageView.setImageDrawable(null);
        }
    }
}
