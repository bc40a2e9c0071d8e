/*
 * Runnable for the picture dialog's gallery option; running it starts PictureFormField's gallery
 * permission check.
 */
package com.melvovio.app.utils.forms;

class GalleryAction implements Runnable {

    final PictureFormField owner;

    GalleryAction(PictureFormField owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.checkGalleryPermission();
    }
}
