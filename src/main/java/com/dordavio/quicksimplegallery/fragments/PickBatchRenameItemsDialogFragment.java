/*
 * Shows a dialog listing batch rename items in a single column and reports the item the user taps.
 * The adapter's tap callback forwards the item to mPickBatchRenameItemListener and closes the
 * dialog. With no listener set, a tap does nothing and the dialog stays open. The fragment
 * instance is retained, so the listener field survives configuration changes.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.adapters.PickBatchPatternItemAdapter;
import com.dordavio.quicksimplegallery.interfaces.PickBatchRenameItemListener;

//Class that shows a dialog to pick a BatchRenameItem
public class PickBatchRenameItemsDialogFragment extends DialogFragment {
    View mLayout;

    PickBatchRenameItemListener mPickBatchRenameItemListener;

    public static DialogFragment newInstance() {
        return new PickBatchRenameItemsDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message keeps view teardown on a
        // configuration change from closing the dialog.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated without a parent because the AlertDialog supplies its own container through
        // setView.
        mLayout = inflater.inflate(R.layout.pick_batch_rename_item_dialog, null);
        RecyclerView recyclerView = mLayout.findViewById(R.id.mainRecyclerView);
        // A span count of 1 lays the items out as one column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        PickBatchPatternItemAdapter adapter = new PickBatchPatternItemAdapter();
        adapter.setPickBatchRenameItemListener(item -> {
            if(mPickBatchRenameItemListener != null){
                mPickBatchRenameItemListener.onBatchRenameItemSelected(item);
                dismiss();
            }
        });

        recyclerView.setAdapter(adapter);

        dialogBuilder.setView(mLayout);

        return dialogBuilder.create();
    }

    public void setPickBatchRenameItemListener(PickBatchRenameItemListener pickBatchRenameItemListener){
        mPickBatchRenameItemListener = pickBatchRenameItemListener;
    }
}
