/*
 * Tests MainActivity's timed sync, the alert shown for a queued action the server refused, and the
 * PIN prompt after the app is resumed. The schedule test runs in real time. synced sets the
 * frequency and the last sync date, restarts the timer, then polls every 100 ms, running the main
 * looper each time. It reports a sync once the stored task sync date changes. The conflict test
 * queues an execution, answers it through DataRulesTest.respond, and follows the alert into the
 * to-send list. The lock test pauses and resumes one activity controller after moving the last PIN
 * date back.
 */
package ru.dallarex.nornikel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.db.models.TaskExecution;
import ru.dallarex.nornikel.fragments.ListTaskFragment;
import ru.dallarex.nornikel.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main activity on the phone: scheduled sync, the sync-conflict alert, the PIN after inactivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class MainActivitySyncAndLockTest {
    /**
     * One minute in milliseconds, used to shift the stored sync and PIN dates into the past.
     */
    private static final long MIN = 60000L;

    /** Frequency 1/2/3 = 15/30/60 minutes since the last sync, 0 = never, only with a network; the timer's first run after 1 s. */
    @Test
    public void scheduledSyncFollowsFrequency() throws Exception {
        MainActivity main = TestSupport.main();
        App.getPrefs().setNeedFirstSync(false);
        // Frequency 0 must not sync even 120 minutes after the last sync.
        assertNoSync(main, 0, 120);
        // Frequency 2 is 30 minutes, and 16 minutes have passed; frequency 3 is 60 minutes, and 45
        // have passed.
        assertNoSync(main, 2, 16);
        assertNoSync(main, 3, 45);
        ConnectivityManager cm = (ConnectivityManager) App.self.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the last case.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // With frequency 1 (15 minutes), 16 minutes ago would be due, so only the missing network
        // prevents the sync.
        assertNoSync(main, 1, 16); // no network
        shadowOf(cm).setActiveNetworkInfo(network);
        // Allows 10 s for the positive case, while assertNoSync waits 1.5 s, just past the timer's
        // first run at 1 s.
        assertTrue(synced(main, 1, 16, 10000));
    }

    private static void assertNoSync(MainActivity main, int frequency, int minutesAgo) throws Exception {
        assertEquals("frequency " + frequency, false, synced(main, frequency, minutesAgo, 1500));
    }

    /** Whether the timer, restarted, syncs within the given real time (it first runs after 1 s). */
    private static boolean synced(MainActivity main, int frequency, int minutesAgo, int millis) throws Exception {
        App.getPrefs().setSettingsFrequency(frequency);
        // minutesAgo * MIN multiplies an int by a long, so the product is a long and cannot
        // overflow an int.
        long last = System.currentTimeMillis() - minutesAgo * MIN;
        App.getPrefs().setTaskSyncDate(new Date(last));
        main.updateSchedule(true);
        // Polls in 100 ms steps, for example 15 times for 1500 ms.
        for (int waited = 0; waited < millis; waited += 100) {
            Thread.sleep(100);
            TestSupport.idle(0);
            // A changed date is the only sign of a sync the test can see; any change counts.
            if (App.getPrefs().getTaskSyncDate().getTime() != last)
                return true;
        }
        return false;
    }

    /** A queued action the server refused: the alert, and its first button opens the to-send list. */
    @Test
    public void syncConflictAlertOpensToSendList() {
        MainActivity main = TestSupport.main();
        Task task = App.getDataManager().getTasks(1001, 2, null).get(0);
        App.getDataManager().insertTaskExecution(new TaskExecution(task, "Sign", null, null, 1001));
        // No response exists yet, so the action stays queued and no alert appears.
        Utils.startExecutionResponseSync();
        TestSupport.idle(4);
        assertNull("no response yet, no alert", ShadowAlertDialog.getLatestAlertDialog());

        // Takes the id of the only queued execution so the response can target it.
        String exeId = App.getDataManager().getTasksToSend(false).get(0).taskExecuteId;
        DataRulesTest.respond(exeId, false, "Документ уже подписан");
        Utils.startExecutionResponseSync();
        TestSupport.idle(4);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The refused action stays queued, so the to-send counter still reads 1.
        assertEquals("1", ((TextView) main.findViewById(R.id.menu_cnt_to_send)).getText().toString());

        alert.findViewById(R.id.alert_positive).performClick();
        TestSupport.idle(1);
        ListTaskFragment list = (ListTaskFragment) App.getFragmentMediator().getCurrentFragment();
        // The to-send list is the list fragment opened with menu key 1.
        assertEquals(1, list.getArguments().getInt(ListTaskFragment.MENU_BUNDLE_KEY));
        ListView view = (ListView) main.findViewById(R.id.list_task);
        assertEquals(1, view.getAdapter().getCount());
        // The server's refusal text is carried onto the queued task's row.
        assertEquals("Документ уже подписан", ((Task) view.getAdapter().getItem(0)).responceMessage);
    }

    /** Back after 5 minutes away the PIN is asked again; sooner it is not. */
    @Test
    public void pinAskedAgainAfterInactivity() {
        TestSupport.signIn();
        Intent intent = new Intent(App.self, MainActivity.class).putExtra(MainActivity.KEY_FIRST_TIME, false);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Right after setup, nothing else is started.
        assertNull(shadowOf(c.get()).getNextStartedActivity());

        c.pause();
        // Four minutes is under the five-minute limit, so no PIN screen follows.
        App.getPrefs().setLastInputPinDate(new Date(System.currentTimeMillis() - 4 * MIN));
        c.resume();
        assertNull(shadowOf(c.get()).getNextStartedActivity());

        c.pause();
        // Six minutes is over it, so resuming starts PinActivity.
        App.getPrefs().setLastInputPinDate(new Date(System.currentTimeMillis() - 6 * MIN));
        c.resume();
        TestSupport.next(c.get(), PinActivity.class);
    }
}
