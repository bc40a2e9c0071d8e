package com.melvovio.app.utils.forms;

class CameraAction implements Runnable {

    final PictureFormField owner;

    CameraAction(PictureFormField owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.checkCameraPermission();
    }
}
