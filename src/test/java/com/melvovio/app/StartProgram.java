package com.melvovio.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program as its host does: the API stand-in comes up, the manifest's launcher
 * activity is launched, the start runs (getApp, getEvent, splash, launcher or login). Then it
 * prints the texts of the screen reached and writes a picture of it to target/start-screen.png
 * (-Dstart.png=... for another file). README: mvn -q test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        int port = ApiServer.start();
        System.out.println("API stand-in on http://127.0.0.1:" + port + "/api/");

        AppHost host = new AppHost();
        Activity first = host.launch();
        System.out.println("Launched " + first.getClass().getName());
        boolean reached = host.runUntil(a -> a instanceof BaseLauncher || a instanceof Login, 60000);
        host.run(1500);

        Activity screen = host.top();
        System.out.println((reached ? "Screen reached: " : "Still starting: ") + screen.getClass().getName()
                + " \"" + screen.getTitle() + "\"");
        for (String text : AppHost.texts(screen)) {
            System.out.println("  " + text);
        }

        View view = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start-screen.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
