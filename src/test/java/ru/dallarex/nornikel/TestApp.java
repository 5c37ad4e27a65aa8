package ru.dallarex.nornikel;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

/**
 * Robolectric's application in the tests (found by its name): a device process starts App once,
 * while Robolectric starts it again for every test in one JVM. Dropping the sync manager that an
 * earlier test made gives each test its own, with its own database and no stale listeners.
 * AsyncTasks (the database refresh, the attachment loader) run their background part at once on
 * the calling thread, so no test races them; their results still arrive through the main looper.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        try {
            Field syncManager = App.class.getDeclaredField("syncManager");
            syncManager.setAccessible(true);
            syncManager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        super.onCreate();
    }
}
