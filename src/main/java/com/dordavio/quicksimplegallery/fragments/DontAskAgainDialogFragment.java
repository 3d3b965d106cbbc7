/*
 * Shows an alert dialog with a title, a message, a "don't ask again" checkbox and up to three
 * optional buttons, and stores the checkbox state under an id when the dialog is dismissed. The
 * id-taking factory first loads the stored choices and returns null when that id was ticked
 * before, so callers must handle a null result. Buttons must be added through the add methods
 * before onCreateDialog runs, because that method reads the ButtonData fields once. Click
 * listeners are attached in onShow, replacing the buttons' default dismissing behaviour. On
 * dismissal the checkbox value goes into Globals.mDontAskAgainHashMap, is saved, and the optional
 * dismiss listener is called.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.interfaces.DialogButtonClickedProcessor;

public class DontAskAgainDialogFragment extends DialogFragment {



	/**
	 * Resolves both string resources through CommonFunctions.getString and puts no dontAskAgainId
	 * into the arguments, so onCreateDialog reads Bundle.getInt's default of 0 and onDismiss
	 * stores the checkbox under id 0.
	 */
	public static DialogFragment newInstance(int aTitle, int aMessage) {
		DialogFragment fragment = new DontAskAgainDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putString("title", CommonFunctions.getString(aTitle));
		bundle.putString("message", CommonFunctions.getString(aMessage));
		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * Loading the preferences first makes the map reflect saved choices. For example, after the
	 * box was ticked for id 5, a call with 5 finds true and returns null, so no dialog is built. A
	 * missing entry (null) or false still creates the dialog.
	 */
	public static DialogFragment newInstance(String aTitle, String aMessage, int aDontAskAgainId) {


		CommonFunctions.loadDontAskAgainPreferences();
		Boolean dontAskAgainBool = Globals.mDontAskAgainHashMap.get(aDontAskAgainId);

		if(dontAskAgainBool != null && dontAskAgainBool) return null;

		DialogFragment fragment = new DontAskAgainDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putString("title", aTitle);
		bundle.putString("message", aMessage);
		bundle.putInt("dontAskAgainId", aDontAskAgainId);
		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * Each stays null unless its add method is called; a null entry means the button is neither
	 * added to the builder nor given a listener.
	 */
	ButtonData mPositiveButton = null;
	ButtonData mNegativeButton = null;
	ButtonData mNeutralButton = null;

	DialogInterface.OnDismissListener mOnDismissListener;

	/**
	 * Read from the arguments in onCreateDialog and used as the map key in onDismiss.
	 */
	Integer mDontAskAgainId;

	/**
	 * Kept so setMessage can change the text later; it is null until onCreateDialog has run.
	 */
	AlertDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, with its ButtonData and listener fields that are not in the
		// arguments bundle, across configuration changes; otherwise the buttons would be lost on
		// recreation.
		setRetainInstance(true);
	}

	@Override
	public void onDestroyView() {

		// Handling orientation change
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);

		super.onDestroyView();
	}

	/**
	 * Read in onDismiss, which therefore relies on onCreateDialog having run first.
	 */
	CheckBox mDontAskAgainCheckBox;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {




		final String message = getArguments().getString("message");
		final String title = getArguments().getString("title");
		mDontAskAgainId = getArguments().getInt("dontAskAgainId");

		// The layout is inflated without a parent because the AlertDialog supplies the container
		// through setView.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dont_show_again_dialog, null);
		mDontAskAgainCheckBox = view.findViewById(R.id.dontShowAgainCheckBox);

		builder.setView(view);

		builder.setTitle(title);
		builder.setMessage(message);

		// A null listener is passed because the builder only needs the title to create the button;
		// the real handlers are set in onShow.
		if(mPositiveButton != null) builder.setPositiveButton(mPositiveButton.mTitleId, null);
		if(mNegativeButton != null) builder.setNegativeButton(mNegativeButton.mTitleId, null);
		if(mNeutralButton != null) builder.setNeutralButton(mNeutralButton.mTitleId, null);

		final AlertDialog d = builder.create();

		// AlertDialog.getButton returns the buttons only once the dialog is shown, which is why
		// the listeners are wired here.
		d.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {


				// You can preset this to be bigger while in landscape mode
				d.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


				if(mPositiveButton != null) {
					Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
					b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The callback is skipped when the fragment is no longer added, but
							// the dismiss check below still runs.
							if(DontAskAgainDialogFragment.this.isAdded() && mPositiveButton.mOnButtonClickProcessor != null) {
								mPositiveButton.mOnButtonClickProcessor.onButtonClick();
							}

							// Only the positive button can close the dialog, and only when its
							// mDismiss flag is true; the negative and neutral handlers leave it
							// open.
							if(mPositiveButton.mDismiss) dismiss();
						}
					});
				}

				if(mNegativeButton != null) {
					Button b = d.getButton(AlertDialog.BUTTON_NEGATIVE);
					b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if(DontAskAgainDialogFragment.this.isAdded() && mNegativeButton.mOnButtonClickProcessor != null) {
								mNegativeButton.mOnButtonClickProcessor.onButtonClick();
							}
						}
					});
				}

				if(mNeutralButton != null) {
					Button b = d.getButton(AlertDialog.BUTTON_NEUTRAL);
					b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if(DontAskAgainDialogFragment.this.isAdded() && mNeutralButton.mOnButtonClickProcessor != null) {
								mNeutralButton.mOnButtonClickProcessor.onButtonClick();
							}
						}
					});
				}
			}
		});
		// Outside touches no longer close the dialog; cancelling through back is not disabled here
		// and also ends in onDismiss.
		d.setCanceledOnTouchOutside(false);

		mDialog = d;

		return d;
	}

	/**
	 * Inner class holding a button's string resource id, its click callback and whether a click
	 * dismisses the dialog.
	 */
	public class ButtonData {
		int mTitleId;
		DialogButtonClickedProcessor mOnButtonClickProcessor;
		boolean mDismiss;
		public ButtonData(int aTitleId, DialogButtonClickedProcessor aOnButtonClickProcessor, boolean aDismiss) {
			mTitleId = aTitleId;
			mOnButtonClickProcessor = aOnButtonClickProcessor;
			mDismiss = aDismiss;
		}
	}


	public void addPositiveButton(int aTitleId, DialogButtonClickedProcessor onButtonClickProcessor, boolean aDismiss) {
		mPositiveButton = new ButtonData(aTitleId, onButtonClickProcessor, aDismiss);
	}

	/**
	 * This overload never dismisses on click.
	 */
	public void addPositiveButton(int aTitleId, DialogButtonClickedProcessor onButtonClickProcessor) {
		addPositiveButton(aTitleId, onButtonClickProcessor, false);
	}

	public void addNegativeButton(int aTitleId, DialogButtonClickedProcessor onButtonClickProcessor) {
		mNegativeButton = new ButtonData(aTitleId, onButtonClickProcessor, false);
	}

	public void addNeutralButton(int aTitleId, DialogButtonClickedProcessor onButtonClickProcessor) {
		mNeutralButton = new ButtonData(aTitleId, onButtonClickProcessor, false);
	}

	/**
	 * The listener is later called with a null DialogInterface, so it cannot rely on its argument.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener aOnDismissListener) {
		mOnDismissListener = aOnDismissListener;
	}


	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Each dismissal overwrites the stored value, so closing with the box unticked clears an
		// earlier "don't ask again" for the same id; the value is saved immediately.
		Globals.mDontAskAgainHashMap.put(mDontAskAgainId, mDontAskAgainCheckBox.isChecked());
		CommonFunctions.saveDontAskAgainPreferences(Globals.mApplicationContext);

		if(mOnDismissListener != null) mOnDismissListener.onDismiss(null);

		dialog.cancel();
	}


	/**
	 * Works only after onCreateDialog has set mDialog; before that, mDialog is null.
	 */
	public void setMessage(String aMessage) {
		mDialog.setMessage(aMessage);
	}
}
