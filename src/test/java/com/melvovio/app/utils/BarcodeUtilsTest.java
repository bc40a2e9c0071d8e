package com.melvovio.app.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The profile's scan code, header images and shared files.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeUtilsTest {

    @Test
    public void scanCodeIsDrawnAsAReadableCode128() throws Exception {
        Bitmap code = BarcodeUtils.encode("REG-4711", BarcodeFormat.CODE_128, 400, 120);

        assertEquals(400, code.getWidth());
        assertEquals(120, code.getHeight());
        int[] pixels = new int[400 * 120];
        code.getPixels(pixels, 0, 400, 0, 0, 400, 120);
        assertEquals(Color.WHITE, pixels[0]);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(400, 120, pixels)));
        assertEquals("REG-4711", new Code128Reader().decode(image).getText());
    }

    @Test
    public void headerImagesAreScaledToTheScreenWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int width = activity.getResources().getDisplayMetrics().widthPixels;

        Bitmap scaled = BitmapUtils.processBitmap(activity, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));

        assertEquals(width, scaled.getWidth());
        assertEquals(Math.round(width / 2f), scaled.getHeight());
    }

    @Test
    public void filesAreCopiedIntoNewFolders() throws Exception {
        File source = File.createTempFile("share", ".jpeg");
        FileOutputStream out = new FileOutputStream(source);
        out.write(new byte[]{1, 2, 3, 4, 5});
        out.close();
        File target = new File(Files.createTempDirectory("pictures").toFile(), "sub/TCShare.jpeg");

        assertTrue(FileUtils.copyFile(source, target));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Files.readAllBytes(target.toPath()));
    }
}
