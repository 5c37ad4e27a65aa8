/*
 * Two-pane tablet main screen. The left pane holds the task list or settings in the inherited
 * stack, and the right pane holds details in stackSubModule inside R.id.fragment_container_sub.
 * fragmentPush routes each fragment to a pane by its class, back presses empty the detail pane
 * before touching the list pane, and clearing puts an EmptyDetailsFragment back in the detail
 * pane. Two scroll views, the bar and the full menu, are kept at the same scroll position through
 * onScrollChanged, and a drawer listener hides the bar's scrollbar while the drawer is open.
 */
package ru.dallarex.nornikel.frames;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import ru.dallarex.nornikel.Const;
import ru.dallarex.nornikel.MainActivity;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.custom.ObservableScrollView;
import ru.dallarex.nornikel.custom.dialogs.ActionDialog;
import ru.dallarex.nornikel.custom.navigate.BaccaFragmentStack;
import ru.dallarex.nornikel.fragments.EmptyDetailsFragment;
import ru.dallarex.nornikel.fragments.ListTaskFragment;
import ru.dallarex.nornikel.fragments.NikelFragment;
import ru.dallarex.nornikel.fragments.SettingsFragment;
import ru.dallarex.nornikel.interfaces.IFragmentMediator;
import ru.dallarex.nornikel.interfaces.ScrollViewListener;
import ru.dallarex.nornikel.utils.Actions;
import ru.dallarex.nornikel.utils.FragmentPersistenceUtil;

public class TabletMainLayout extends MainLayout implements IFragmentMediator, ScrollViewListener {

    /**
     * Detail pane stack; fragmentPop, getStackSize and the first back-press branch act on this
     * stack, not on stack.
     */
    private BaccaFragmentStack stackSubModule;

    private ObservableScrollView scrollBar;

    private ObservableScrollView scrollMenu;

    /**
     * fragmentPush checks only whether the fragment's exact runtime class is a key here; any class
     * not listed, including a subclass of a listed one, goes to the detail pane.
     */
    private static Map<Class<? extends NikelFragment>, Integer> FRAG_ORDER_MAP =
            new HashMap<Class<? extends NikelFragment>, Integer>() {
                {
                    put(ListTaskFragment.class, 1);
                    put(SettingsFragment.class, 2);
                }
            };

    public TabletMainLayout(MainActivity activity) {
        // The base constructor runs the overridden selectItem before stackSubModule and the scroll
        // views are assigned, so that override may only use inherited fields.
        super(activity, true, R.layout.activity_main_tablet);
        stackSubModule = new BaccaFragmentStack(R.id.fragment_container_sub, getMainActivity());
        scrollBar = (ObservableScrollView) findViewById(R.id.menu_scroll_bar);
        scrollMenu = (ObservableScrollView) findViewById(R.id.menu_scroll);
        scrollBar.setScrollViewListener(this);
        scrollMenu.setScrollViewListener(this);
        // Must follow the creation of stackSubModule, because restoration pushes into both stacks.
        restoreLastFragments();
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                scrollBar.setVerticalScrollBarEnabled(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                scrollBar.setVerticalScrollBarEnabled(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // The base constructor already opened the drawer, so the bar starts with its scrollbar
        // off, as onDrawerOpened would set it.
        scrollBar.setVerticalScrollBarEnabled(false);
    }

    @Override
    public void restoreLastFragments() {
        // Slot 0 is restored into the list pane and slot 1 into the detail pane. The detail pane
        // always ends with one fragment, falling back to EmptyDetailsFragment. The list pane gets
        // the default ListTaskFragment only when both slots are empty, so if only slot 1 restores,
        // the list pane stays empty.
        NikelFragment[] fragments = new NikelFragment[2];
        fragments[0] = FragmentPersistenceUtil.restoreFragment(0);
        fragments[1] = FragmentPersistenceUtil.restoreFragment(1);
        if (fragments[0] == null && fragments[1] == null) {
            stack.pushFront(ListTaskFragment.newInstance(), 0, 0);
            stackSubModule.pushFront(EmptyDetailsFragment.newInstance(), 0, 0);
        } else {
            if (fragments[0] != null) {
                stack.pushFront(fragments[0], 0, 0);
            }
            if (fragments[1] != null) {
                stackSubModule.pushFront(fragments[1], 0, 0);
            } else {
                stackSubModule.pushFront(EmptyDetailsFragment.newInstance(), 0, 0);
            }
        }
    }

    @Override
    protected void selectItem() {
        // The base class wires the drawer entries first; the _bar views below repeat each entry
        // with the same icon, text and fragment arguments as in MainLayout.
        super.selectItem();
        findViewById(R.id.sub_menu_consider_bar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_consideration, R.id.menu_text_consider,
                        ListTaskFragment.newInstance(0, Const.MENU_TASKS));
            }
        });

