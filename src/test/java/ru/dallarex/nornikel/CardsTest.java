/*
 * Robolectric UI tests that start the main activity, close the drawer and open task cards by
 * tapping rows of the incoming list. They check card fields, the expand and collapse of a route
 * stage, the rejection comment dialog, both opinion dialogs, the user info popup and a tablet
 * layout. open() is the shared path: it finds the row by task id, builds and clicks its view, then
 * takes the visible fragment of the expected class. start() must run before open(), because it
 * fills activity and rows. Dialog fragments are found by tag, and their windows are drawn into
 * PNGs under target.
 */
package ru.dallarex.nornikel;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.dallarex.nornikel.db.models.Task;
import ru.dallarex.nornikel.fragments.Tasks.IncomingTaskFragment;
import ru.dallarex.nornikel.fragments.Tasks.InstructionFragment;
import ru.dallarex.nornikel.fragments.Tasks.ProtocolFragment;
import ru.dallarex.nornikel.fragments.Tasks.ReportFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cards opened by a tap on a row of the incoming list: their data, route, comment, opinions, user info. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port")
public class CardsTest {
    /**
     * Set by start(); every other helper here depends on it.
     */
    private MainActivity activity;
    /**
     * The list_task adapter, read once in start(); open() assumes the same adapter still backs the
     * list after later cards open.
     */
    private ListAdapter rows;

    private void start() {
        activity = TestSupport.main();
        ((DrawerLayout) activity.findViewById(R.id.drawer)).closeDrawer(Gravity.LEFT, false);
        TestSupport.idle(1);
        rows = ((ListView) activity.findViewById(R.id.list_task)).getAdapter();
    }

