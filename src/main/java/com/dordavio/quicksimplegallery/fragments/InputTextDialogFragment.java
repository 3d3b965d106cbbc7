/*
 * Asks for one line of text in a dialog and returns it with a caller-chosen id. newInstance stores
 * every parameter in the arguments Bundle, and onCreateDialog reads them back. In onShow the
 * positive button's handler is replaced so that empty input can keep the dialog open. The result
 * goes to the explicit listener first, else to the target fragment, else to the activity,
 * whichever implements InputTextDialogClosedListener.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dordavio.quicksimplegallery.R;

public class InputTextDialogFragment extends DialogFragment {
    String mInitialText;
    /**
     * Returned unchanged with the text, so one listener can tell several dialogs apart.
     */
    int mId;
    boolean mAllowCloseOnEmptyEditBox;

    public interface InputTextDialogClosedListener {
        void onOKPressed(String inputValue, int id);
    }

    /**
     * Not stored in the arguments, so setRetainInstance in onCreate is what keeps it across a
     * configuration change.
     */
    private InputTextDialogClosedListener mDialogClosedListener = null;

    public static InputTextDialogFragment newInstance(String initialText, int id, int titleId, int messageId, boolean allowCloseOnEmptyEditBox) {
        InputTextDialogFragment fragment = new InputTextDialogFragment();
        Bundle args = new Bundle();
        args.putString("initialText", initialText);
        args.putInt("id", id);
        args.putInt("titleId", titleId);
        args.putInt("messageId", messageId);
        args.putBoolean("allowCloseOnEmptyEditBox", allowCloseOnEmptyEditBox);
        fragment.setArguments(args);

        return fragment;
    }

    public void setInputTextDialogClosedListener(InputTextDialogClosedListener listener) {
        mDialogClosedListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps a retained dialog from being dismissed when its view
        // is destroyed during a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mInitialText = getArguments().getString("initialText");
        mId = getArguments().getInt("id");
        int titleId = getArguments().getInt("titleId");
        int messageId = getArguments().getInt("messageId");
        mAllowCloseOnEmptyEditBox = getArguments().getBoolean("allowCloseOnEmptyEditBox");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titleId);
        View content = getActivity().getLayoutInflater().inflate(R.layout.input_text_dialog, null);
        TextView descriptionTextView = content.findViewById(R.id.descriptionTextView);
        final EditText inputEditText = content.findViewById(R.id.inputEditText);
        inputEditText.setText(mInitialText);
        inputEditText.selectAll();

        descriptionTextView.setText(messageId);

        builder.setView(content);
        // An empty handler still makes the button appear; the real click logic is attached in
        // onShow, because the default handler would close the dialog before any check.
        builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                inputEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);

                // Replace the default listener so the dialog stays open on empty input
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Only an exactly empty text is rejected; whitespace such as "  " passes.
                        // When closing on empty input is allowed, "" is delivered too.
                        if (!mAllowCloseOnEmptyEditBox && (inputEditText.getText() == null || inputEditText.getText().toString().equals(""))) {
                            Toast.makeText(getActivity(), "Please input value", Toast.LENGTH_LONG).show();
                        } else {
                            if (mDialogClosedListener != null) {
                                mDialogClosedListener.onOKPressed(inputEditText.getText().toString(), mId);
                            } else if(getTargetFragment() instanceof InputTextDialogClosedListener){
                                ((InputTextDialogClosedListener)getTargetFragment()).onOKPressed(inputEditText.getText().toString(), mId);
                            } else if(getActivity() instanceof InputTextDialogClosedListener){
                                ((InputTextDialogClosedListener)getActivity()).onOKPressed(inputEditText.getText().toString(), mId);
                            }

                            // The dialog closes after delivery, and also when no listener is
                            // found, in which case the text is dropped.
                            dismiss();
                        }
                    }
                });
            }
        });

        return dialog;
    }
}
