/*
 * Caches the title, the file-or-folder icon and the enclosing relative layout of one picker row.
 * The adapter fills these per item, and the layout field gives it a view covering the whole row.
 */
package com.dordavio.quicksimplegallery.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.R;

public class FileFolderPickerViewHolder extends RecyclerView.ViewHolder {
    public TextView mTitleTextView;
    public ImageView mFileFolderImageView;
    public RelativeLayout mRelativeLayout;

    public FileFolderPickerViewHolder(View itemView) {
        super(itemView);

        mTitleTextView = itemView.findViewById(R.id.titleTextView);
        mFileFolderImageView = itemView.findViewById(R.id.fileFolderImageView);
        mRelativeLayout = itemView.findViewById(R.id.relativeLayout);
    }
}
