/*
 * Shared drawer-based main screen. It inflates a given layout into itself, registers itself with
 * App as the fragment mediator and as the activity's back-press listener, and wires every drawer
 * menu entry to a fragment. Menu clicks all go through selectMenuItem, which highlights the entry
 * and hands the new fragment to fragmentClearAndPush. Stack operations, back handling and
 * restoration are left to the phone and tablet subclasses. The stack and the drawer are created
 * here and shared with those subclasses, and the constructor builds both before any menu listener
 * is attached.
 */
package ru.dallarex.nornikel.frames;

import android.support.annotation.IdRes;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.Const;
import ru.dallarex.nornikel.MainActivity;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.custom.dialogs.ActionDialog;
import ru.dallarex.nornikel.custom.navigate.BaccaFragmentStack;
import ru.dallarex.nornikel.fragments.ListTaskFragment;
import ru.dallarex.nornikel.fragments.NikelFragment;
import ru.dallarex.nornikel.fragments.SettingsFragment;
import ru.dallarex.nornikel.interfaces.IFragmentMediator;
import ru.dallarex.nornikel.interfaces.IFragmentsRestorationController;
import ru.dallarex.nornikel.utils.Actions;
import ru.dallarex.nornikel.utils.Utils;

public abstract class MainLayout extends LinearLayout implements MainActivity.FrameMethods, IFragmentsRestorationController, IFragmentMediator,
        MainActivity.OnBackPressedListener {

    /**
     * Fragment stack bound to the R.id.fragment_container view; it is created in the constructor,
     * so it is non-null by the time any subclass constructor body runs.
     */
    protected BaccaFragmentStack stack;

    protected DrawerLayout drawer;

    protected MainActivity activity;

    /**
     * Decides whether the extra bar copies of menu entries (ids ending in _bar) are touched; those
     * views are looked up only when this is true.
     */
    private boolean isTablet = false;

    /**
     * Order matters: the layout must be inflated before the findViewById calls, and stack and
     * drawer must exist before fillMenu and selectItem attach listeners that use them. Because
     * selectItem can be overridden and runs here, a subclass override executes before that
     * subclass's own fields are assigned and must not read them.
     */
    public MainLayout(MainActivity activity, boolean isTablet, int idLayout) {
        super(activity);
        this.isTablet = isTablet;
        this.activity = activity;

        inflate(getMainActivity(), idLayout, this);
        App.storeFragmentMediator(this);
        getMainActivity().setOnBackPressedListener(this);
        stack = new BaccaFragmentStack(R.id.fragment_container, getMainActivity());
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        // The drawer starts opened on the left edge each time the layout is built.
        drawer.openDrawer(Gravity.LEFT);
        fillMenu();
        selectItem();
    }

    public MainActivity getMainActivity() {
        return activity;
    }

    @Override
    public void setGroupMenu() {
        // Only 0 and 1 are handled: 0 hides the received sub-menu, 1 shows it, and any other value
        // leaves its visibility as it is. The lookup starts from the root view rather than from
        // this layout.
        int type = App.getPrefs().getSettingsGroup();
        if (type == 0) {
            getRootView().findViewById(R.id.received_sub).setVisibility(View.GONE);
            if (isTablet) {
                getRootView().findViewById(R.id.received_sub_bar).setVisibility(View.GONE);
            }
        } else if (type == 1) {
            getRootView().findViewById(R.id.received_sub).setVisibility(View.VISIBLE);
            if (isTablet) {
                getRootView().findViewById(R.id.received_sub_bar).setVisibility(View.VISIBLE);
            }
        }
    }

    protected void selectMenuItem(@IdRes int idIcon, @IdRes int idText, NikelFragment showFragment) {
        // Clicks are ignored unless the current activity is a MainActivity; the caller has already
        // built the fragment argument even when it is then dropped.
        if (Utils.getCurrentActivity() instanceof MainActivity) {
            ((MainActivity) Utils.getCurrentActivity()).setColotItemMenu(idIcon, idText);
            // Delegates to the subclass, which resets its stack or stacks and puts showFragment on
            // top.
            fragmentClearAndPush(showFragment);
            drawer.closeDrawers();
        }
    }

    protected void fillMenu() {

        // One listener is shared by the drawer entry and, on tablets, its bar copy, so both open
        // an unfiltered ListTaskFragment and highlight the same menu item.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_received, R.id.menu_text_received,
                        ListTaskFragment.newInstance());
            }
        };

        if (isTablet) {
            LinearLayout receivedBar = (LinearLayout) findViewById(R.id.menu_received_bar);
            receivedBar.setOnClickListener(listener);
        }

        LinearLayout received = (LinearLayout) findViewById(R.id.menu_received);
        received.setOnClickListener(listener);
    }

    protected void selectItem() {
        // Each entry pairs its own icon and text ids with a ListTaskFragment built from an integer
        // and a Const value. The integers 0 to 9 are distinct across the MENU_TASKS entries, so
        // changing one changes which list that entry opens. The tablet bar copies in
        // TabletMainLayout repeat these same pairs and must be kept in step.
        findViewById(R.id.sub_menu_agree).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_approval, R.id.menu_text_agree,
                        ListTaskFragment.newInstance(1, Const.MENU_TASKS));
            }
        });

        findViewById(R.id.sub_menu_consider).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_consideration, R.id.menu_text_consider,
                        ListTaskFragment.newInstance(0, Const.MENU_TASKS));
            }
        });

        findViewById(R.id.sub_menu_sign).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_sign, R.id.menu_text_sign,
                        ListTaskFragment.newInstance(2, Const.MENU_TASKS));
            }
        });

        findViewById(R.id.sub_menu_controll_instruction).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_performance, R.id.menu_text_controll_instruction,
                        ListTaskFragment.newInstance(5, Const.MENU_TASKS));
            }
        });

        findViewById(R.id.sub_menu_introduction).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_introduction, R.id.menu_text_introduction,
                        ListTaskFragment.newInstance(6, Const.MENU_TASKS));
            }
        });

        findViewById(R.id.sub_menu_postpone).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_postpone, R.id.menu_text_postpone,
                        ListTaskFragment.newInstance(9, Const.MENU_TASKS));
            }
        });

        findViewById(R.id.sub_menu_inspection_report).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_inspection_report, R.id.menu_text_inspection_report,
                        ListTaskFragment.newInstance(7, Const.MENU_TASKS));
            }
        });

        findViewById(R.id.sub_menu_instruction).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_instruction, R.id.menu_text_instruction,
                        ListTaskFragment.newInstance(4, Const.MENU_TASKS));
            }
        });

        findViewById(R.id.sub_menu_adoption).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_adoption, R.id.menu_text_adoption,
                        ListTaskFragment.newInstance(3, Const.MENU_TASKS));
            }
        });

        findViewById(R.id.sub_menu_for_revision_report).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_for_revision_report, R.id.menu_text_for_revision_report,
                        ListTaskFragment.newInstance(8, Const.MENU_TASKS));
            }
        });

        // The to-send and finished entries both pass 0 and differ only by the Const value.
        findViewById(R.id.menu_to_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_to_send, R.id.menu_text_to_send,
                        ListTaskFragment.newInstance(0, Const.MENU_TASKS_TO_SEND));
            }
        });

        findViewById(R.id.menu_finished).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_finished, R.id.menu_text_finished,
                        ListTaskFragment.newInstance(0, Const.MENU_TASKS_ARCHIVED));
            }
        });

        findViewById(R.id.menu_settings).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_settings, R.id.menu_text_settings, SettingsFragment.newInstance());
            }
        });

        // Create order opens a dialog instead of a fragment, so it closes the drawer itself and
        // leaves the stack untouched.
        findViewById(R.id.menu_create_order).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDialog.showDialog(null, Actions.ActionTypes.CREATE_ORDER);
                drawer.closeDrawers();
            }
        });
    }
}
