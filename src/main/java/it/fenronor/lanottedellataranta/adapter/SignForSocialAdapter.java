/*
 * Serves pages straight from a caller-supplied fragment list, one page per element, through the
 * state-saving pager adapter.
 */
package it.fenronor.lanottedellataranta.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of page fragments, in the given order.
 */
public class SignForSocialAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments;

    /**
     * The list is stored by reference, so later changes to it change the pages the pager sees.
     */
    public SignForSocialAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
