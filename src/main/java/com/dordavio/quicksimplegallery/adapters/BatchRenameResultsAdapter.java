/*
 * Binds a list of BatchRenameResult objects to recycled rows, one row per result in list order.
 * Each bind rewrites every field of the row, so nothing from a previous result survives recycling.
 */
package com.dordavio.quicksimplegallery.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.BatchRenameResult;
import com.dordavio.quicksimplegallery.viewHolders.BatchRenameResultsViewHolder;

import java.io.File;
import java.util.ArrayList;

/**
 * One row per renamed file: old name, new name and, when the rename failed, its error. With
 * showFolder the old name is shown with its folder.
 */
public class BatchRenameResultsAdapter extends RecyclerView.Adapter<BatchRenameResultsViewHolder> {
    ArrayList<BatchRenameResult> mResults;
    boolean mShowFolder;

    public BatchRenameResultsAdapter(ArrayList<BatchRenameResult> results, boolean showFolder) {
        // A null list is replaced by an empty one, so getItemCount and binding never need a null
        // check.
        mResults = results != null ? results : new ArrayList<>();
        mShowFolder = showFolder;
    }

    @NonNull
    @Override
    public BatchRenameResultsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.batch_rename_results_adapter_item, parent, false);
        return new BatchRenameResultsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BatchRenameResultsViewHolder holder, int position) {
        BatchRenameResult result = mResults.get(position);
        // File joins folder and name with the path separator, e.g. "/sdcard/DCIM" and "a.jpg" give
        // "/sdcard/DCIM/a.jpg"; a null folder leaves just the name.
        holder.mOldFilenameTextView.setText(mShowFolder ? new File(result.mOldFolder, result.mOldFileName).getPath() : result.mOldFileName);
        holder.mNewFilenameTextView.setText(result.mNewFileName);
        holder.mErrorTextView.setText(result.mError);
        // Visibility is set both ways because a recycled row may still be showing a previous
        // result's error.
        holder.mErrorTextView.setVisibility(result.mError == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mResults.size();
    }
}
