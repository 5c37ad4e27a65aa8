/*
 * Tests DataManager rules straight against nn_1.db. The first test queues two task executions,
 * writes server answers as ExecutionResponse rows and lets checkTaskExecution apply them, then
 * checks the queue, the conflicts and the archive. The second test drops tables, rolls the stored
 * scheme name back and reruns App.init, then checks which tables the upgrade recreated. The tests
 * reach SQLite through a separate connection opened by db().
 */
package ru.dallarex.nornikel;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.dallarex.nornikel.db.DataManager;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.db.models.TaskExecution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The data rules the lists rest on, through DataManager as the app calls it, on the demo data. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    /**
     * Opens a read-write connection of its own, separate from DataManager's; the caller must close
     * it.
     */
    static SQLiteDatabase db() {
        return SQLiteDatabase.openDatabase(App.self.getDatabasePath("nn_1.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** The server's answer to a queued item, as the ExecutionResponses group brings it. */
    static void respond(String exeId, boolean success, String message) {
        SQLiteDatabase db = db();
        // IsSuccess is stored as 1 or 0, and the message stays null for a success.
        db.execSQL("INSERT INTO ExecutionResponse (ExecuteId, IsSuccess, Message) VALUES (?, ?, ?)",
                new Object[]{exeId, success ? 1 : 0, message});
        db.close();
    }

    private static List<Long> ids(List<Task> tasks) {
        List<Long> ids = new ArrayList<>();
        for (Task t : tasks)
            ids.add(t.id);
        return ids;
    }

    /** Success: out of the queue into the archive; failure: stays queued with the message, a conflict. */
    @Test
    public void responsesApplied() {
        DataManager dm = App.getDataManager();
        Task ok = dm.getTasks(1001, 1, null).get(0);
        Task bad = dm.getTasks(1001, 2, null).get(0);
        dm.insertTaskExecution(new TaskExecution(ok, "Agree", null, null, 1001));
        dm.insertTaskExecution(new TaskExecution(bad, "Sign", null, null, 1001));
        // Answers every queued item by its execute id: the ok task succeeds with no message, and
        // every other one fails with "Отказано".
        for (Task t : dm.getTasksToSend(false))
            respond(t.taskExecuteId, t.id == ok.id, t.id == ok.id ? null : "Отказано");
        // Answers sit unapplied until checkTaskExecution runs, so no conflict may show yet.
        assertTrue(dm.getSyncConflicts().isEmpty());

        dm.checkTaskExecution();
        List<Task> left = dm.getTasksToSend(true);
        // After applying, only the failed item is still queued, and it carries the server's
        // message.
        assertEquals(Arrays.asList(bad.id), ids(left));
        assertEquals("Отказано", left.get(0).responceMessage);
        // The conflict is reported as the task id in string form.
        assertEquals(Arrays.asList(String.valueOf(bad.id)), dm.getSyncConflicts());
        assertTrue(ids(dm.getTasksArchived(null)).contains(ok.id));
        // The successful task moves to the archive and is gone from the full list, queried here
        // with -1 for both filters.
        assertFalse(ids(dm.getTasks(-1, -1, null)).contains(ok.id));
    }

    /** An old scheme: App.init runs the update scripts from that scheme on. */
    @Test
    public void oldSchemeUpgraded() {
        // nn_trans_4 is the current scheme; each part below sets an older name and expects
        // App.init to bring it back to nn_trans_4.
        assertEquals("nn_trans_4", App.getDataManager().checkUpdateScheme());
        SQLiteDatabase db = db();
        db.execSQL("DROP TABLE Setting");
        db.execSQL("DROP TABLE ExecutionResponse");
        // With the scheme rolled back to nn_trans_3, only the scripts after it run, so
        // ExecutionResponse is recreated while Setting stays missing.
        db.execSQL("UPDATE PLAT_Configuration SET Value = 'nn_trans_3' WHERE Name = 'SchemeName'");
        App.init();
        assertEquals("nn_trans_4", App.getDataManager().checkUpdateScheme());
        assertEquals(1, tables(db, "ExecutionResponse"));
        assertEquals("only the scripts after the scheme run", 0, tables(db, "Setting"));

        db.execSQL("DROP TABLE Postpone");
        // From nn_trans_1 the later scripts also run, recreating both Setting and Postpone and
        // restoring the store period "14".
        db.execSQL("UPDATE PLAT_Configuration SET Value = 'nn_trans_1' WHERE Name = 'SchemeName'");
        App.init();
        assertEquals("nn_trans_4", App.getDataManager().checkUpdateScheme());
        assertEquals(2, tables(db, "Setting") + tables(db, "Postpone"));
        assertEquals("14", App.getDataManager().getStorePeriod());
        // The connection stays open across both App.init calls and is closed only at the end.
        db.close();
    }

    private static long tables(SQLiteDatabase db, String name) {
        // Returns 1 if a table with this exact name exists in sqlite_master and 0 if not.
        return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{name});
    }
}
