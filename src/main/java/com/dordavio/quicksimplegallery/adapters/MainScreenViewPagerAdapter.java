/*
 * Feeds the main screen pager with tab fragments, tab titles and the tab count, all taken from the
 * global tabs navigation manager. Titles are empty strings when the tab layout uses icons.
 * POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so a changed tab list is
 * picked up.
 */
package com.dordavio.quicksimplegallery.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dordavio.quicksimplegallery.Globals;

public class MainScreenViewPagerAdapter extends MyFragmentStatePagerAdapter {
    public MainScreenViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return Globals.mTabsNavigationManager.getNewFragmentByPosition(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Globals.isTabLayoutUsingIcons() ? "" : Globals.mTabsNavigationManager.getItem(position).title;
    }

    @Override
    public int getCount() {
        return Globals.mTabsNavigationManager.getTabs().size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
