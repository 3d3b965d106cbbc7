/*
 * Keeps the label and value text views of one details row, found once by id, so the adapter can
 * set a field description and its value on each bind.
 */
package com.dordavio.quicksimplegallery.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.R;

public class DetailsViewHolder extends RecyclerView.ViewHolder {
    public TextView mFieldDescriptionTextView;
    public TextView mFieldValueTextView;

    public DetailsViewHolder(View itemView) {
        super(itemView);

        mFieldDescriptionTextView = itemView.findViewById(R.id.fieldDescriptionTextView);
        mFieldValueTextView = itemView.findViewById(R.id.fieldValueTextView);
    }
}
