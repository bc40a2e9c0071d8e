/*
 * Runnable that, when run, calls checkCameraPermission on the PictureFormField given to its
 * constructor.
 */
package com.melvovio.app.utils.forms;

class CameraPermissionRunnable implements Runnable {
	final PictureFormField outer;
	CameraPermissionRunnable(PictureFormField pictureFormField) {
		outer = pictureFormField;
	}
	@Override
	public void run() {
		outer.checkCameraPermission();
	}
}
