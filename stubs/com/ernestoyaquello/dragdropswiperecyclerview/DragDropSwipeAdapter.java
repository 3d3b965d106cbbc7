// Stand-in for DragDropSwipeRecyclerView's DragDropSwipeAdapter (com.ernestoyaquello.dragdropswiperecyclerview):
// an adapter over its own copy of a data list, which a drag in DragDropSwipeRecyclerView reorders. The
// subclass creates its view holders (onCreateViewHolder; the real library inflates a layout named in XML)
// and binds an item to its holder.
package com.ernestoyaquello.dragdropswiperecyclerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class DragDropSwipeAdapter<T, U extends DragDropSwipeAdapter.ViewHolder> extends RecyclerView.Adapter<U> {
    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private List<T> mDataSet;

    public DragDropSwipeAdapter(List<T> dataSet) {
        setDataSet(dataSet);
    }

    public List<T> getDataSet() {
        return mDataSet;
    }

    // Kept as a copy, as in the real library: a drag reorders this copy, not the caller's list.
    public void setDataSet(List<T> dataSet) {
        mDataSet = new ArrayList<>(dataSet);
    }

    protected abstract void onBindViewHolder(T item, U viewHolder, int position);

    @Override
    public void onBindViewHolder(@NonNull U holder, int position) {
        onBindViewHolder(mDataSet.get(position), holder, position);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    void moveItem(int previousPosition, int newPosition) {
        mDataSet.add(newPosition, mDataSet.remove(previousPosition));
        notifyItemMoved(previousPosition, newPosition);
    }
}
