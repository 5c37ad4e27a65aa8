/*
 * Robolectric tests that drive MainActivity's task list through the drawer, the toolbar spinners,
 * the search field, pull-to-refresh and a task card, then check which task ids the list adapter
 * holds. Each test starts from quietMain, so no timed sync can refresh the list between asserts.
 * Each test then taps a view and lets the main looper run with TestSupport.idle before reading the
 * adapter through shown. The expected ids and counts come from the app's bundled demo data, so
 * changing that data changes these numbers. Two steps reach Android internals by reflection: the
 * view tree's layout listener list and the SwipeRefreshLayout's refresh listener.
 */
package ru.dallarex.nornikel;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ru.dallarex.nornikel.db.models.Coadjutor;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.db.models.TaskExecution;
import ru.dallarex.nornikel.sync.ISyncListener;
import ru.dallarex.nornikel.sync.SyncEvent;
import ru.dallarex.nornikel.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The task lists - by type, person, search text and sorting; refresh; to send and Cancel; archive. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class ListsTest {

    /** Ids of the tasks the list shows, in order. */
    private static List<Long> shown(MainActivity a) {
        // Reads the adapter rather than the child views, so rows scrolled out of sight are counted
        // too; the order is the adapter's, which depends on the active sort.
        ListView list = (ListView) a.findViewById(R.id.list_task);
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            ids.add(((Task) list.getAdapter().getItem(i)).id);
        return ids;
    }

    /** MainActivity with its scheduled sync stopped and the one it started at once finished. */
    private static MainActivity quietMain() {
        MainActivity a = TestSupport.main();
        // Without this, a sync finishing mid-test could reload the list and change the counts
        // being asserted.
        a.updateSchedule(false);
        TestSupport.idle(15);
        return a;
    }

    private static void tap(MainActivity a, int id) {
        a.findViewById(id).performClick();
        // Lets the main looper handle what the click queued before the caller reads the list.
        TestSupport.idle(1);
    }

    /** Global layout listeners of the window that holds the toolbar's spinners. */
    private static int layoutListeners(MainActivity a) {
        // ViewTreeObserver has no public count of its listeners, so the private field is read and
        // its size method is called by reflection; the test therefore depends on that internal
        // name.
        Object listeners = ReflectionHelpers.getField(a.findViewById(R.id.toolbar_right_btn).getViewTreeObserver(),
                "mOnGlobalLayoutListeners");
        return ReflectionHelpers.<Integer>callInstanceMethod(listeners, "size");
    }

    /**
     * Boxes the values into a List<Long> so it can be compared with shown through equals.
     */
    private static List<Long> ids(long... values) {
        List<Long> result = new ArrayList<>();
        for (long v : values)
            result.add(v);
        return result;
    }

    @Test
    public void incomingByTypePersonSearchAndSorting() {
        MainActivity a = quietMain();
        // each submenu lists its type only
        int[] menus = {R.id.sub_menu_consider, R.id.sub_menu_agree, R.id.sub_menu_sign, R.id.sub_menu_adoption,
                R.id.sub_menu_instruction, R.id.sub_menu_controll_instruction, R.id.sub_menu_introduction,
                R.id.sub_menu_inspection_report, R.id.sub_menu_for_revision_report, R.id.sub_menu_postpone};
        // Row i holds the ids for menus[i]; only the count and membership are checked, not the
        // order. For example, the instruction submenu must show exactly three tasks: 6, 14 and 7.
        long[][] expected = {{1, 2}, {3}, {4}, {5}, {6, 14, 7}, {8}, {9}, {10, 11}, {12}, {13}};
        for (int i = 0; i < menus.length; i++) {
            tap(a, menus[i]);
            List<Long> got = shown(a);
            assertEquals("type " + i, expected[i].length, got.size());
            for (long id : expected[i])
                assertTrue("type " + i + " misses " + id, got.contains(id));
        }

        // Taken before switching lists and compared afterwards, so switching must not leave extra
        // layout listeners behind.
        int listeners = layoutListeners(a);
        tap(a, R.id.menu_received);
        assertEquals(listeners, layoutListeners(a)); // the new list's replace the old one's
        // 14 is the sum of the rows above: 2+1+1+1+3+1+1+2+1+1.
        assertEquals(14, shown(a).size());
        // sorted by arrival (newest first) by default, then by due date: overdue first, none last
        assertEquals(Long.valueOf(10), shown(a).get(0));
        Spinner sort = (Spinner) a.findViewById(R.id.toolbar_right_btn);
        // Three sort choices. Choice 1 puts task 2 first, and its last row (index 13 of 14) has no
        // executeBy. Choice 2 puts task 1 first and task 13 last.
        assertEquals(3, sort.getAdapter().getCount());
        sort.setSelection(1);
        TestSupport.idle(1);
        assertEquals(Long.valueOf(2), shown(a).get(0));
        assertNull(((Task) ((ListView) a.findViewById(R.id.list_task)).getAdapter().getItem(13)).executeBy);
        sort.setSelection(2);
        TestSupport.idle(1);
        assertEquals(Long.valueOf(1), shown(a).get(0));
        assertEquals(Long.valueOf(13), shown(a).get(13));

        // by person: all, myself, then the two people the user acts for
        Spinner people = (Spinner) a.findViewById(R.id.tasks_spinner);
        assertEquals(4, people.getAdapter().getCount());
        // Selects by subId rather than by position, so the order of people after the first item
        // does not matter; if no item has 1002, the selection stays and the next assert fails.
        for (int i = 0; i < people.getAdapter().getCount(); i++)
            if (((Coadjutor) people.getAdapter().getItem(i)).subId == 1002)
                people.setSelection(i);
        TestSupport.idle(1);
        // Sorted before comparing, because the row order follows the sort choice still selected.
        assertEquals(ids(2, 14), sortedIds(shown(a)));
        // the counters follow the chosen person: task 14 is 1002's only unviewed one
        assertEquals("1", ((TextView) a.findViewById(R.id.menu_cnt_all)).getText().toString());
        // Position 0 is everyone, which brings back all 14 tasks.
        people.setSelection(0);
        TestSupport.idle(1);
        assertEquals(14, shown(a).size());

        // by search text: document number, instruction text, type name
        EditText search = (EditText) a.findViewById(R.id.list_search);
        // No idle follows setText, so these asserts rely on the list filtering as the text
        // changes.
        search.setText("п-77");
        assertEquals(ids(4), shown(a));
        // A partial word matches two tasks, 3 and 10.
        search.setText("закупк");
        assertEquals(ids(3, 10), sortedIds(shown(a)));
        // An empty text means no filter, so all 14 tasks show again.
        search.setText("");
        assertEquals(14, shown(a).size());
    }

    /**
     * Copies before sorting, so the caller's list keeps its order; used where order is not under
     * test.
     */
    private static List<Long> sortedIds(List<Long> ids) {
        List<Long> result = new ArrayList<>(ids);
        java.util.Collections.sort(result);
        return result;
    }

    @Test
    public void pullToRefreshRunsTheSyncGroups() {
        MainActivity a = quietMain();
        final List<String> groups = new ArrayList<>();
        App.getSyncManager().addListener(new ISyncListener() {
            @Override
            public void onSyncEvent(SyncEvent event) {
                // Records each event's group in arrival order; the asserts compare the whole
                // sequence, so an extra event for any group fails them.
                groups.add(event.syncGroup);
            }
        });
        // after the first sync, with users synced just now
        App.getPrefs().setNeedFirstSync(false);
        // A current user sync date keeps the User group out of the run; the second case uses
        // Date(0) so that it is due.
        App.getPrefs().setUserSyncDate(new Date());
        pull(a);
        TestSupport.idle(15);
        assertEquals(Arrays.asList("CommonTasks", "TaskUpdate"), groups);

        // the first sync, with users due
        groups.clear();
        App.getPrefs().setNeedFirstSync(true);
        App.getPrefs().setUserSyncDate(new Date(0));
        pull(a);
        TestSupport.idle(15);
        assertEquals(Arrays.asList("FirstTasks", "TaskUpdate", "User"), groups);
        // The first sync clears this flag, so the next pull would take the common path.
        assertEquals(false, App.getPrefs().isNeedFirstSync());

        // the other lists ask for the execution responses only
        groups.clear();
        // The list is switched first, so the pull runs the to-send list's refresh.
        tap(a, R.id.menu_to_send);
        pull(a);
        TestSupport.idle(5);
        assertEquals(Arrays.asList("ExecutionResponses"), groups);
    }

    private static void pull(MainActivity a) {
        // Calls the listener a swipe gesture would call, taken from the private mListener field,
        // instead of simulating the gesture.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) a.findViewById(R.id.task_list_swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    @Test
    public void toSendAndCancel() {
        MainActivity a = quietMain();
        tap(a, R.id.sub_menu_agree);
        // get(0) assumes this query returns at least one task; it throws on an empty result.
        Task task = App.getDataManager().getTasks(-1, 1, "").get(0);
        App.getDataManager().insertTaskExecution(new TaskExecution(task, "APPROVE", "", null, App.getPrefs().getUserId()));
        // Called explicitly, because the row is inserted straight into storage; the list and
        // counters must reflect it before the asserts.
        Utils.updateListAndCounters(true);
        assertEquals(0, shown(a).size());
        assertEquals("1", ((TextView) a.findViewById(R.id.menu_cnt_to_send)).getText().toString());

        tap(a, R.id.menu_to_send);
        assertEquals(ids(task.id), shown(a));
        ListView list = (ListView) a.findViewById(R.id.list_task);
        // getChildAt(0) is the first laid-out row, the only one here, and clicking it opens the
        // task card.
        list.getChildAt(0).performClick();
        TestSupport.idle(1);
        // the queued task's card offers Cancel only; it asks first
        android.view.ViewGroup actions = (android.view.ViewGroup) a.findViewById(R.id.action_button);
        assertEquals(1, actions.getChildCount());
        actions.getChildAt(0).performClick();
        // The latest dialog is the confirmation; its positive button confirms the cancel.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        TestSupport.idle(1);
        assertEquals(0, shown(a).size());
        // At zero, the counter is hidden rather than showing 0.
        assertEquals(android.view.View.GONE, a.findViewById(R.id.menu_cnt_to_send).getVisibility());
        tap(a, R.id.sub_menu_agree);
        // Cancelling the queued action returns the task to its incoming list.
        assertEquals(ids(task.id), shown(a));
    }

    @Test
    public void archiveWithSearch() {
        MainActivity a = quietMain();
        tap(a, R.id.menu_finished);
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.search_box).getVisibility());
        // kept for the storage period: 3 days - task 20 only, 14 days - also 21, never 22
        App.getDataManager().saveStoragePeriod("3");
        EditText search = (EditText) a.findViewById(R.id.list_search);
        search.setText("исх-640");
        assertEquals(ids(20), shown(a));
        search.setText("Вх-1024");
        // Under the 3-day period this number matches no kept task.
        assertEquals(ids(), shown(a));
        App.getDataManager().saveStoragePeriod("14");
        // Clearing the text is what reloads the list under the 14-day period.
        search.setText("");
        assertEquals(ids(20, 21), shown(a));
    }
}
