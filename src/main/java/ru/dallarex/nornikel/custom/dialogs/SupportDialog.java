/*
 * Dialog variant showing a single support page with no task, reusing the base dialog's frame and
 * sizing.
 */
package ru.dallarex.nornikel.custom.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.fragments.SupportFragment;
import ru.dallarex.nornikel.utils.Utils;

public class SupportDialog extends DocumentDialog {

    /**
     * Passes an empty Bundle because no task is needed; any exception while showing is printed and
     * swallowed.
     */
    public static void showDialog() {
        Bundle b = new Bundle();
        try {
            SupportDialog supportDialog = new SupportDialog();
            supportDialog.setArguments(b);

            FragmentManager fm = Utils.getCurrentActivity().getSupportFragmentManager();
            supportDialog.show(fm, "SupportDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty so no task is read; task stays null, and getFragments here never uses it.
     */
    protected void collectArguments() {

    }

    @Override
    protected List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(SupportFragment.newInstance(true));

        return fragments;
    }
}
