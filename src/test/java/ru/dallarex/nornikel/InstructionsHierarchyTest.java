/*
 * Walks the instructions tree in the document dialog of an instruction card. The test opens the
 * card of task 6, taps its number to open DocumentDialog and switches to the second tab. It then
 * steps down three levels, checking each step through the @treeLevelId row in PlatformVariables
 * and the header summary, and climbs back to the root with the back button. At the end it steps
 * down, goes back and closes the dialog at once. dialog is the dialog's decor view, shared by
 * down() and header(), so it must be set before either runs. A step down starts a level sync, so
 * down() idles long enough for the fake answer, while steps up only idle once.
 */
package ru.dallarex.nornikel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.dallarex.nornikel.db.models.Task;

import static org.junit.Assert.assertEquals;

/** The instructions tree in the document dialog of an instruction card: down, the level sync, and back up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port")
public class InstructionsHierarchyTest {
    /**
     * Set once the dialog is open; down() and header() search it for their views.
     */
    private View dialog;

    /** Taps the n-th instruction of the level and waits for the level sync (FakeSyncManager answers after 3 s). */
    private void down(int n) {
        // Only the first child of the authors group is used, and n picks among its element rows.
        ViewGroup group = (ViewGroup) dialog.findViewById(R.id.authors);
        ((ViewGroup) group.getChildAt(0).findViewById(R.id.elements)).getChildAt(n).performClick();
        // Must outlast the 3 s delay of the fake sync, or the header and level id would still show
        // the previous level.
        TestSupport.idle(4);
    }

    private String header() {
        return CardsTest.text(dialog, R.id.instruction_summary);
    }

    private static String treeLevelId() {
        // A separate read-only connection reads the level variable, closed in the finally block
        // together with the cursor.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(App.self.getDatabasePath("nn_1.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT value FROM PlatformVariables WHERE name = ?", new String[]{"@treeLevelId"});
        try {
            // Takes the first matching row, or null when the variable is not set.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
            db.close();
        }
    }

    @Test
    public void downTheTreeAndBackUp() throws Exception {
        MainActivity activity = TestSupport.main();
        ((DrawerLayout) activity.findViewById(R.id.drawer)).closeDrawer(Gravity.LEFT, false);
        // the card of task 6 (instruction 1.3 of document 100); a tap on its number opens the document dialog
        ListAdapter rows = ((ListView) activity.findViewById(R.id.list_task)).getAdapter();
        // The loop does not stop at a match, so every row with id 6 is clicked.
        for (int i = 0; i < rows.getCount(); i++)
            if (((Task) rows.getItem(i)).id == 6)
                rows.getView(i, null, null).performClick();
        TestSupport.idle(1);
        activity.findViewById(R.id.reg_num_and_date).performClick();
        TestSupport.idle(1);
        dialog = CardsTest.dialogView(activity, "DocumentDialog");
        View back = dialog.findViewById(R.id.back_btn);
        // a tap on the «Поручения» tab
        ViewGroup tabs = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.pager_tab_strip)).getChildAt(0);
        // The tab strip's first child holds the tab views, and index 1 is the «Поручения» tab.
        tabs.getChildAt(1).performClick();
        TestSupport.idle(1);

        // level 0: the document and its root instruction 200
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.root_header).getVisibility());
        // At the root the back button is INVISIBLE rather than GONE, so it keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertEquals("Организовать приёмку оборудования", CardsTest.text(dialog, R.id.summary));

        down(0);
        // Each down(0) takes the first child instruction, so the level ids run 200, 201 and then
        // 203.
        assertEquals("200", treeLevelId());
        assertEquals("Организовать приёмку оборудования", header());
        assertEquals(View.VISIBLE, back.getVisibility());
        down(0);
        assertEquals("201", treeLevelId());
        assertEquals("Подготовить склад к приёмке оборудования", header());
        down(0);
        assertEquals("203", treeLevelId());
        assertEquals("Составить опись мест хранения", header());
        CardsTest.png(dialog, "hierarchy");

        // Going up starts no sync, so a single idle is enough and the level id is not checked.
        back.performClick();
        TestSupport.idle(1);
        assertEquals("Подготовить склад к приёмке оборудования", header());
        back.performClick();
        TestSupport.idle(1);
        assertEquals("Организовать приёмку оборудования", header());
        back.performClick();
        TestSupport.idle(1);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.root_header).getVisibility());
        assertEquals(View.INVISIBLE, back.getVisibility());

        // closed right after a step up, before the level is redrawn
        down(0);
        back.performClick();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DocumentDialog")).dismiss();
        TestSupport.idle(1);
    }
}
