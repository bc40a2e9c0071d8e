package com.melvovio.app.views.zxing;

/**
 * Which camera the scanner opens. reset() goes back to the first back-facing camera.
 */
public class CameraConfig {

    /**
     * -1 opens the device's default camera.
     */
    static int cameraId = -1;

    public static void reset() {
        cameraId = -1;
    }

    /**
     * Opens the first camera facing the side last chosen (PrefsHelper.Camera: "front" or "back")
     * from now on.
     */
    public static void useLastUsedCamera(android.content.Context context) {
        int facing = "front".equals(com.melvovio.app.utils.PrefsHelper.Camera.getLastUsedCamera(context))
                ? android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT : android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); i++) {
            android.hardware.Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                return;
            }
        }
    }
}
