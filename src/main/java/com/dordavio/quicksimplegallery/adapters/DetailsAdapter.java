/*
 * Shows ExifField rows in a RecyclerView. The list starts empty and is swapped whole by setItems,
 * which redraws every row.
 */
package com.dordavio.quicksimplegallery.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.ExifField;
import com.dordavio.quicksimplegallery.viewHolders.DetailsViewHolder;

import java.util.ArrayList;

/**
 * Rows of the details dialog: one label and its value for each field.
 */
public class DetailsAdapter extends RecyclerView.Adapter<DetailsViewHolder> {
    ArrayList<ExifField> mItems = new ArrayList<>();
    Context mContext;

    public DetailsAdapter(Context context) {
        mContext = context;
    }

    public void setItems(ArrayList<ExifField> items) {
        // The list is used as given, not copied, and null is allowed: it shows no rows.
        mItems = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DetailsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context given at construction, not the parent's.
        View view = LayoutInflater.from(mContext).inflate(R.layout.details_adapter_item, parent, false);
        return new DetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailsViewHolder holder, int position) {
        ExifField item = mItems.get(position);
        holder.mFieldDescriptionTextView.setText(item.fieldDescription);
        holder.mFieldValueTextView.setText(item.fieldValue);
    }

    @Override
    public int getItemCount() {
        // This guard covers the null that setItems accepts; with a count of 0, onBindViewHolder is
        // never asked for a row.
        return mItems == null ? 0 : mItems.size();
    }
}
