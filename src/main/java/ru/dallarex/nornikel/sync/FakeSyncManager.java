/*
 * Reports requested sync groups as finished, either after a fixed delay or after running
 * App.init() again in the background. startSync, addSync or auth fill syncQueue, and syncNext
 * marks the manager started and passes the whole queue to execute. execute schedules one
 * completion per group and then resets state through stopSync. Most groups are reported through
 * the calling thread's Handler, while FirstTasks and CommonTasks run a RefreshDbTask and report
 * when it finishes. Listeners registered with addListener get a SyncEvent per group, and every
 * event these paths fire is marked successful.
 */
package ru.dallarex.nornikel.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.db.models.LogModel;
import ru.dallarex.nornikel.db.models.Login;
import ru.dallarex.nornikel.utils.Utils;
import ru.cdc.optimum.PlatformVariables;

public class FakeSyncManager {
    private static final String TAG = FakeSyncManager.class.getSimpleName();

    public static final String GROUP_AUTH = "Auth";
    public static final String GROUP_USERS = "User";
    public static final String GROUP_CONTENT = "Content";
    public static final String GROUP_TREE_LEVEL = "RequestTreeLevel";
    public static final String GROUP_FIRST = "FirstTasks";
    public static final String GROUP_TASK_LIST = "CommonTasks";
    public static final String GROUP_TASK_DETAILS = "TaskUpdate";
    public static final String GROUP_EXECUTION_RESPONSES = "ExecutionResponses";
    private Context context;
    /**
     * Writable database opened once in the constructor; the PlatformVariables updates below write
     * to it.
     */
    private SQLiteDatabase db;

    /**
     * A set, so adding the same listener twice keeps a single entry and it is notified once per
     * event.
     */
    private Set<ISyncListener> listeners = new HashSet<>();
    /**
     * Groups waiting to run, head first; stopSync sets it to null, which is why readers check for
     * null before using it.
     */
    private LinkedList<String> syncQueue = new LinkedList<>();
    private String currentSyncGroup;
    /**
     * Volatile so a read from another thread sees the latest value; set true by syncNext and back
     * to false by the stopSync at the end of execute.
     */
    private volatile boolean isStarted = false;
    private SQLiteOpenHelper dbHelper;

    /**
     * Opens the writable database right away on the calling thread; init then pushes the stored
     * user id when the user is authorized.
     */
    public FakeSyncManager(Context context, SQLiteOpenHelper dbHelper) {
        Log.d(TAG, "constructor");
        this.context = context;
        this.db = dbHelper.getWritableDatabase();
        this.dbHelper = dbHelper;

        init();
    }

    public boolean isStarted() {
        Log.d(TAG, "isStarted:" + isStarted);
        return isStarted;
    }

    public String getCurrentSyncGroup() {
        Log.d(TAG, "getCurrentSyncGroup:" + currentSyncGroup);
        return currentSyncGroup;
    }

    public void addListener(ISyncListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ISyncListener listener) {
        listeners.remove(listener);
    }

    /**
     * Replaces any earlier queue with the given groups and runs them at once; while a run is
     * active it returns false and queues nothing. An empty groups array reaches syncNext with an
     * empty queue and only resets state.
     */
    public boolean startSync(String... groups) {
        Log.d(TAG, "startSync:" + groups.length);
        if (isStarted) {
            Log.i(TAG, "Sync already started...");
            return false;
        }
        syncQueue = new LinkedList<>(Arrays.asList(groups));

        syncNext();
        return true;
    }

    /**
     * Because execute ends with stopSync, isStarted is normally false again by the time startSync
     * returns, so a later call usually starts a new run holding just this group.
     */
    public void addSync(String group) {
        if (!isStarted) startSync(group);
        else syncQueue.addLast(group);
    }

    /**
     * During a run the group is inserted at the head unless it is already queued somewhere, so
     * repeated calls don't stack duplicate entries.
     */
    private void addSyncFirst(String group) {
        if (!isStarted) startSync(group);
        else if (!syncQueue.contains(group)) syncQueue.addFirst(group);
    }

    public void updateUserId(long userId) {
    }

    public void updateLogin(String loginMd5) {
    }

    /**
     * Writes the two id lists as separate platform variables, each with its own commit.
     */
    public void updateTaskVariables(String documentIds, String instructionIds) {
        PlatformVariables.newInstance(db).set("@documentIds", documentIds).commit(db);
        PlatformVariables.newInstance(db).set("@instructionIds", instructionIds).commit(db);
    }

    public void updateTreeLevelId(long id) {
        PlatformVariables.newInstance(db).set("@treeLevelId", "" + id).commit(db);
    }

    public void setCredentials() {
        String token = App.getPrefs().getToken(); // может быть null

        Utils.isEmpty(token);
    }

    /**
     * Records the stored login hash, then runs the Auth group ahead of anything already queued.
     */
    public void auth() {
        Log.i(TAG, "auth");
        updateLogin(App.getPrefs().getLoginMD5());
        addSyncFirst(GROUP_AUTH);
    }

    public void onSynchronizationStart() {
        Log.i(TAG, "Sync started = " + currentSyncGroup);

        if (null != currentSyncGroup) {
            if (!currentSyncGroup.equals(GROUP_AUTH)) {
                Utils.writeLog("update." + currentSyncGroup + ".start", LogModel.LogType.WARN, "");
            } else {
                Utils.writeLog("auth.start", LogModel.LogType.WARN, "");
            }
        }
    }

