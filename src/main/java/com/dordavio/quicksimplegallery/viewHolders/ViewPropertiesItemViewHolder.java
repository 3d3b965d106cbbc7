/*
 * Holds one view-properties row: a main image, a separator image, a sort-by linear layout and a
 * text view. Each is found by id once, when the row view is built.
 */
package com.dordavio.quicksimplegallery.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.R;

public class ViewPropertiesItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView mMainImageView;
    public ImageView mSeparatorImageView;
    public LinearLayout mSortByLinearLayout;
    public TextView mTextView;

    public ViewPropertiesItemViewHolder(View itemView) {
        super(itemView);

        mMainImageView = itemView.findViewById(R.id.mainImageView);
        mSeparatorImageView = itemView.findViewById(R.id.separatorImageView);
        mSortByLinearLayout = itemView.findViewById(R.id.sortByLinearLayout);
        // Despite its generic name, this field is bound to the sortByTextView id.
        mTextView = itemView.findViewById(R.id.sortByTextView);
    }
}
