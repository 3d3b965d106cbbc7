/*
 * Caches one folder row's title, description, menu text and folder icon, plus the view bound to
 * the permission-status id. All five are looked up by id once, when the row is created.
 */
package com.dordavio.quicksimplegallery.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.R;

public class IncludedExcludedFolderViewHolder  extends RecyclerView.ViewHolder {
    public TextView mTitleTextView;
    public TextView mDescriptionTextView;
    public TextView mMenuTextView;
    public ImageView mFolderImageView;
    public View mPermissionStatusView;

    public IncludedExcludedFolderViewHolder(View itemView) {
        super(itemView);

        mTitleTextView = itemView.findViewById(R.id.titleTextView);
        mDescriptionTextView = itemView.findViewById(R.id.descriptionTextView);
        mMenuTextView = itemView.findViewById(R.id.menuTextView);
        mFolderImageView = itemView.findViewById(R.id.folderImageView);
        // Typed as a plain View, so callers can use only View members on it, such as its
        // visibility or background.
        mPermissionStatusView = itemView.findViewById(R.id.havePermissionStatus);
    }
}
