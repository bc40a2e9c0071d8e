package com.melvovio.app.views.zxing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZXingScannerViewTest {

    private static final int SIZE = 240;

    /**
     * A camera frame showing a QR code hands its text to the result handler once; the scanner then
     * waits, and reads again only after prepare(), as the check-in screen restarts it.
     */
    @Test
    public void frameWithCodeReachesTheHandlerOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZXingScannerView scanner = new ZXingScannerView(activity);
        final List<String> codes = new ArrayList<>();
        scanner.setResultHandler(new ZXingScannerView.ResultHandler() {
            @Override
            public void handleResult(Result result) {
                codes.add(result.getText());
            }
        });
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(SIZE, SIZE);
        camera.setParameters(parameters);

        scanner.prepare();
        scanner.onPreviewFrame(blankFrame(), camera);
        scanner.onPreviewFrame(frame("ACCESS-4711"), camera);
        scanner.onPreviewFrame(frame("ACCESS-4712"), camera);
        assertEquals(Arrays.asList("ACCESS-4711"), codes);

        scanner.prepare();
        scanner.onPreviewFrame(frame("ACCESS-4712"), camera);
        assertEquals(Arrays.asList("ACCESS-4711", "ACCESS-4712"), codes);
    }

    /** An NV21 frame: the luminance plane of the code (black 0, white 255), then the colour plane. */
    private static byte[] frame(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        byte[] data = new byte[SIZE * SIZE * 3 / 2];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                data[y * SIZE + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return data;
    }

    private static byte[] blankFrame() {
        byte[] data = new byte[SIZE * SIZE * 3 / 2];
        Arrays.fill(data, 0, SIZE * SIZE, (byte) 255);
        return data;
    }
}
