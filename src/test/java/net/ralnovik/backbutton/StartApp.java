/*
 * Runs the app in Robolectric on a 360 × 640 dp xhdpi screen: it starts servers from
 * `StubServers`, installs providers through `TestHost`, launches the manifest's launcher activity,
 * prints its visible texts and writes a PNG screenshot.
 */
package net.ralnovik.backbutton;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServers;

/**
 * The start (README): the app in its host, Robolectric. Starts the stand-in servers, creates the
 * manifest's providers, launches the launcher activity, prints its texts and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Started before any app code runs and stopped in `finally`, so a failing step still
        // releases the servers.
        StubServers servers = StubServers.start(Paths.get("stubs/server/app_list.json"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            TestHost.installProviders(app);
            // The activity class is taken from the launcher intent and loaded by name, so it
            // follows whatever the manifest declares.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Idling runs posted layout and startup work, so sizes and texts are final before they
            // are read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Started " + app.getClass().getName() + ", showing " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // The bitmap takes the laid-out decor size; at xhdpi (2 px per dp) a 360 × 640 dp
            // screen gives up to 720 × 1280 px.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Relative to the working directory; the "target" directory must already exist or
            // `FileOutputStream` throws.
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            servers.stop();
        }
    }

    /**
     * Walks the tree depth-first and stops at any view that is not visible, children included. A
     * `TextView` with text prints that text; any other view, an empty `TextView` included, prints
     * its content description in brackets if it has one.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
