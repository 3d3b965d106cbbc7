/*
 * Holds one toolbar-item row in a drag-drop-swipe list: a title, a title icon, a drag handle and a
 * visibility-status image, each found by id once.
 */
package com.dordavio.quicksimplegallery.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter;
import com.dordavio.quicksimplegallery.R;

public class EditToolbarItemsViewHolder extends DragDropSwipeAdapter.ViewHolder {
    public TextView mTitleTextView;
    public ImageView mDragImageView;
    public ImageView mTitleImageView;
    public ImageView mVisibilityStatusImageView;

    public EditToolbarItemsViewHolder(@NonNull View itemView) {
        super(itemView);

        mTitleTextView = itemView.findViewById(R.id.titleTextView);
        // This drag handle is looked up under the underscore id drag_icon, not the dragIcon id the
        // other drag-drop rows use, so the row layout must declare it under that name.
        mDragImageView = itemView.findViewById(R.id.drag_icon);
        mTitleImageView = itemView.findViewById(R.id.titleIcon);
        mVisibilityStatusImageView = itemView.findViewById(R.id.visibilityStatusImageView);
    }
}
