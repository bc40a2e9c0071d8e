/*
 * Runnable that, when run, clears the picture of the PictureFormField it was built with.
 */
package com.melvovio.app.utils.forms;

class FieldRunnable implements Runnable {
    final PictureFormField owner;

    FieldRunnable(PictureFormField pictureFormField) {
        owner = pictureFormField;
    }

    @Override
    public void run() {
        owner.clearPicture();
    }
}
