package com.lanlatia.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVpnService;

import java.io.FileOutputStream;

/**
 * The start (README): runs the app in its host, Robolectric, against the API stand-in, as the
 * launcher does, until the home screen shows; prints its texts and saves target/home.png.
 * Not part of the test run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Called directly because this class does not extend AppHarness, so no @Before or @After
        // runs.
        AppHarness.startServer();
        ShadowVpnService.setPrepareResult(null);
        MainActivity activity = AppHarness.launch(Intent.ACTION_MAIN);
        AppHarness.home(activity);
        View screen = activity.getWindow().getDecorView();
        System.out.println("---- home screen ----\n" + AppHarness.texts(screen));
        // Real pixels need GraphicsMode NATIVE. The qualifiers fix the screen at 360×720 dp, which
        // xhdpi (2×) draws at 720×1440 px.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // Relative to the working directory. The target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/home.png");
        AppHarness.stopServer();
    }
}
