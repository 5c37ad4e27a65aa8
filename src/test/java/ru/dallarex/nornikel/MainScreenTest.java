package ru.dallarex.nornikel;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** The drawer's counters, its submenus, the theme and group settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class MainScreenTest {

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int color(int id) {
        return App.self.getResources().getColor(id);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void countersThemeAndGroup() throws Exception {
        MainActivity a = TestSupport.main();
        TestSupport.png(a, "t2-drawer-phone");
        // unviewed incoming of the demo data: 8 in all, 2 instructions (tasks 6 and 14)
        assertEquals("8", text(a, R.id.menu_cnt_all));
        assertEquals("1", text(a, R.id.menu_cnt_consider));
        assertEquals("2", text(a, R.id.menu_cnt_instruction));
        // all viewed: the submenu stays, its counter is blank
        assertEquals("", text(a, R.id.menu_cnt_contoll_instruction));
        assertEquals(View.VISIBLE, a.findViewById(R.id.sub_menu_controll_instruction).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.menu_cnt_to_send).getVisibility());

        // group 0 (default) hides the submenus, group 1 shows them
        assertEquals(View.GONE, a.findViewById(R.id.received_sub).getVisibility());
        App.getPrefs().setSettingsGroup(1);
        a.setGroupMenu();
        assertEquals(View.VISIBLE, a.findViewById(R.id.received_sub).getVisibility());

        // theme 1 (default): dark drawer, white text; theme 0: light drawer, dark text
        View drawer = a.findViewById(R.id.relativeLayoutRoot);
        assertEquals(color(R.color.color_purple_main), ((ColorDrawable) drawer.getBackground()).getColor());
        assertEquals(color(R.color.white_main), ((TextView) a.findViewById(R.id.menu_text_to_send)).getCurrentTextColor());
        App.getPrefs().setSettingsTheme(0);
        a.setTheme();
        assertEquals(color(R.color.white_main), ((ColorDrawable) drawer.getBackground()).getColor());
        assertEquals(color(R.color.dark_jungle_green4), ((TextView) a.findViewById(R.id.menu_text_to_send)).getCurrentTextColor());
        // the selected item stands out in the light theme
        assertEquals(color(R.color.color_purple_main), ((TextView) a.findViewById(R.id.menu_text_received)).getCurrentTextColor());
        TestSupport.png(a, "t2-drawer-light");
    }
}
