/*
 * Shows a progress dialog that cannot be cancelled, with either a horizontal bar or a spinner. The
 * message comes from a string resource, and the max and current progress are passed in as
 * arguments. Callers keep a reference to the fragment and push updates through setProgress,
 * setMaxProgress and setProgressStyle, which forward to the ProgressDialog created in
 * onCreateDialog. The instance is retained across configuration changes, so onDestroyView detaches
 * dismiss handling to keep the dialog from closing when the view is recreated.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.dordavio.quicksimplegallery.classes.CommonFunctions;

public class CommonProgressDialogFragment extends DialogFragment {
    private ProgressDialog mDialog;

    public static DialogFragment newInstance(int message, boolean useProgressBar) {
        // Defaults to a range of 0 to 100 that starts at 0.
        return newInstance(message, useProgressBar, 100, 0);
    }

    public static DialogFragment newInstance(int message, boolean useProgressBar, int maxProgress, int currentProgress) {
        CommonProgressDialogFragment frag = new CommonProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("message", message);
        args.putBoolean("useProgressBar", useProgressBar);
        args.putInt("maxProgress", maxProgress);
        args.putInt("currentProgress", currentProgress);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int message = getArguments().getInt("message");
        int maxProgress = getArguments().getInt("maxProgress");
        int currentProgress = getArguments().getInt("currentProgress");
        boolean useProgressBar = getArguments().getBoolean("useProgressBar");
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);
        // setCancelable on the fragment also blocks the back button, so the user cannot close the
        // dialog while the work runs.
        setCancelable(false);

        mDialog.setMax(maxProgress);
        mDialog.setProgress(currentProgress);
        if(useProgressBar)
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        else
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setMessage(CommonFunctions.getString(message));

        return mDialog;
    }

    @Override
    public void onDestroyView() {
        if(getDialog() != null && getRetainInstance()) {
            try {
                // If clearing the dismiss listener throws, the code tries clearing the dismiss
                // message instead. Any failure there is ignored so that super.onDestroyView still
                // runs.
                getDialog().setOnDismissListener(null);
            } catch(Exception ex) {
                try {
                    getDialog().setDismissMessage(null);
                } catch(Exception ex1) {
                    // ignore
                }
            }
        }

        super.onDestroyView();
    }

    /**
     * Does nothing until onCreateDialog has created the dialog, so updates sent before that are
     * dropped rather than throwing.
     */
    public void setProgress(int progress) {
        if(mDialog != null)
            mDialog.setProgress(progress);
    }

    public void setMaxProgress(int maxProgress) {
        if(mDialog != null)
            mDialog.setMax(maxProgress);
    }

    public void setProgressStyle(int progressStyle) {
        if(mDialog != null)
            mDialog.setProgressStyle(progressStyle);

    }
}
