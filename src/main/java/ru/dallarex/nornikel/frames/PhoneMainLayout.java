/*
 * Phone variant of the main screen with a single fragment stack. The constructor restores or seeds
 * that stack, both toolbar buttons open the drawer, and back presses pop the stack until one
 * fragment is left.
 */
package ru.dallarex.nornikel.frames;

import android.view.Gravity;
import android.view.View;

import ru.dallarex.nornikel.MainActivity;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.fragments.ListTaskFragment;
import ru.dallarex.nornikel.fragments.NikelFragment;
import ru.dallarex.nornikel.utils.FragmentPersistenceUtil;

public class PhoneMainLayout extends MainLayout {

    public PhoneMainLayout(MainActivity activity) {
        super(activity, false, R.layout.activity_main_phone);
        // Runs after the base constructor has created stack, which this call pushes into.
        restoreLastFragments();
        findViewById(R.id.toolbar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.LEFT);
            }
        });

        findViewById(R.id.toolbar_settings_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.LEFT);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // With one fragment or none left, nothing is popped and true is returned for MainActivity
        // to act on; otherwise the top is popped and false returned. Example: from depth 3,
        // presses pop to 2, then to 1, and the next press returns true.
        if (stack.getDepth() <= 1) {
            return true;
        } else {
            fragmentPop();
            return false;
        }
    }

    @Override
    public void restoreLastFragments() {
        // Slot 0 holds the saved main fragment; if nothing was saved, the stack is seeded with an
        // unfiltered ListTaskFragment.
        NikelFragment fragment = FragmentPersistenceUtil.restoreFragment(0);
        if (fragment == null) {
            fragmentPush(ListTaskFragment.newInstance());
        } else {
            fragmentPush(fragment);
        }
    }

    @Override
    public void fragmentPush(NikelFragment fragment) {
        stack.pushFront(fragment, 0, 0);
    }

    @Override
    public NikelFragment fragmentPop() {
        return stack.popFront(0, 0);
    }

    @Override
    public NikelFragment fragmentReplaceFront(NikelFragment fragment) {
        return stack.replaceFront(fragment, 0, 0);
    }

    @Override
    public void fragmentClearAndPush(NikelFragment frag) {
        // Clearing before the push leaves the new fragment as the only entry, so the next back
        // press returns true.
        drawer.closeDrawers();
        stack.clear();
        fragmentPush(frag);
    }

    @Override
    public void fragmentSubClearAndPush(NikelFragment frag) {

    }

    @Override
    public int getStackSize() {
        return stack.getDepth();
    }

    @Override
    public NikelFragment getCurrentFragment() {
        return stack.getFront();
    }
}
