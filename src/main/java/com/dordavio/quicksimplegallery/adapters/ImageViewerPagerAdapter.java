/*
 * Supplies a ViewPager with one ImageViewerFragment per ImageAdapterItem; every fragment shares
 * the TileReader given to the constructor. The adapter also tracks which fragment is currently
 * primary. Because getItemPosition answers POSITION_NONE, every notifyDataSetChanged after
 * setItems makes the pager rebuild all of its pages. saveState drops the per-fragment saved
 * states, so restored pages are created fresh from their items.
 */
package com.dordavio.quicksimplegallery.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.TileReader;
import com.dordavio.quicksimplegallery.fragments.ImageViewerFragment;

import java.util.ArrayList;

public class ImageViewerPagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<ImageAdapterItem> mItems = new ArrayList<>();
    TileReader mTileReader;
    private Fragment mCurrentFragment;

    public ImageViewerPagerAdapter(FragmentManager fm, TileReader tileReader) {
        super(fm);

        mTileReader = tileReader;
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Stored before delegating to super, so getCurrentFragment reflects the page the pager has
        // just made primary.
        mCurrentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        return new ImageViewerFragment(mItems.get(position), mTileReader);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Image viewer";
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * Copies the items into the adapter's own list but does not call notifyDataSetChanged; the
     * caller has to do that for the pager to update.
     */
    public void setItems(ArrayList<ImageAdapterItem> items) {
        mItems.clear();
        mItems.addAll(items);
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = (Bundle) super.saveState();
        if (bundle != null) {
            bundle.putParcelableArray("states", null); // Never maintain any states from the base class, just null it out
        }
        return bundle;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