        findViewById(R.id.sub_menu_agree_bar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_approval, R.id.menu_text_agree,
                        ListTaskFragment.newInstance(1, Const.MENU_TASKS));
            }
        });

        findViewById(R.id.sub_menu_sign_bar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_sign, R.id.menu_text_sign,
                        ListTaskFragment.newInstance(2, Const.MENU_TASKS));
            }
        });

        findViewById(R.id.sub_menu_adoption_bar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_adoption, R.id.menu_text_adoption,
                        ListTaskFragment.newInstance(3, Const.MENU_TASKS));
            }
        });

        findViewById(R.id.sub_menu_instruction_bar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_instruction, R.id.menu_text_instruction,
                        ListTaskFragment.newInstance(4, Const.MENU_TASKS));
            }
        });

        findViewById(R.id.sub_menu_controll_instruction_bar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_performance, R.id.menu_text_controll_instruction,
                        ListTaskFragment.newInstance(5, Const.MENU_TASKS));
            }
        });

        findViewById(R.id.sub_menu_introduction_bar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_introduction, R.id.menu_text_introduction,
                        ListTaskFragment.newInstance(6, Const.MENU_TASKS));
            }
        });

        findViewById(R.id.sub_menu_inspection_report_bar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_inspection_report, R.id.menu_text_inspection_report,
                        ListTaskFragment.newInstance(7, Const.MENU_TASKS));
            }
        });

        findViewById(R.id.sub_menu_for_revision_report_bar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_for_revision_report, R.id.menu_text_for_revision_report,
                        ListTaskFragment.newInstance(8, Const.MENU_TASKS));
            }
        });

        findViewById(R.id.sub_menu_postpone_bar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_postpone, R.id.menu_text_postpone,
                        ListTaskFragment.newInstance(9, Const.MENU_TASKS));
            }
        });

        findViewById(R.id.menu_to_send_bar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_to_send, R.id.menu_text_to_send,
                        ListTaskFragment.newInstance(0, Const.MENU_TASKS_TO_SEND));
            }
        });

        findViewById(R.id.menu_finished_bar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_finished, R.id.menu_text_finished,
                        ListTaskFragment.newInstance(0, Const.MENU_TASKS_ARCHIVED));
            }
        });

        findViewById(R.id.menu_settings_bar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenuItem(R.id.icon_text_settings, R.id.menu_text_settings, SettingsFragment.newInstance());
            }
        });


        findViewById(R.id.menu_create_order_bar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDialog.showDialog(null, Actions.ActionTypes.CREATE_ORDER);
                drawer.closeDrawers();
            }
        });
    }

    @Override
    public void fragmentPush(NikelFragment fragment) {
        // List and settings fragments go to the left pane. Anything else lands in the detail pane,
        // replacing the front when that pane is empty or already shows the same class, so repeated
        // opens of one detail type keep the depth fixed. Example: after a fresh start the front is
        // EmptyDetailsFragment, so a detail fragment is pushed (depth 2); opening another of the
        // same class replaces it and the depth stays 2.
        if (FRAG_ORDER_MAP.containsKey(fragment.getClass())) {
            stack.pushFront(fragment, 0, 0);
        } else {
            NikelFragment atRightStack = stackSubModule.getFront();
            if (atRightStack == null || atRightStack.getClass().equals(fragment.getClass())) {
                stackSubModule.replaceFront(fragment, 0, 0);
            } else {
                stackSubModule.pushFront(fragment, 0, 0);
            }
        }
    }

    @Override
    public NikelFragment fragmentPop() {
        return stackSubModule.popFront(0, 0);
    }

    @Override
    public NikelFragment fragmentReplaceFront(NikelFragment fragment) {
        // Unlike fragmentPop, this acts on the list pane.
        return stack.replaceFront(fragment, 0, 0);
    }

    @Override
    public int getStackSize() {
        return stackSubModule.getDepth();
    }

    @Override
    public NikelFragment getCurrentFragment() {
        return stack.getFront();
    }

    @Override
    public void fragmentClearAndPush(NikelFragment frag) {
        // Resets both panes. The detail pane is popped, cleared and given an EmptyDetailsFragment;
        // then the list pane is popped, cleared and given frag. Each stack is left with one entry.
        drawer.closeDrawers();
        stackSubModule.popFront(0, 0);
        stackSubModule.clear();
        stackSubModule.pushFront(EmptyDetailsFragment.newInstance(), 0, 0);
        stack.popFront(0, 0);
        stack.clear();
        stack.pushFront(frag, 0, 0);
    }

    @Override
    public void fragmentSubClearAndPush(NikelFragment frag) {
        // Resets only the detail pane, to a single EmptyDetailsFragment.
        stackSubModule.popFront(0, 0);
        stackSubModule.clear();
        stackSubModule.pushFront(EmptyDetailsFragment.newInstance(), 0, 0);
    }

    @Override
    public MainActivity getMainActivity() {
        return activity;
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The source view is identified by reference; whichever view scrolled moves the other to
        // the same x and y.
        if (scrollView == scrollBar){
            scrollMenu.scrollTo(x, y);
        } else if (scrollView == scrollMenu) {
            scrollBar.scrollTo(x, y);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The detail pane is unwound first while it holds more than one fragment. Once it is down
        // to one, the list pane is popped only while it is deeper than 2; at depth 2 or less, true
        // is returned. Example: with detail depth 2 and list depth 3, the first press pops the
        // detail pane, the second pops the list pane to 2, and the third returns true.
        if (stackSubModule.getDepth() <= 1) {
            if (stack.getDepth() <= 2) {
                return true;
            } else {
                stack.popFront(0, 0);
                return false;
            }
        } else {
            fragmentPop();
            return false;
        }
    }
}
