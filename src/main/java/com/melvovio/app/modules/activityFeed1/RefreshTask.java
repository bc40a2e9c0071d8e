/*
 * Runnable that asks the add-post fragment to request camera permission when run.
 */
package com.melvovio.app.modules.activityFeed1;

class RefreshTask implements Runnable {
    final AddPostFragment owner;

    RefreshTask(AddPostFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void run() {
        owner.requestCameraPermission();
    }
}
