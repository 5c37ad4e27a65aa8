/*
 * Launches the app the way the launcher would and writes a PNG of its first screen. It reads the
 * launch intent from the package manager, loads the component class by name, sets up that activity
 * and runs the main looper. It then draws the decor view into an ARGB bitmap and saves it under
 * target. The tablet system property switches to landscape tablet qualifiers before anything is
 * built and also picks the file name.
 */
package ru.dallarex.nornikel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric hosts the app. Creates the application from the manifest, launches the
 * launcher activity as a tap on its icon would, and saves a PNG of the screen under target/.
 * Run: mvn -q test -Dtest=StartApp [-Dtablet=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port", application = App.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        boolean tablet = Boolean.getBoolean("tablet");
        // Set before the activity is built, so its resources resolve for the tablet configuration.
        if (tablet)
            RuntimeEnvironment.setQualifiers("sw720dp-w1280dp-h800dp-land");

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs queued layout work first; Bitmap.createBitmap throws if the decor view still has
        // zero width or height.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream fails if target does not
        // exist.
        File png = new File("target", tablet ? "start-tablet.png" : "start-phone.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + launcher.getSimpleName() + " saved to " + png);
    }
}
