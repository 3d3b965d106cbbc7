/*
 * Serves a fixed set of fragments to a tabbed pager. Each page's fragment and title are kept at
 * the same index in two parallel lists.
 */
package com.dordavio.quicksimplegallery.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the PIN / pattern dialog: the fragments and tab titles are given with addFragment, in
 * page order.
 */
public class PinPatternTabAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment> mFragments = new ArrayList<>();
    ArrayList<String> mTitles = new ArrayList<>();

    public PinPatternTabAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment, String title) {
        // Both lists grow together here, so a title exists for every position that getCount
        // reports.
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the instance passed to addFragment rather than creating a new one.
        return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
