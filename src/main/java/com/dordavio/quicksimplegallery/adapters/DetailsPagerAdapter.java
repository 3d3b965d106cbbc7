/*
 * Builds the dialog's two pager pages on demand. instantiateItem inflates the page for a position,
 * stores it on the DetailsDialogFragment and asks the fragment to fill it. The page view itself is
 * the key object the pager later passes to destroyItem and isViewFromObject.
 */
package com.dordavio.quicksimplegallery.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.fragments.DetailsDialogFragment;

/**
 * The two pages of the details dialog: page 0 the basic data, page 1 the EXIF fields. Each page is
 * handed to the dialog, which fills it once the metadata has been read.
 */
public class DetailsPagerAdapter extends PagerAdapter {
    Context mContext;
    DetailsDialogFragment mDetailsDialogFragment;

    public DetailsPagerAdapter(Context context, DetailsDialogFragment detailsDialogFragment) {
        mContext = context;
        mDetailsDialogFragment = detailsDialogFragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View page;
        // Only position 0 is the basic page; any other position gets the EXIF page, and with
        // getCount at 2 that is only position 1.
        if (position == 0) {
            page = inflater.inflate(R.layout.details_basic_page, container, false);
            // Re-creating a page replaces the fragment's reference with the new view before it is
            // filled.
            mDetailsDialogFragment.mBasicView = page;
            mDetailsDialogFragment.prepareBasicInfoData(page);
        } else {
            page = inflater.inflate(R.layout.details_exif_page, container, false);
            mDetailsDialogFragment.mExifView = page;
            mDetailsDialogFragment.prepareExifData(page);
        }
        // PagerAdapter expects instantiateItem to add the view itself, because inflate was told
        // not to attach it.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
