package com.melvovio.app.views.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.List;

/**
 * The barcode scanner: shows the camera's picture and reads each frame with zxing until a code is
 * found, which goes to the ResultHandler. After a result the scanner waits; prepare() and start()
 * make it read again.
 */
public class ZXingScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private final SurfaceView preview;
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private ResultHandler resultHandler;
    private boolean autoFocus;
    private boolean flashOn;
    private boolean scanning;
    private boolean surfaceReady;

    public ZXingScannerView(Context context) {
        this(context, null);
    }

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        applyParameters();
    }

    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = CameraConfig.cameraId < 0 ? Camera.open() : Camera.open(CameraConfig.cameraId);
        } catch (RuntimeException e) {
            // No camera, or it is in use or not permitted.
            Log.w("ZXingScannerView", "camera not available", e);
            camera = null;
            return;
        }
        if (camera == null) {
            return;
        }
        applyParameters();
        prepare();
        start();
    }

    public void stopCamera() {
        if (camera == null) {
            return;
        }
        scanning = false;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public void toggleFlash() {
        flashOn = !flashOn;
        applyParameters();
    }

    /**
     * Makes the scanner read frames again.
     */
    public void prepare() {
        scanning = true;
    }

    /**
     * Starts the picture and the reading of the next frame.
     */
    public void start() {
        if (camera == null) {
            return;
        }
        try {
            if (surfaceReady) {
                camera.setPreviewDisplay(preview.getHolder());
            }
            camera.startPreview();
        } catch (IOException e) {
            Log.w("ZXingScannerView", "preview not available", e);
        }
        camera.setOneShotPreviewCallback(this);
    }

    private void applyParameters() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (autoFocus && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        }
        camera.setParameters(parameters);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!scanning || resultHandler == null || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result = decode(data, size.width, size.height);
        if (result != null) {
            scanning = false;
            resultHandler.handleResult(result);
        } else {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * Reads a code from the luminance (first width*height bytes) of a preview frame; null when
     * there is none.
     */
    private Result decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    public interface ResultHandler {
        void handleResult(Result result);
    }
}
