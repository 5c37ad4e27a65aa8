/*
 * Holds process-wide state in static fields read through static getters: preferences, the
 * database-backed data manager, the sync manager, a stored fragment mediator and the foreground
 * activity. On start it registers itself for activity lifecycle callbacks, sets self and runs
 * init(). init() opens the database, builds the sync manager on the same helper and applies any
 * pending schema update. The resume, pause and destroy callbacks keep currentActivity pointing at
 * the resumed activity, or null.
 */
package ru.dallarex.nornikel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.IOException;

import ru.dallarex.nornikel.db.DataManager;
import ru.dallarex.nornikel.db.DbImportHelper;
import ru.dallarex.nornikel.interfaces.IFragmentMediator;
import ru.dallarex.nornikel.sync.FakeSyncManager;
import ru.dallarex.nornikel.utils.Utils;
import ru.cdc.optimum.db.DbOpenHelper;

public class App extends Application implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = App.class.getSimpleName();

    private static final Preferences prefs = new Preferences();

    /**
     * Null before the first resume, and between a pause and the next resume.
     */
    private static AppCompatActivity currentActivity;
    private static DataManager dataManager;
    private static FakeSyncManager syncManager;

    public static App self;

    private static IFragmentMediator fragmentMediator;

    public static AppCompatActivity getCurrentActivity() {
        return currentActivity;
    }

    public static Preferences getPrefs() {
        return prefs;
    }

    public static DataManager getDataManager() {
        return dataManager;
    }

    public static FakeSyncManager getSyncManager() {
        return syncManager;
    }

    public static void storeFragmentMediator(IFragmentMediator m) {
        fragmentMediator = m;
    }

    public static IFragmentMediator getFragmentMediator() {
        return fragmentMediator;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        prefs.initialize(this);

        // Must be assigned before init(), which dereferences self to build the database helpers.
        self = this;

        init();

        Utils.prepareDirectories(getApplicationContext(), true, false);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so that the rest of startup can load classes from
        // secondary dex files.
        MultiDex.install(this);
    }

    public static void init() {
        Log.d(TAG, "init App");
        SQLiteOpenHelper helper;
        try {
            DbImportHelper importHelper = new DbImportHelper(self);
            helper = importHelper;
            // If copying the bundled database throws IOException, the catch builds a DbOpenHelper
            // instead, and dataManager and helper end up on that same helper.
            importHelper.createDataBase();
            dataManager = new DataManager(helper);
        } catch (IOException e) {
            Log.e(TAG, " Can't copy db, use CDC!", e);
            DbOpenHelper dbOpenHelperTmp = new DbOpenHelper(
                    self,
                    Const.XML_FILE_NAME,
                    "nn_1.db",
                    null,
                    1
            );
            dataManager = new DataManager(dbOpenHelperTmp);
            helper = dbOpenHelperTmp;
        }

        // Created only on the first call, so a later init() replaces dataManager but keeps the
        // sync manager bound to the first helper.
        if (syncManager == null)
            syncManager = new FakeSyncManager(self.getApplicationContext(), helper);

        // Runs after dataManager is assigned, because checkUpdate reads the scheme through
        // App.getDataManager().
        AppUpdate.checkUpdate(self.getApplicationContext());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every activity that reaches resume must be an AppCompatActivity, or this cast throws.
        currentActivity = (AppCompatActivity) activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        clearActivityReferences(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        clearActivityReferences(activity);
    }

    /**
     * Clears only when the given activity is the tracked one. When A is left for B, A's pause
     * clears the field and B's resume sets it, so A's later destroy must not wipe B.
     */
    private void clearActivityReferences(Activity activity) {
        if (currentActivity != null && currentActivity.equals(activity))
            currentActivity = null;
    }
}