    public void onComplete() {
        Log.i(TAG, "onComplete()");
    }

    public void onSynchronizationEnd() {

    }

    /**
     * Drops the head of the queue, clears stored logs and writes a success log, refreshes user
     * prefs after Auth, starts whatever remains, and only then notifies listeners. So when
     * listeners are called, isStarted and the queue already reflect the follow-up run.
     */
    public void onSynchronizationGroupEnd(@NonNull String groupName) {
        Log.i(TAG, "Sync " + groupName);
        String finishedGroup = groupName;

        // The queue may be null after stopSync, and this check avoids calling remove on it.
        if (null != syncQueue && !syncQueue.isEmpty())
            syncQueue.remove();

        if (currentSyncGroup != null) {
            App.getDataManager().clearLogs();
            if (!currentSyncGroup.equals(GROUP_AUTH))
                Utils.writeLog("update." + currentSyncGroup + ".success", LogModel.LogType.WARN, "");
            else
                Utils.writeLog("auth.success", LogModel.LogType.WARN, "");
        }


        // Tests the group name that was passed in rather than currentSyncGroup, so prefs are
        // refreshed whenever Auth is reported.
        if (finishedGroup.equals(GROUP_AUTH))
            updateUserPrefs();

        syncNext();
        fireSyncEvent(true, finishedGroup);
    }

    /**
     * An exception while reading prefs is logged and swallowed, so construction still completes.
     */
    private void init() {
        try {
            if (App.getPrefs().isAuthorized())
                updateUserId(App.getPrefs().getUserId());
        } catch (Exception e) {
            Log.e(TAG, "Failed to init Synchronization", e);
        }
    }

    /**
     * A null or empty queue ends the run. Otherwise the whole queue goes to execute in one call
     * rather than one group at a time.
     */
    private void syncNext() {
        if (null == syncQueue || syncQueue.isEmpty()) {
            Log.i(TAG, "SyncQueue is empty.");
            stopSync();
            return;
        }

        isStarted = true;

        execute(db, syncQueue);
    }

    private void fireSyncEvent(boolean successful, String finishedGroup) {
        Log.i(TAG, "fireSyncEvent() successful:" + successful + " finishedGroup:" + finishedGroup);
        // No event is built when nobody is listening.
        if (null == listeners || listeners.isEmpty()) return;

        SyncEvent event = new SyncEvent();
        event.syncGroup = finishedGroup;
        event.successful = successful;

        // Iterates a copy, so a listener may remove itself inside onSyncEvent.
        for (ISyncListener listener : new HashSet<>(listeners))
            listener.onSyncEvent(event);
    }

    /**
     * Copies the user id, login and session id of the stored Login into prefs, with the session id
     * saved as the token, and does nothing when no Login is available. The id is also passed to
     * the manager returned by App.getSyncManager().
     */
    public void updateUserPrefs() {
        Login login = App.getDataManager().getLogin();
        Log.d(TAG, "updateUserPrefs()" + (login == null ? "" : login.getLogin()));
        if (login == null) return;

        long userId = login.getUserId();
        App.getPrefs().setUserId(userId);
        App.getPrefs().setLoginMD5(login.getLogin());
        App.getPrefs().setToken(login.getSessionId());
        App.getSyncManager().updateUserId(userId);
    }

    /**
     * Sets the queue to null rather than clearing it, so every reader must check for null, and
     * startSync builds a new list next time.
     */
    private void stopSync() {
        currentSyncGroup = null;
        isStarted = false;
        syncQueue = null;
    }

    /**
     * Schedules one completion per group in queue order, then calls stopSync before any of them
     * fire. For example, with [Auth, CommonTasks], Auth gets an event 3000 ms later through this
     * thread's Handler, CommonTasks starts a RefreshDbTask, and the manager is already stopped
     * when either one reports.
     */
    void execute( @NonNull SQLiteDatabase db, @NonNull LinkedList<String> groups )
    {
        Log.d(TAG,"execute");
        int waitInterval = 3000;
        for (String group : groups) {
            if (!group.equals(FakeSyncManager.GROUP_FIRST) && !group.equals(FakeSyncManager.GROUP_TASK_LIST) ) {
                Log.d(TAG, "group: " + group + " create handler, wait " + waitInterval);
                // report the group as finished after a delay
                Handler h = new Handler();
                final String groupFinal = group;
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fireSyncEvent(true, groupFinal);
                    }
                }, waitInterval);
            }
            else{
                Log.d(TAG, "group: " + group + " refresh DB");
                RefreshDbTask t = new RefreshDbTask(group);
                t.execute();
            }
        }
        stopSync();
    }

    /**
     * Runs App.init() off the main thread and reports its group as successful once it is done; the
     * Boolean result is not read.
     */
    private class RefreshDbTask extends AsyncTask<Void, Void, Boolean>
    {
        String syncGroup;
        public RefreshDbTask(String group)
        {
            syncGroup = group;
        }
        @Override
        protected Boolean doInBackground( Void... params )
        {
            Log.d(TAG,"group: " + syncGroup + " run refresh db task");
            App.init();
            return true;
        }

        @Override
        protected void onPostExecute( Boolean aBoolean )
        {
            super.onPostExecute( aBoolean );
            Log.d(TAG,"group: " + syncGroup + " complete refresh db task");
            // onPostExecute runs on the main thread, so listeners are notified there.
            fireSyncEvent(true, syncGroup);
        }
    }
}
