package com.dordavio.quicksimplegallery.classes;

// Item of Adapter for the RecyclerView
public class AdapterItem {
    /**
     * True when this row is selected in the adapter.
     */
    public boolean isSelected;
}
