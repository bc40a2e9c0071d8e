/*
 * Runnable that asks the add-post fragment to request gallery permission when run.
 */
package com.melvovio.app.modules.activityFeed1;

class ReloadTask implements Runnable {
    final AddPostFragment owner;

    ReloadTask(AddPostFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void run() {
        owner.requestGalleryPermission();
    }
}
