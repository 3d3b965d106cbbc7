/*
 * Shows a list of batch rename results in a dialog with a single Close button. newInstance stores
 * the result list as a serializable argument, and onCreateDialog reads it back, inflates the
 * layout and hands the list to a BatchRenameResultsAdapter inside a one-column grid. The fragment
 * instance is retained across configuration changes. onDestroyView clears the dismiss message so
 * that tearing down the retained view does not also close the dialog.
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
import com.dordavio.quicksimplegallery.adapters.BatchRenameResultsAdapter;
import com.dordavio.quicksimplegallery.classes.BatchRenameResult;

import java.util.ArrayList;

public class BatchRenameResultsDialogFragment extends DialogFragment {
    View mLayout;

    /**
     * The list travels in the arguments Bundle, so it comes back with the fragment instead of
     * having to be held in a field.
     */
    public static DialogFragment newInstance(ArrayList<BatchRenameResult> results) {
        BatchRenameResultsDialogFragment frag = new BatchRenameResultsDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("results", results);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // Without clearing the dismiss message, destroying the view of a retained fragment on
        // rotation would dismiss the dialog along with it.
        if(getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<BatchRenameResult> results = (ArrayList)getArguments().getSerializable("results");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mLayout = inflater.inflate(R.layout.batch_rename_results_dialog, null);

        RecyclerView recyclerView = mLayout.findViewById(R.id.mainRecyclerView);
        // A span count of 1 makes the grid lay the results out as a single vertical column.
        int reqSpanCount = 1;
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), reqSpanCount));

        BatchRenameResultsAdapter adapter = new BatchRenameResultsAdapter(results, true);
        recyclerView.setAdapter(adapter);

        builder.setTitle(R.string.batchRename_results);
        builder.setView(mLayout);
        // A null listener means Close only dismisses the dialog and runs no further action.
        builder.setPositiveButton(R.string.general_close, null);

        return builder.create();
    }
}
