// Stand-in for DragDropSwipeRecyclerView (com.ernestoyaquello.dragdropswiperecyclerview): a RecyclerView
// whose items are reordered by a long press and drag (ItemTouchHelper). Each step moves the item in the
// DragDropSwipeAdapter's data list; the drag listener hears each step and the drop.
package com.ernestoyaquello.dragdropswiperecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemDragListener;

public class DragDropSwipeRecyclerView extends RecyclerView {
    private OnItemDragListener<Object> mDragListener;
    private int mDragStartPosition = NO_POSITION;
    private int mDragPosition = NO_POSITION;

    public DragDropSwipeRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public DragDropSwipeRecyclerView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragDropSwipeRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new ItemTouchHelper(new DragCallback()).attachToRecyclerView(this);
    }

    @SuppressWarnings("unchecked")
    public void setDragListener(OnItemDragListener<?> dragListener) {
        mDragListener = (OnItemDragListener<Object>) dragListener;
    }

    private class DragCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder, @NonNull ViewHolder target) {
            DragDropSwipeAdapter<?, ?> adapter = (DragDropSwipeAdapter<?, ?>) getAdapter();
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            if (adapter == null || from == NO_POSITION || to == NO_POSITION)
                return false;
            adapter.moveItem(from, to);
            mDragPosition = to;
            if (mDragListener != null)
                mDragListener.onItemDragged(from, to, adapter.getDataSet().get(to));
            return true;
        }

        @Override
        public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                mDragStartPosition = viewHolder.getAdapterPosition();
                mDragPosition = mDragStartPosition;
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            DragDropSwipeAdapter<?, ?> adapter = (DragDropSwipeAdapter<?, ?>) getAdapter();
            if (mDragStartPosition != NO_POSITION && mDragPosition != NO_POSITION && adapter != null && mDragListener != null)
                mDragListener.onItemDropped(mDragStartPosition, mDragPosition, adapter.getDataSet().get(mDragPosition));
            mDragStartPosition = NO_POSITION;
            mDragPosition = NO_POSITION;
        }

        @Override
        public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {
        }
    }
}
