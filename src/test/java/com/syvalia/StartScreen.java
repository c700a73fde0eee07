/*
 * Starts both servers, runs StartActivity, then builds and shows the activity it hands off to. It
 * prints that screen's visible texts and saves a PNG of its decor view. The qualifiers fix the
 * screen size, and NATIVE graphics mode makes draw produce real pixels.
 */
package com.syvalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.syvalia.stubs.appsync.AppSyncServer;
import com.syvalia.stubs.cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): starts the cloud and AppSync server stand-ins, launches StartActivity under
 * Robolectric, prints the texts the screen shows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartScreen {

    @Test
    public void start() throws Exception {
        // startServer returns only once the app's API URL points at this server.
        CloudServer server = AppRun.startServer();
        AppSyncServer appSync = AppSyncServer.start();
        try {
            Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            Intent next = shadowOf(start).getNextStartedActivity();
            // The next activity is built from the class name in the hand-off intent, with that
            // intent passed along so its extras reach it.
            Activity screen = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
                    .setup().visible().get();
            // A condition that is already true lets Loop.until run the looper once before the
            // screen is read.
            AppRun.waitFor(() -> true);
            View decor = screen.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            AppRun.texts(decor, texts);
            System.out.println("Screen: " + screen.getClass().getName());
            for (String text : texts) System.out.println("  " + text);
            // The bitmap takes the decor view's laid-out size, which the qualifiers above set.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the file lands under target in the
            // directory the tests run from.
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            appSync.stop();
            server.stop();
        }
    }
}
