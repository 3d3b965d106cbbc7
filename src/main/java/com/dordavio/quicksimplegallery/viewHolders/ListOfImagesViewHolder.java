/*
 * Holds the single thumbnail image view of one image-list cell, found by id once so that binding a
 * cell only needs to put a picture into it.
 */
package com.dordavio.quicksimplegallery.viewHolders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.R;

public class ListOfImagesViewHolder extends RecyclerView.ViewHolder {
    public ImageView mThumbnailImageView;

    public ListOfImagesViewHolder(View itemView) {
        super(itemView);

        mThumbnailImageView = itemView.findViewById(R.id.thumbnailImageView);
    }
}
