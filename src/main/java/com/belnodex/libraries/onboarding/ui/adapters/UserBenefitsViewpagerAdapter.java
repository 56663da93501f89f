/*
 * Gives the pager a new BenefitsFragment for each position, built with its page index, and reports
 * the page count passed in at construction. Positions run from 0 to that count minus one.
 */
package com.belnodex.libraries.onboarding.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belnodex.libraries.onboarding.ui.fragments.BenefitsFragment;

public class UserBenefitsViewpagerAdapter extends FragmentStatePagerAdapter {

    int fragmentCount;

    public UserBenefitsViewpagerAdapter(FragmentManager supportFragmentManager, int fragmentSize) {
        super(supportFragmentManager);
        this.fragmentCount = fragmentSize;
    }

    @Override
    public Fragment getItem(int position) {
        BenefitsFragment fragment = new BenefitsFragment(position);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragmentCount;
    }
}