    /** Taps the list row of the task and returns the card it opened. */
    private View open(long taskId, Class<? extends Fragment> type) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (((Task) rows.getItem(i)).id == taskId) {
                // getView with no convert view and no parent builds a fresh row, so the click
                // works only through handling the adapter attaches to the row view itself.
                rows.getView(i, null, null).performClick();
                TestSupport.idle(1);
                // the card is the front fragment (on a tablet: of the right pane)
                View card = null;
                // Keeps the last fragment that is both of the wanted class and visible. Cards of
                // the same class opened earlier but now hidden are skipped, and on a tablet this
                // finds the card in the right pane.
                for (Fragment f : activity.getSupportFragmentManager().getFragments())
                    card = f.getClass() == type && f.isVisible() ? f.getView() : card;
                assertNotNull(type.getSimpleName(), card);
                return card;
            }
        }
        // Reached only when no row of the list has this task id.
        throw new AssertionError("no row of task " + taskId);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * getDialog is non-null only while the fragment's dialog exists, so the caller must look it up
     * after the tap and idle that show it.
     */
    static View dialogView(MainActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** PNG of a dialog's own window (TestSupport.png draws the activity's). */
    static void png(View dialog, String name) throws Exception {
        // Same drawing as in AttachmentsTest, but given the decor view directly; a view with zero
        // width or height would make createBitmap throw.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(dialog.getWidth(), dialog.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        dialog.draw(new android.graphics.Canvas(bitmap));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File("target", name + ".png"))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void cardsShowTheirData() throws Exception {
        start();
        View card = open(1, IncomingTaskFragment.class);
        assertTrue(text(card, R.id.reg_num_and_date).contains("Вх-1024/25"));
        // The due date group must be shown on this card, and the KT warning hidden, because
        // document 1 has ordinary files.
        assertEquals(View.VISIBLE, card.findViewById(R.id.due_date_group).getVisibility());
        assertEquals("О поставке бурового оборудования для рудника", text(card, R.id.theme_doc));
        assertEquals(View.GONE, card.findViewById(R.id.kt_doc_warning).getVisibility());
        TestSupport.png(activity, "card-document");

        // ПДН and КТ1 documents: the warning instead of files; task 7 has an instruction type but no instruction
        for (long taskId : new long[]{2, 7}) {
            card = open(taskId, IncomingTaskFragment.class);
            assertEquals(View.VISIBLE, card.findViewById(R.id.kt_doc_warning).getVisibility());
            assertEquals(View.INVISIBLE, card.findViewById(R.id.recycler_docs).getVisibility());
        }

        card = open(5, ProtocolFragment.class);
        assertTrue(text(card, R.id.reg_num_and_date).contains("ПР-12"));
        TestSupport.png(activity, "card-protocol");

        card = open(6, InstructionFragment.class);
        assertTrue(text(card, R.id.reg_num_and_date).startsWith("1.3 от"));
        // The instruction card lists exactly one document file.
        assertEquals(1, ((RecyclerView) card.findViewById(R.id.recycler_docs)).getAdapter().getItemCount());
        TestSupport.png(activity, "card-instruction");
        // the user info popup: name, position, department, phone from the database
        card.findViewById(R.id.instruction_author).performClick();
        // The popup is read from the application shadow as the latest popup window shown; it must
        // already be showing when the click returns.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View info = popup.getContentView();
        assertEquals("Кузнецов Алексей Викторович", text(info, R.id.user_info_name));
        assertEquals(View.VISIBLE, info.findViewById(R.id.user_info_phone).getVisibility());
        assertTrue(text(info, R.id.user_info_position).length() > 0);
        // Dismissed so that it does not stay over the cards opened next.
        popup.dismiss();

        // a free instruction: no document
        card = open(14, InstructionFragment.class);
        assertTrue(text(card, R.id.reg_num_and_date).startsWith("П-5 от"));

        card = open(10, ReportFragment.class);
        assertTrue(text(card, R.id.note_text).startsWith("Закупка СИЗ"));
        // The report card shows one linked document row.
        assertEquals(1, ((ViewGroup) card.findViewById(R.id.linked_docs)).getChildCount());
        TestSupport.png(activity, "card-report");
    }

    @Test
    public void routeRejectionCommentAndOpinions() throws Exception {
        start();
        View card = open(3, IncomingTaskFragment.class);
        // stage «Согласование» has 5 parties: it starts collapsed behind its summary
        ViewGroup route = (ViewGroup) card.findViewById(R.id.route);
        // The first stage of the route, the «Согласование» stage with five parties, starts
        // collapsed behind its summary text.
        View stage = route.getChildAt(0);
        View users = stage.findViewById(R.id.route_lst);
        assertEquals(View.GONE, users.getVisibility());
        assertEquals(View.VISIBLE, stage.findViewById(R.id.route_hide_text).getVisibility());
        // The same button toggles the stage: the first tap shows the list and hides the summary,
        // and the second tap restores both.
        stage.findViewById(R.id.route_deploy).performClick();
        TestSupport.idle(1);
        assertEquals(View.VISIBLE, users.getVisibility());
        assertEquals(View.GONE, stage.findViewById(R.id.route_hide_text).getVisibility());
        stage.findViewById(R.id.route_deploy).performClick();
        TestSupport.idle(1);
        assertEquals(View.GONE, users.getVisibility());
        assertEquals(View.VISIBLE, stage.findViewById(R.id.route_hide_text).getVisibility());

        // the rejected party (second) opens its comment with the PARTY files
        ((ViewGroup) users).getChildAt(1).findViewById(R.id.img_reject_comment).performClick();
        TestSupport.idle(1);
        View comment = dialogView(activity, "CommentRejectDialog");
        assertTrue(text(comment, R.id.reject_comment).startsWith("Сумма закупки превышает"));
        assertEquals("Кузнецов Алексей Викторович", text(comment, R.id.user_reject));
        // The comment lists the two PARTY files attached to that rejection.
        assertEquals(2, ((RecyclerView) comment.findViewById(R.id.attachments)).getAdapter().getItemCount());
        png(comment, "card-reject-comment");

        // opinion already requested, one report not rejected: the report opens
        card.findViewById(R.id.opinion_requested).performClick();
        TestSupport.idle(1);
        assertTrue(text(dialogView(activity, "ReportViewDialog"), R.id.note_text).startsWith("Закупка СИЗ"));

        // opinion not requested: the hierarchy of the document's opinion requests
        card = open(1, IncomingTaskFragment.class);
        card.findViewById(R.id.opinion_requested).performClick();
        TestSupport.idle(1);
        View requests = dialogView(activity, "OpinionRequestsHierarchyDialog");
        assertEquals("Оценить сроки поставки оборудования", text(requests, R.id.summary));
        png(requests, "card-opinion-requests");
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void documentCardOnTablet() throws Exception {
        start();
        View card = open(3, IncomingTaskFragment.class);
        assertEquals("На согласование", text(card, R.id.title_type));
        assertTrue(text(card, R.id.reg_num_and_date).contains("СЗ-315"));
        TestSupport.png(activity, "card-tablet");
    }
}
