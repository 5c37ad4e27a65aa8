/*
 * Robolectric tests that drive MainActivity as a user would: open a task card from the list, tap
 * one of its action buttons, fill the ActionDialog that appears, then check whether the task is
 * queued and which rows reached the app's SQLite file nn_1.db. The helpers chain together: open
 * taps the list row and reads the card's labels, act adds the tap on one label, view and text look
 * inside a shown dialog fragment by its tag, pick and backspace edit user fields, and queued and
 * row read the outcome back. Each test starts from TestSupport.main(), and every UI step is
 * followed by TestSupport.idle(1) so that later lookups see the state the step produced.
 */
package ru.dallarex.nornikel;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import ru.dallarex.nornikel.attachments.AttachmentManager;
import ru.dallarex.nornikel.custom.AutoCompleteUserView;
import ru.dallarex.nornikel.custom.dialogs.ActionDialog;
import ru.dallarex.nornikel.db.models.Postpone;
import ru.dallarex.nornikel.db.models.Report;
import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.utils.Actions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Actions on a card: the button in action_button, the dialog filled as a user would, the queue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class ActionsTest {
    /**
     * Fragment tag under which view and text find the action dialog.
     */
    private static final String AD = "ActionDialog";
    /**
     * Set at the start of each test; every helper that reads views goes through it, so it must be
     * assigned before any of them is called.
     */
    private MainActivity activity;

    /** Taps the row of the task in the shown list; the labels of the card's actions. */
    private List<String> open(long taskId) {
        // The loop has no break, so every row whose task id matches gets clicked; getView with a
        // null convert view builds a fresh row, and its own click listener opens the card.
        ListView list = (ListView) activity.findViewById(R.id.list_task);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Task) list.getAdapter().getItem(i)).id == taskId)
                list.getAdapter().getView(i, null, list).performClick();
        // Lets the card fragment come up before actions() reads its buttons.
        TestSupport.idle(1);
        List<String> labels = new ArrayList<>();
        // Labels keep the child order of action_button, so an index into this list is also an
        // index into actions(), which act relies on.
        for (View v : actions())
            labels.add(((TextView) v.findViewById(R.id.action_text)).getText().toString());
        return labels;
    }

    private List<View> actions() {
        // Assumes the fragment the mediator reports as current is the open card; otherwise the
        // lookup fails with a null pointer.
        ViewGroup g = (ViewGroup) App.getFragmentMediator().getCurrentFragment().getView().findViewById(R.id.action_button);
        List<View> result = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++)
            result.add(g.getChildAt(i));
        return result;
    }

    /** Opens the card and taps its action with the label. */
    private void act(long taskId, int label) {
        // indexOf gives -1 for a missing label, and the assertion then names the label and task
        // instead of failing on get(-1).
        int i = open(taskId).indexOf(activity.getString(label));
        assertTrue("no action " + activity.getString(label) + " on task " + taskId, i >= 0);
        tap(actions().get(i));
    }

    /** A view of the shown dialog fragment with the tag, or null when it is not shown. */
    private View view(String tag, int id) {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when no fragment has the tag, it has no dialog, or the dialog is hidden; so
        // assertNull on a dialog view shows that the dialog closed.
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getDialog().findViewById(id);
    }

    private String text(String tag, int id) {
        // Expects the dialog to be shown, since a null view makes the cast and call throw.
        return ((TextView) view(tag, id)).getText().toString();
    }

    private static void tap(View v) {
        // performClick returns false when the view has no click listener, so tapping a dead view
        // fails the test.
        assertTrue(v.performClick());
        TestSupport.idle(1);
    }

    /** Taps the row of a list in a dialog that holds the item. */
    private static void tapRow(View list, Object item) {
        ListView l = (ListView) list;
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (item.equals(l.getAdapter().getItem(i)) || item.equals(idOf(l.getAdapter().getItem(i)))) {
                // performItemClick fires the list's item listener, unlike the row click in open;
                // only the first matching row is tapped.
                l.performItemClick(l.getAdapter().getView(i, null, l), i, l.getAdapter().getItemId(i));
                TestSupport.idle(1);
                return;
            }
        fail("no row " + item);
    }

    private static Object idOf(Object o) {
        // Null for any other item type, so such rows match only when equal to the item itself.
        return o instanceof Report ? (Object) ((Report) o).id : o instanceof Postpone ? (Object) ((Postpone) o).id : null;
    }

    /** Types into a user field and takes the first suggestion, as the keyboard's pick would. */
    private static void pick(View field, String typed) throws InterruptedException {
        AutoCompleteTextView v = (AutoCompleteTextView) field;
        // Closes a list left open from an earlier pick before new text is typed.
        v.dismissDropDown();
        v.setText(typed);
        // Puts the cursor at the end, as after typing.
        v.setSelection(v.getText().length());
        // Suggestions are filtered off the main thread; up to 500 polls of 20 ms, about 10
        // seconds, idling the main looper each time so the filter's results get published to the
        // adapter.
        for (int i = 0; i < 500 && v.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no suggestion for " + typed, v.getAdapter().getCount() > 0);
        v.showDropDown(); // the window of a test has no focus, so the list does not open by itself
        TestSupport.idle(1);
        // onCommitCompletion clicks the item at the completion's position, 0 here, only while the
        // drop-down is showing, which is why showDropDown comes first.
        v.onCommitCompletion(new CompletionInfo(0, 0, null));
        TestSupport.idle(1);
    }

    private static void backspace(View field) {
        Editable e = ((EditText) field).getText();
        // Removes the last character; on empty text the range would start at -1 and throw.
        e.delete(e.length() - 1, e.length());
        TestSupport.idle(1);
    }

    private static boolean queued(long taskId) {
        // A task counts as queued only when it is among the tasks to send and flagged isExecute.
        for (Task t : App.getDataManager().getTasksToSend(false))
            if (t.id == taskId && t.isExecute)
                return true;
        return false;
    }

    /** Columns of the last row that the query gives, joined by "|" ("" when none). */
    private static String row(String sql) {
        // A separate read-only connection on the app's database file is opened per call and closed
        // in finally.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(App.self.getDatabasePath("nn_1.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            StringBuilder sb = new StringBuilder();
            // With no rows the result is the empty string; otherwise only the last row the cursor
            // holds is read.
            if (c.moveToLast())
                for (int i = 0; i < c.getColumnCount(); i++)
                    sb.append(i > 0 ? "|" : "").append(c.getString(i));
            return sb.toString();
        } finally {
            db.close();
        }
    }

    /**
     * Number of tasks the shown list holds.
     */
    private int listed() {
        return ((ListView) activity.findViewById(R.id.list_task)).getAdapter().getCount();
    }

    /**
     * Today plus the given days in dd.MM.yyyy, the form the dialogs show; date(30).substring(2)
     * keeps only ".MM.yyyy".
     */
    private static String date(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("dd.MM.yyyy").format(c.getTime());
    }

    @Test
    public void approvalsQueueAnExecutionAndLeaveIncoming() {
        activity = TestSupport.main();
        // Count before any action, to measure how far the list shrinks.
        int incoming = listed();
        // receive report of an opinion request: the agree task on the same document is offered
        act(10, R.string.send_receive_report);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alert_show_from_epert),
                ((TextView) alert.findViewById(R.id.alert_title)).getText().toString());
        // Accepting the alert must open the card of task 3, the one checked through the fragment's
        // "task" argument.
        tap(alert.findViewById(R.id.alert_positive));
        assertEquals(3, ((Task) App.getFragmentMediator().getCurrentFragment().getArguments().get("task")).id);
        activity.onBackPressed();
        TestSupport.idle(1);
        // Parallel arrays: each task is paired with the action label at the same index.
        long[] tasks = {3, 4, 5, 1, 9, 13, 6};
        int[] labels = {R.string.send_agree, R.string.send_sign, R.string.send_approve, R.string.send_consider,
                R.string.send_familiarize, R.string.send_approve_postponement, R.string.send_familiarize};
        for (int i = 0; i < tasks.length; i++) {
            act(tasks[i], labels[i]);
            assertTrue("task " + tasks[i], queued(tasks[i]));
        }
        // familiarizing with an instruction (type 4) sends a report, the others an approval
        assertEquals("6| ", row("SELECT TaskId, Text FROM CreateReport"));
        assertEquals("APPROVE", row("SELECT ActionName FROM TaskExecution WHERE TaskId = 13"));
        // The list shrinks by eight and the counter reads 8, one more than the seven tasks of the
        // loop.
        assertEquals(incoming - 8, listed());
        assertEquals("8", ((TextView) activity.findViewById(R.id.menu_cnt_to_send)).getText().toString());
        tap(activity.findViewById(R.id.menu_to_send));
        assertEquals(8, listed());
        // In the to-send view a queued task offers cancel as its first action.
        assertEquals(activity.getString(R.string.send_cancel), open(6).get(0));
    }

    @Test
    public void rejectNeedsAReasonAndCopiesAReportsFiles() {
        activity = TestSupport.main();
        act(11, R.string.send_reject);
        // With an empty reason the tap leaves the dialog open and queues nothing.
        tap(view(AD, R.id.action_btn));
        assertFalse(queued(11));
        ((EditText) view(AD, R.id.reason_text)).setText("Опись неполная");
        tap(view(AD, R.id.action_btn));
        // A null button means the dialog closed once the reason was given.
        assertNull(view(AD, R.id.action_btn));
        assertEquals("REJECT|Опись неполная|null", row("SELECT ActionName, Comment, AttachIds FROM TaskExecution WHERE TaskId = 11"));
        // rejecting a document: the text and files of a report on it are copied
        act(3, R.string.send_reject);
        assertEquals(activity.getString(R.string.send_reject_document),
                ((ViewPager) view(AD, R.id.view_pager)).getAdapter().getPageTitle(0));
        // The file list stays hidden until a report is copied.
        assertEquals(View.GONE, view(AD, R.id.recycler_docs).getVisibility());
        tap(view(AD, R.id.copy_report));
        tapRow(view("SelectReportDialog", R.id.list_report), 320L);
        assertEquals("Закупка СИЗ соответствует требованиям охраны труда. Возражений нет.", text(AD, R.id.reason_text));
        assertEquals(View.VISIBLE, view(AD, R.id.recycler_docs).getVisibility());
        // The adapter is kept so that after sending the test can check it is no longer registered
        // in AttachmentManager's private listener set, read by reflection.
        Object files = ((RecyclerView) view(AD, R.id.recycler_docs)).getAdapter();
        tap(view(AD, R.id.action_btn));
        assertFalse(((Set<?>) ReflectionHelpers.getField(AttachmentManager.instance(), "listeners")).contains(files));
        // The copied report's files end up in AttachIds, here 502.
        assertEquals("REJECT|502", row("SELECT ActionName, AttachIds FROM TaskExecution WHERE TaskId = 3"));
    }

    @Test
    public void delegateRefusesAGroup() throws Exception {
        activity = TestSupport.main();
        act(1, R.string.send_delegate);
        // Tapping with nobody chosen keeps the dialog open.
        tap(view(AD, R.id.action_btn));
        assertNotNull(view(AD, R.id.action_btn));
        // Picking a group hides the send button and shows the warning.
        pick(view(AD, R.id.delegate_to), "Групп");
        assertEquals(View.GONE, view(AD, R.id.action_btn).getVisibility());
        assertEquals(View.VISIBLE, view(AD, R.id.negative_user_warning).getVisibility());
        // Deleting the last character removes the picked group, after which a person is picked.
        backspace(view(AD, R.id.delegate_to));
        pick(view(AD, R.id.delegate_to), "Петр");
        assertEquals(View.GONE, view(AD, R.id.negative_user_warning).getVisibility());
        tap(view(AD, R.id.action_btn));
        assertTrue(queued(1));
        assertEquals("DELEGATE|1002", row("SELECT ActionName, DelegateToId FROM TaskExecution WHERE TaskId = 1"));
    }

    @Test
    public void requestDateChangeCopiesAPostponeAndTakesAPickedDay() {
        activity = TestSupport.main();
        act(12, R.string.send_deferment_of);
        // The new date starts ten days ahead.
        assertEquals(date(10), text(AD, R.id.new_date_text));
        tap(view(AD, R.id.action_btn));
        assertFalse(queued(12));
        tap(view(AD, R.id.copy_pospone));
        tapRow(view("SelectPostPoneDialog", R.id.list_report), 402L);
        assertEquals("Прошу перенести срок на месяц.", text(AD, R.id.reason_text));
        // Copying postpone 402 brings its text and moves the date to thirty days ahead.
        assertEquals(date(30), text(AD, R.id.new_date_text));
        // the picker: a day in the third week of the month shown
        tap(view(AD, R.id.new_date_view));
        Dialog picker = ShadowDialog.getLatestDialog();
        View month = picker.findViewById(R.id.month_view);
        // The centre of the cell in column 3 of 7 and row 4 of 8 of the month view's area.
        float x = month.getWidth() * 3.5f / 7, y = month.getHeight() * 4.5f / 8;
        long t = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 50 ms apart make a tap.
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        String day = ((TextView) picker.findViewById(R.id.calendar_day)).getText().toString();
        tap(picker.findViewById(R.id.calendar_clouse));
        // Only the day changes: it is zero-padded and joined with the month and year of date(30).
        assertEquals(String.format("%02d", Integer.parseInt(day)) + date(30).substring(2), text(AD, R.id.new_date_text));
        tap(view(AD, R.id.action_btn));
        assertTrue(queued(12));
        // The postpone is requested for instruction 201.
        assertEquals("201|Прошу перенести срок на месяц.", row("SELECT InstructionId, Comment FROM CreatePostpone"));
    }

    @Test
    public void aDateChangeRequestOffersANewDateForItsParent() {
        activity = TestSupport.main();
        // task 13 (type 9) asks a new date for 204; the task of its parent 201 (task 12) is not of
        // type 4, so the user may ask a new date for 201 in turn
        act(13, R.string.send_deferment_of);
        ((EditText) view(AD, R.id.reason_text)).setText("Перенос 1.1.2 сдвигает срок");
        tap(view(AD, R.id.action_btn));
        // The request is queued under task 12, not 13, since it asks a new date for the parent.
        assertTrue(queued(12));
        assertEquals("201|Перенос 1.1.2 сдвигает срок", row("SELECT InstructionId, Comment FROM CreatePostpone"));
        // one whose instruction is not stored here asks a new date for its own
        for (Task task : App.getDataManager().getTasks(1001))
            if (task.id == 13) {
                // Clearing the instruction on the loaded task object and opening the dialog
                // directly makes it target the task's own instruction, 204.
                task.instruction = null;
                ActionDialog.showDialog(task, Actions.ActionTypes.DATE_CHANGE);
            }
        TestSupport.idle(1);
        ((EditText) view(AD, R.id.reason_text)).setText("Срок 1.1.2");
        tap(view(AD, R.id.action_btn));
        assertEquals("204|Срок 1.1.2", row("SELECT InstructionId, Comment FROM CreatePostpone"));
    }

    @Test
    public void reportCopiesTextLinksAndFiles() {
        activity = TestSupport.main();
        act(12, R.string.send_report);
        // Sending with no text queues nothing.
        tap(view(AD, R.id.action_btn));
        assertFalse(queued(12));
        tap(view(AD, R.id.action_copy_text));
        tapRow(view("SelectReportDialog", R.id.list_report), 322L);
        assertEquals("Опись мест хранения составлена и приложена.", text(AD, R.id.input_text));
        // The copied report also brought one link.
        assertEquals(1, ((ViewGroup) view(AD, R.id.links_view)).getChildCount());
        tap(view(AD, R.id.action_add_linked));
        Dialog select = ShadowDialog.getLatestDialog();
        ListView docs = (ListView) select.findViewById(R.id.list_docs);
        // Count before filtering, so the search can be shown to narrow the list.
        int offered = docs.getAdapter().getCount();
        ((EditText) select.findViewById(R.id.list_search)).setText("СЗ-");
        assertTrue(docs.getAdapter().getCount() < offered);
        // Picks the first document left after filtering.
        tapRow(docs, docs.getAdapter().getItem(0));
        assertEquals(2, ((ViewGroup) view(AD, R.id.links_view)).getChildCount());
        tap(view(AD, R.id.action_btn));
        assertTrue(queued(12));
        // ContentIds carries the copied report's file, 503, and LinkIds starts with the copied
        // link 106.
        assertEquals("201|503", row("SELECT InstructionId, ContentIds FROM CreateReport"));
        assertTrue(row("SELECT LinkIds FROM CreateReport").startsWith("106,"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void freeInstructionValidationControlAcceptorAndChain() throws Exception {
        activity = TestSupport.main();
        // The menu opens a free instruction with no task or document behind it.
        tap(activity.findViewById(R.id.menu_create_order));
        assertEquals(activity.getString(R.string.type_free), text(AD, R.id.create_instruction_header_type));
        assertEquals("Иванов Иван Иванович", text(AD, R.id.input_author));
        assertEquals("Смирнова Ольга Николаевна", text(AD, R.id.input_controller));
        ((AutoCompleteUserView) view(AD, R.id.input_author)).setSelection(App.getDataManager().getUserById(1001));
        assertEquals("Иванов Иван Иванович", text(AD, R.id.input_author));
        assertEquals(date(14), text(AD, R.id.deadline_text));
        ((EditText) view(AD, R.id.input_text)).setText("Подготовить отчёт о закупке");
        // Without a performer the tap saves nothing, so the table stays empty.
        tap(view(AD, R.id.action_btn));
        assertEquals("0", row("SELECT COUNT(*) FROM CreateInstruction"));
        pick(view(AD, R.id.input_implemente), "Кузн");
        // A group among participants hides both send buttons and shows the warning.
        pick(view(AD, R.id.input_participants), "Групп");
        assertEquals(View.GONE, view(AD, R.id.action_btn).getVisibility());
        assertEquals(View.GONE, view(AD, R.id.action_new_instruction).getVisibility());
        assertEquals(View.VISIBLE, view(AD, R.id.negative_user_warning).getVisibility());
        backspace(view(AD, R.id.input_participants));
        assertEquals(View.VISIBLE, view(AD, R.id.action_btn).getVisibility());
        assertEquals(View.VISIBLE, view(AD, R.id.view_accept).getVisibility());
        ((RadioButton) view(AD, R.id.accept_controller_checkbox)).setChecked(true);
        // Needs the native graphics mode of the test so that drawing renders.
        savePng(AD, "action-create-instruction");
        // Saves this instruction and opens an empty dialog for the next one.
        tap(view(AD, R.id.action_new_instruction));
        // No task, no co-performers, control on, controller as acceptor.
        assertEquals("null|1001|1004||1|CONTROLLER|1005", row("SELECT TaskId, AuthorId, PerformerId, CoPerformerIds,"
                + " IsControl, Acceptor, ControllerId FROM CreateInstruction"));
        // the chained dialog starts empty; a controller equal to the author makes the author accept
        assertEquals("", text(AD, R.id.input_text));
        ((EditText) view(AD, R.id.input_text)).setText("Проверить исполнение");
        pick(view(AD, R.id.input_implemente), "Сидор");
        pick(view(AD, R.id.input_participants), "Петр");
        ((EditText) view(AD, R.id.input_participants)).getText().append("Мор,"); // typed, not picked
        backspace(view(AD, R.id.input_controller));
        // With the controller removed the tap saves nothing, so the count stays 1.
        tap(view(AD, R.id.action_btn));
        assertEquals("1", row("SELECT COUNT(*) FROM CreateInstruction"));
        pick(view(AD, R.id.input_controller), "Иванов");
        // When the controller is the author, the acceptor choice disappears.
        assertEquals(View.GONE, view(AD, R.id.view_accept).getVisibility());
        tap(view(AD, R.id.action_btn));
        // Only the picked participant 1002 is stored; the typed name is dropped.
        assertEquals("1003|1|AUTHOR|1001|1002", row("SELECT PerformerId, IsControl, Acceptor, ControllerId, CoPerformerIds"
                + " FROM CreateInstruction WHERE PerformerId = 1003"));
        assertEquals(View.GONE, activity.findViewById(R.id.menu_cnt_to_send).getVisibility());
    }

    @Test
    public void instructionFromADocumentAnInstructionAndAnExpert() throws Exception {
        activity = TestSupport.main();
        // an instruction: its own due date is the deadline
        act(8, R.string.send_create_order);
        assertEquals(activity.getString(R.string.type_instruction), text(AD, R.id.create_instruction_header_type));
        assertTrue(text(AD, R.id.create_instruction_header_text).startsWith("1.1.1 от "));
        assertEquals(date(5), text(AD, R.id.deadline_text));
        ((EditText) view(AD, R.id.input_text)).setText("Уточнить опись");
        pick(view(AD, R.id.input_implemente), "Фёдор");
        tap(view(AD, R.id.action_btn));
        // Made from an instruction: TaskId is null and the task is not queued.
        assertEquals("203|1009|1|null", row("SELECT InstructionId, PerformerId, IsControl, TaskId FROM CreateInstruction"));
        assertFalse(queued(8));
        activity.onBackPressed(); // the card stays open: the task is still to be done
        TestSupport.idle(1);
        // ask an expert on a document: deadline capped by the task's, no control choice, queued with the task
        act(1, R.string.send_expert);
        assertEquals(activity.getString(R.string.type_doc), text(AD, R.id.create_instruction_header_type));
        assertEquals(date(5), text(AD, R.id.deadline_text));
        // Asking an expert offers no control choice.
        assertEquals(View.GONE, view(AD, R.id.controll_instruction_checkbox_view).getVisibility());
        ((EditText) view(AD, R.id.input_text)).setText("Оценить сроки");
        pick(view(AD, R.id.input_implemente), "Новик");
        tap(view(AD, R.id.action_btn));
        assertTrue(queued(1));
        // The expert request is tied to the task and document and queued with the task.
        assertEquals("100|1|7001|1008", row("SELECT DocumentId, TaskId, WorkId, PerformerId FROM CreateInstruction WHERE TaskId = 1"));
        // an archived document past its deadline: no control; sending closes the task
        tap(activity.findViewById(R.id.menu_finished));
        act(20, R.string.send_create_order);
        assertEquals(View.VISIBLE, view(AD, R.id.ban_controll_instruction).getVisibility());
        assertEquals(View.GONE, view(AD, R.id.view_controller).getVisibility());
        ((EditText) view(AD, R.id.input_text)).setText("Ответить заявителю");
        pick(view(AD, R.id.input_implemente), "Мороз");
        tap(view(AD, R.id.action_btn));
        // With control banned the instruction is stored with IsControl 0 and the task gets an
        // APPROVE execution.
        assertEquals("106|1007|0", row("SELECT DocumentId, PerformerId, IsControl FROM CreateInstruction WHERE DocumentId = 106"));
        assertEquals("APPROVE", row("SELECT ActionName FROM TaskExecution WHERE TaskId = 20"));
        activity.onBackPressed();
        TestSupport.idle(1);
        act(20, R.string.send_cancel);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive));
        // Cancelling and confirming removes both the queue entry and the execution row.
        assertEquals("0|0", row("SELECT (SELECT COUNT(*) FROM TaskToSend WHERE TaskId = 20), (SELECT COUNT(*) FROM TaskExecution WHERE TaskId = 20)"));
    }

    /** PNG of a dialog's window under target/, to look at. */
    private void savePng(String tag, String name) throws Exception {
        // Draws the dialog window's decor view, which must already be laid out, because a zero
        // width or height makes createBitmap throw.
        View screen = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target/ must exist there.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
