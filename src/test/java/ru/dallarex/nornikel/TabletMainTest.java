/*
 * Robolectric test on a landscape large-tablet configuration (sw720dp) that signs in and starts
 * MainActivity through TestSupport, then checks the two fragment containers. Before the tap it
 * expects the list plus EmptyDetailsFragment, after tapping the first row it expects the list plus
 * TaskFragment, and after Back it expects the list plus empty details again, with the activity
 * still running.
 */
package ru.dallarex.nornikel;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.dallarex.nornikel.fragments.EmptyDetailsFragment;
import ru.dallarex.nornikel.fragments.ListTaskFragment;
import ru.dallarex.nornikel.fragments.Tasks.TaskFragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tablet: the list on the left, the card on the right (empty details when none), Back closes the card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
public class TabletMainTest {

    @Test
    public void twoPanesAndBack() throws Exception {
        MainActivity main = TestSupport.main();
        assertTrue(pane(main, R.id.fragment_container) instanceof ListTaskFragment);
        assertTrue(pane(main, R.id.fragment_container_sub) instanceof EmptyDetailsFragment);

        ListView list = (ListView) main.findViewById(R.id.list_task);
        // The click goes to a fresh row view that the adapter builds for position 0, not to a row
        // laid out in the ListView, so only a click listener set on that view itself can react.
        list.getAdapter().getView(0, null, list).performClick();
        // Fragment transactions are committed from the main looper, so the panes only change once
        // it has run.
        TestSupport.idle(1);
        assertTrue(pane(main, R.id.fragment_container_sub) instanceof TaskFragment);
        assertTrue(pane(main, R.id.fragment_container) instanceof ListTaskFragment);
        TestSupport.png(main, "tablet-two-panes");

        main.onBackPressed();
        TestSupport.idle(1);
        assertTrue(pane(main, R.id.fragment_container_sub) instanceof EmptyDetailsFragment);
        assertTrue(pane(main, R.id.fragment_container) instanceof ListTaskFragment);
        // Not finishing shows Back was used up by closing the card instead of leaving the
        // activity.
        assertFalse(main.isFinishing());
    }

    private static Fragment pane(MainActivity main, int id) {
        // Null when the container holds no fragment, which makes the instanceof assertions fail.
        return main.getSupportFragmentManager().findFragmentById(id);
    }
}
