// Stand-in for DragDropSwipeRecyclerView's OnItemDragListener (com.ernestoyaquello.dragdropswiperecyclerview):
// told of each step of an item's drag and of where the item was dropped.
package com.ernestoyaquello.dragdropswiperecyclerview.listener;

public interface OnItemDragListener<T> {
    void onItemDragged(int previousPosition, int newPosition, T item);

    void onItemDropped(int initialPosition, int finalPosition, T item);
}
