package ru.dallarex.nornikel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ru.dallarex.nornikel.utils.Crypto;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the main looper, a signed-in user, the started activity, a PNG. */
final class TestSupport {
    static final String PIN = "1357";

    private TestSupport() {
    }

    /** Runs the main looper for the given seconds (FakeSyncManager answers after 3 s). */
    static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The demo user as FakeSyncManager's Auth leaves it, with PIN set and tasks just synced (so the
     * scheduled sync stays quiet): the state after login.
     */
    static void signIn() {
        App.getSyncManager().updateUserPrefs();
        Crypto.savePin(PIN);
        App.getPrefs().setCanExit(true);
        App.getPrefs().setLastInputPinDate(new java.util.Date());
        App.getPrefs().setTaskSyncDate(new java.util.Date());
    }

    /** MainActivity as PinActivity opens it after a correct PIN. */
    static MainActivity main() {
        signIn();
        Intent intent = new Intent(App.self, MainActivity.class).putExtra("firstTime", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(1);
        return activity;
    }

    /** The activity that the given one started last, created and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Saves a PNG of the activity's screen under target/ (for a person to look at). */
    static File png(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
