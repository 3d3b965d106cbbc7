/*
 * Caches the three text views of one batch-rename result row, so an adapter can set the old name,
 * the new name and the error text on each bind without searching the row layout again.
 */
package com.dordavio.quicksimplegallery.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.R;

public class BatchRenameResultsViewHolder extends RecyclerView.ViewHolder {
    public TextView mOldFilenameTextView;
    public TextView mNewFilenameTextView;
    public TextView mErrorTextView;

    public BatchRenameResultsViewHolder(View itemView) {
        super(itemView);

        mOldFilenameTextView = itemView.findViewById(R.id.oldFilenameTextView);
        mNewFilenameTextView = itemView.findViewById(R.id.newFilenameTextView);
        mErrorTextView = itemView.findViewById(R.id.errorTextView);
    }
}
