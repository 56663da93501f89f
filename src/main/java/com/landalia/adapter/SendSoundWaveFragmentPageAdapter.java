/*
 * Supplies a ViewPager with the fragment at each position of a list given at construction, and
 * reports the list's size as the page count.
 */
package com.landalia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The sound-wave guide pages, one fragment per page in list order.
 */
public class SendSoundWaveFragmentPageAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public SendSoundWaveFragmentPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is kept by reference, not copied, so later changes to it show through getItem
        // and getCount.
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
}
