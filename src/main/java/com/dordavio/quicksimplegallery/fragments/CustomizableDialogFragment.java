/*
 * Builds an alert dialog with a title, a message and up to three buttons whose clicks run
 * DialogButtonClickedProcessor callbacks supplied by the caller. Callers create the fragment with
 * newInstance, then register buttons through the add methods and an optional dismiss listener
 * before the dialog is created, because onCreateDialog reads the button fields to decide which
 * buttons exist. Click handlers are attached in an OnShowListener and replace the builder's
 * default handlers. As a result, a click closes the dialog only when the positive button was
 * registered with dismiss set. The retained instance keeps the registered buttons across
 * configuration changes.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.interfaces.DialogButtonClickedProcessor;

public class CustomizableDialogFragment extends DialogFragment {
    /**
     * Each stays null until its add method is called; while null, the builder adds no such button.
     */
    ButtonData mPositiveButton = null, mNegativeButton = null, mNeutralButton = null;
    AlertDialog mDialog;
    DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * The int overload resolves the resource ids to strings right away, so both overloads store
     * plain strings under the same keys.
     */
    public static DialogFragment newInstance(int title, int message) {
        CustomizableDialogFragment frag = new CustomizableDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", CommonFunctions.getString(title));
        args.putString("message", CommonFunctions.getString(message));
        frag.setArguments(args);
        return frag;
    }

    public static DialogFragment newInstance(String title, String message) {
        CustomizableDialogFragment frag = new CustomizableDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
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
        if(getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String message = getArguments().getString("message");
        final String title = getArguments().getString("title");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // The builder listeners are null here; the real click handlers are attached in onShow,
        // once the Button views exist.
        if(mPositiveButton != null)
            builder.setPositiveButton(mPositiveButton.mTitleId, null);
        if(mNegativeButton != null)
            builder.setNegativeButton(mNegativeButton.mTitleId, null);
        if(mNeutralButton != null)
            builder.setNeutralButton(mNeutralButton.mTitleId, null);
        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Once shown, the window is resized to wrap its content in both directions.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                if(mPositiveButton != null) {
                    Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Run the action only while the fragment is still added
                            if(isAdded() && mPositiveButton.mOnButtonClickProcessor != null)
                                mPositiveButton.mOnButtonClickProcessor.onButtonClick();

                            // Only the positive button can close the dialog from a click. The
                            // negative and neutral buttons run their callback and leave the dialog
                            // open.
                            if(mPositiveButton.mDismiss)
                                dismiss();
                        }
                    });
                }

                if(mNegativeButton != null) {
                    Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(isAdded() && mNegativeButton.mOnButtonClickProcessor != null)
                                mNegativeButton.mOnButtonClickProcessor.onButtonClick();
                        }
                    });
                }

                if(mNeutralButton != null) {
                    Button button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(isAdded() && mNeutralButton.mOnButtonClickProcessor != null)
                                mNeutralButton.mOnButtonClickProcessor.onButtonClick();
                        }
                    });
                }
            }
        });

        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        // Kept so that setMessage can change the text after creation.
        mDialog = dialog;

        return dialog;
    }

    public void addPositiveButton(int stringId, DialogButtonClickedProcessor doAfterButtonClick, boolean dismissDialog) {
        mPositiveButton = new ButtonData(stringId, doAfterButtonClick, dismissDialog);
    }

    /**
     * Defaults dismissDialog to false, so the positive button leaves the dialog open unless the
     * three-argument overload is used.
     */
    public void addPositiveButton(int stringId, DialogButtonClickedProcessor doAfterButtonClick) {
        addPositiveButton(stringId, doAfterButtonClick, false);
    }

    /**
     * Calling an add method again replaces the earlier ButtonData. The click handlers read the
     * field at click time, so the newest callback is the one that runs.
     */
    public void addNegativeButton(int stringId, DialogButtonClickedProcessor doAfterButtonClick) {
        mNegativeButton = new ButtonData(stringId, doAfterButtonClick, false);
    }

    public void addNeutralButton(int stringId, DialogButtonClickedProcessor doAfterButtonClick) {
        mNeutralButton = new ButtonData(stringId, doAfterButtonClick, false);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /**
     * Calls the registered listener with a null DialogInterface, so listeners must not rely on
     * that argument. It then cancels the dialog it was given.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        if(mOnDismissListener != null)
            mOnDismissListener.onDismiss(null);

        dialog.cancel();
    }

    /**
     * Needs onCreateDialog to have run first, since mDialog is assigned only there.
     */
    public void setMessage(String message) {
        mDialog.setMessage(message);
    }

    /**
     * Holds one button's label resource id, its callback and its dismiss flag. A null callback
     * makes a click run nothing. The dismiss flag is read only for the positive button.
     */
    public class ButtonData {
        int mTitleId;
        DialogButtonClickedProcessor mOnButtonClickProcessor;
        boolean mDismiss;

        public ButtonData(int titleId, DialogButtonClickedProcessor onButtonClickProcessor, boolean dismiss) {
            mTitleId = titleId;
            mOnButtonClickProcessor = onButtonClickProcessor;
            mDismiss = dismiss;
        }
    }
}
