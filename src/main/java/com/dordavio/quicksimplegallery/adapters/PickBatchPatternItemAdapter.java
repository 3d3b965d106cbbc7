/*
 * Lists the batch rename pattern items provided by a BatchRenameManager created with the adapter,
 * showing each pattern's text and description. Tapping a row hands its BatchRenameItem to the
 * registered PickBatchRenameItemListener, if one is set. getItemCount and onBindViewHolder both
 * read mBatchRenameManager.getItems() on every call, so they agree as long as that list does not
 * change between them.
 */
package com.dordavio.quicksimplegallery.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.BatchRenameItem;
import com.dordavio.quicksimplegallery.classes.BatchRenameManager;
import com.dordavio.quicksimplegallery.interfaces.PickBatchRenameItemListener;
import com.dordavio.quicksimplegallery.viewHolders.PickBatchRenameItemViewHolder;

public class PickBatchPatternItemAdapter extends RecyclerView.Adapter<PickBatchRenameItemViewHolder>
{
    /**
     * Created per adapter and never replaced here, so the rows are whatever this instance's
     * getItems returns.
     */
    BatchRenameManager mBatchRenameManager = new BatchRenameManager();
    PickBatchRenameItemListener mPickBatchRenameItemListener;

    public PickBatchPatternItemAdapter()
    {

    }

    @NonNull
    @Override
    public PickBatchRenameItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.pick_batch_rename_item_adapter_item, parent, false);

        return new PickBatchRenameItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PickBatchRenameItemViewHolder holder, int position)
    {
        // The holder's current adapter position replaces the passed position before indexing the
        // manager's list.
        position = holder.getAdapterPosition();

        final BatchRenameItem item = mBatchRenameManager.getItems().get(position);

        holder.mPatternTextView.setText(item.text);
        holder.mDescriptionTextView.setText(item.description);

        // When no listener is set, a tap does nothing.
        holder.mMainLinearLayout.setOnClickListener((v) ->
        {
            if (mPickBatchRenameItemListener != null)
            {
                mPickBatchRenameItemListener.onBatchRenameItemSelected(item);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mBatchRenameManager.getItems().size();
    }

    public void setPickBatchRenameItemListener(PickBatchRenameItemListener pickBatchRenameItemListener)
    {
        mPickBatchRenameItemListener = pickBatchRenameItemListener;
    }
}
