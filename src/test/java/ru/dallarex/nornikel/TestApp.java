package ru.dallarex.nornikel;

import java.lang.reflect.Field;

/**
 * Robolectric's application in the tests (found by its name): a device process starts App once,
 * while Robolectric starts it again for every test in one JVM. Dropping the sync manager that an
 * earlier test made gives each test its own, with its own database and no stale listeners.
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
        super.onCreate();
    }
}
