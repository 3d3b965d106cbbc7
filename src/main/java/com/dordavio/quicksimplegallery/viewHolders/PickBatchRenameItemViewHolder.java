/*
 * Caches the pattern text, its description and the main linear layout of one selectable
 * batch-rename row. The views are found once in the constructor and reused each time the adapter
 * rebinds the row.
 */
package com.dordavio.quicksimplegallery.viewHolders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.R;

public class PickBatchRenameItemViewHolder extends  RecyclerView.ViewHolder {
    public TextView mPatternTextView;
    public TextView mDescriptionTextView;
    public LinearLayout mMainLinearLayout;

    public PickBatchRenameItemViewHolder(View itemView) {
        super(itemView);

        mPatternTextView = itemView.findViewById(R.id.patternTextView);
        mDescriptionTextView = itemView.findViewById(R.id.descriptionTextView);
        mMainLinearLayout = itemView.findViewById(R.id.mainLinearLayout);
    }
}
