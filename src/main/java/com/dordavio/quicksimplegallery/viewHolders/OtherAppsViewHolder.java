/*
 * Keeps one row's image, title, description and main linear layout, each looked up by id once in
 * the constructor. The adapter can then fill and target the whole row on every bind without
 * further searches.
 */
package com.dordavio.quicksimplegallery.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.R;

public class OtherAppsViewHolder extends RecyclerView.ViewHolder {
    public ImageView mImageView;
    public TextView mTitleTextView;
    public TextView mDescriptionTextView;
    public LinearLayout mMainLayout;

    public OtherAppsViewHolder(View itemView) {
        super(itemView);

        mImageView = itemView.findViewById(R.id.imageView);
        mTitleTextView = itemView.findViewById(R.id.titleTextView);
        mDescriptionTextView = itemView.findViewById(R.id.descriptionTextView);
        mMainLayout = itemView.findViewById(R.id.mainLayout);
    }
}
