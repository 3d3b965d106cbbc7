/*
 * Caches the title, drag icon and visibility check box of one tab row for a drag-drop-swipe
 * adapter. The lookups run once in the constructor, so binding only sets values on these fields.
 */
package com.dordavio.quicksimplegallery.viewHolders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter;
import com.dordavio.quicksimplegallery.R;

public class CustomizeTabsViewHolder extends DragDropSwipeAdapter.ViewHolder {
    public TextView mTitleTextView;
    public ImageView mDragImageView;
    public CheckBox mVisibilityCheckBox;

    public CustomizeTabsViewHolder(@NonNull View itemView) {
        super(itemView);

        mTitleTextView = itemView.findViewById(R.id.titleTextView);
        mDragImageView = itemView.findViewById(R.id.dragIcon);
        mVisibilityCheckBox = itemView.findViewById(R.id.visibilityCheckBox);
    }
}
