/*
 * Supplies DocumentDialog's pages from a fixed list of fragments, with tab order equal to list
 * order.
 */
package ru.dallarex.nornikel.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import ru.dallarex.nornikel.fragments.NikelFragment;

/**
 * Вкладки DocumentDialog: одна вкладка на фрагмент, заголовок из NikelFragment.getDialogTitle.
 */
public class DocumentDialogPagerAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference; getItem returns these instances as they are.
     */
    private final List<Fragment> fragments;

    public DocumentDialogPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment fragment = fragments.get(position);
        // Fragments that are not NikelFragment get an empty tab title.
        return fragment instanceof NikelFragment ? ((NikelFragment) fragment).getDialogTitle() : "";
    }
}
