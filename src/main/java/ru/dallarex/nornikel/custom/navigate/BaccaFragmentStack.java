package ru.dallarex.nornikel.custom.navigate;

import android.support.annotation.AnimRes;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.LinkedList;

import ru.dallarex.nornikel.MainActivity;
import ru.dallarex.nornikel.fragments.NikelFragment;

/**
 * Back stack of NikelFragments shown in one container. Only the front is attached; the ones
 * under it are detached (their views are rebuilt and onResume runs when they come back to the
 * front). The animation ids are anim resources, 0 means no animation.
 */
public class BaccaFragmentStack {

    private final int containerId;
    private final MainActivity activity;
    // first element is the front
    private final LinkedList<NikelFragment> fragments = new LinkedList<>();

    public BaccaFragmentStack(@IdRes int containerId, MainActivity activity) {
        this.containerId = containerId;
        this.activity = activity;
    }

    /**
     * Puts fragment in front; the previous front is detached and kept under it.
     */
    public void pushFront(NikelFragment fragment, @AnimRes int enterAnim, @AnimRes int exitAnim) {
        FragmentTransaction ft = beginTransaction(enterAnim, exitAnim);
        NikelFragment front = getFront();
        if (front != null) {
            ft.detach(front);
        }
        ft.add(containerId, fragment);
        fragments.addFirst(fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Removes the front and brings back the one under it. Returns the removed fragment, or null
     * when the stack is empty.
     */
    public NikelFragment popFront(@AnimRes int enterAnim, @AnimRes int exitAnim) {
        if (fragments.isEmpty()) {
            return null;
        }
        FragmentTransaction ft = beginTransaction(enterAnim, exitAnim);
        NikelFragment removed = fragments.removeFirst();
        ft.remove(removed);
        NikelFragment front = getFront();
        if (front != null) {
            ft.attach(front);
        }
        ft.commitAllowingStateLoss();
        return removed;
    }

    /**
     * Puts fragment in place of the front (on an empty stack it is just pushed). Returns the
     * replaced fragment or null.
     */
    public NikelFragment replaceFront(NikelFragment fragment, @AnimRes int enterAnim, @AnimRes int exitAnim) {
        FragmentTransaction ft = beginTransaction(enterAnim, exitAnim);
        NikelFragment removed = fragments.isEmpty() ? null : fragments.removeFirst();
        if (removed != null) {
            ft.remove(removed);
        }
        ft.add(containerId, fragment);
        fragments.addFirst(fragment);
        ft.commitAllowingStateLoss();
        return removed;
    }

    /**
     * Removes every fragment of the stack from the container.
     */
    public void clear() {
        if (fragments.isEmpty()) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (NikelFragment fragment : fragments) {
            ft.remove(fragment);
        }
        fragments.clear();
        ft.commitAllowingStateLoss();
    }

    public int getDepth() {
        return fragments.size();
    }

    /**
     * The fragment shown now, or null.
     */
    public NikelFragment getFront() {
        return fragments.isEmpty() ? null : fragments.getFirst();
    }

    private FragmentManager getFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    private FragmentTransaction beginTransaction(int enterAnim, int exitAnim) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (enterAnim != 0 || exitAnim != 0) {
            ft.setCustomAnimations(enterAnim, exitAnim);
        }
        return ft;
    }
}
