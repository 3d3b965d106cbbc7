/*
 * Shows a dialog for renaming one file and performs the rename. The path arrives in the arguments
 * bundle, and onCreateDialog prefills the base name and extension. The OK handler, attached after
 * the dialog shows, calls performRenameImage, which dismisses the dialog and delegates to
 * performRenameImageLocal to rename on disk and update the app database and media store. A
 * registered RenameDialogListener gets onFileRenamed after a successful rename and onDialogClosed
 * with mNewPath on dismissal; the instance is retained across configuration changes.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.FileUtilsNew;
import com.dordavio.quicksimplegallery.classes.FolderScannerData;
import com.dordavio.quicksimplegallery.classes.UniversalFile;

import java.io.File;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

/**
 * Dialog for renaming image.
 */
public class RenameImageDialogFragment extends DialogFragment {
    View mLayout;
    String mPath;
    /**
     * Holds the path from the last successful rename; it stays null until then and is what
     * onDismiss reports to the listener.
     */
    String mNewPath = null;

    /**
     * The path travels in the arguments bundle so it is restored with the fragment; onCreateDialog
     * reads it back under the "path" key.
     */
    public static DialogFragment newInstance(String path) {
        DialogFragment frag = new RenameImageDialogFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message keeps the view teardown from
        // dismissing the dialog, so it is shown again after rotation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    public interface RenameDialogListener {
        void onDialogClosed(String fileName);
        void onFileRenamed(String oldPath, String newPath);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mPath = getArguments().getString("path");
        UniversalFile file = UniversalFile.getInstance(mPath);
        String filenameWithoutExtension = FilenameUtils.getBaseName(file.getName());
        String fileExtension = FilenameUtils.getExtension(mPath);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        mLayout = getActivity().getLayoutInflater().inflate(R.layout.rename_one_file_dialog, null);
        builder.setTitle(R.string.renameDialog_renameFile);
        builder.setMessage(R.string.renameDialog_inputFilename);
        builder.setView(mLayout);

        EditText extensionEditText = mLayout.findViewById(R.id.newExtensionEditText);
        extensionEditText.setSelectAllOnFocus(true);
        extensionEditText.setText(fileExtension);
        final EditText newFilenameEditText = mLayout.findViewById(R.id.newFilenameEditText);
        newFilenameEditText.setSelectAllOnFocus(true);
        newFilenameEditText.setText(filenameWithoutExtension);
        // A listener set through the builder makes AlertDialog close on any click; this no-op only
        // makes the button appear.
        builder.setPositiveButton(R.string.general_ok, (dialog, id) -> {
            // the real OnClickListener is attached to this button once the dialog is shown
        });
        builder.setNegativeButton(R.string.general_cancel, (dialogInterface, i) -> {
            dismiss();
        });
        final AlertDialog alertDialog = builder.create();
        // Replacing the positive button's click listener after show keeps the dialog open on
        // click, so an empty name simply does nothing instead of closing it.
        alertDialog.setOnShowListener(dialogInterface -> {
            Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(view -> {
                if (newFilenameEditText.getText() == null || newFilenameEditText.getText().toString().equals(""))
                    return;

                mNewPath = performRenameImage(newFilenameEditText.getText().toString(), getActivity());
                // A null path means the failure branch already showed its own message, so neither
                // the listener nor the folder scanner is notified.
                if (mNewPath != null) {
                    if (mRenameDialogListener != null)
                        mRenameDialogListener.onFileRenamed(mPath, mNewPath);

                    // Rescans the directory holding the renamed file, e.g. "/sdcard/DCIM" for
                    // "/sdcard/DCIM/a.jpg".
                    FolderScannerData.restartFolderScannerService(new File(mNewPath).getParent());
                }
            });
            // Opens the soft keyboard for the prefilled filename field, whose text is selected on
            // focus.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        });
        return alertDialog;
    }

    /**
     * Dismisses the dialog, then renames. Returns the new path, or null on any failure.
     */
    public String performRenameImage(String newFileName, Activity activity) {
        // rename actual file
        dismiss();
        String newPath = null;
        try {
            // A constraint error raised during the local rename becomes a "maybe the file already
            // exists" message and a null result.
            newPath = performRenameImageLocal(mPath, newFileName, activity);
        }
        catch (SQLiteConstraintException e) {
            Toast.makeText(activity, R.string.renameDialog_renameFileFailedMaybeFileAlreadyExists, Toast.LENGTH_LONG).show();
            return null;
        }
        return newPath;
    }

    public String performRenameImageLocal(String oldPath, String newFilename, Activity activity) {
        UniversalFile oldFile = UniversalFile.getInstance(oldPath);
        String newFilenameExtension = CommonFunctions.getExtension(newFilename);
        String oldFilenameExtension = CommonFunctions.getExtension(oldPath);
        String finalName = newFilename;
        // keep the original extension unless the new name already ends with it
        if (oldFilenameExtension != null && (newFilenameExtension == null ||
                !newFilenameExtension.toLowerCase(Locale.US).equals(
                        oldFilenameExtension.toLowerCase(Locale.US)))) {
            // Example with old "a.JPG": new "b" gives "b.JPG", new "b.jpg" stays "b.jpg" because
            // the compare ignores case, and new "b.png" gives "b.png.JPG". When the old path has
            // no extension (null) the new name is used as typed.
            finalName += '.' + oldFilenameExtension;
        }

        // The target is built in the original's parent directory, so this renames in place and
        // never moves the file.
        UniversalFile newFile = UniversalFile.getInstance(oldFile.getParentPath(), finalName);
        String newPath = null;
        // An existing target is refused with a toast and the method returns null, leaving both
        // files untouched.
        if (!newFile.exists()) {
            boolean fileRenameSucess;
            try {
                fileRenameSucess = FileUtilsNew.rename(oldFile, newFile);
            } catch (IllegalArgumentException e) {
                // Uses the fragment's own activity rather than the argument, and shows the message
                // only for an AppCompatActivity because the error dialog needs its support
                // fragment manager.
                Activity context = getActivity();
                if (context instanceof AppCompatActivity)
                    CommonFunctions.showErrorMessage("Error occurred. We are aware of this error which occurs in some rare situations, but can not reproduce it on our side. We would like to fix it, so please contact our support. " +
                                    "We would very much appreciate that.",
                            ((AppCompatActivity) context).getSupportFragmentManager());
                return null;
            }
            if (fileRenameSucess) {
                newPath = newFile.getAbsolutePath();

                try {
                    // A constraint failure in the app database is only logged; the disk rename has
                    // already happened, so the new path is still returned.
                    Globals.mDatabaseWrapper.renameImage(oldPath, newFile.getAbsolutePath());
                } catch (SQLiteConstraintException e) {
                    e.printStackTrace();
                }
                // remove the old entry from the media database
                CommonFunctions.deleteFromMediaDB(Globals.mApplicationContext, oldPath);

                // The old media-store entry is removed and the new path rescanned so the media
                // store lists the file under its new name.
                CommonFunctions.notifyMediaScannerToRescanFile(newFile.getAbsolutePath());
            } else {
                Toast.makeText(activity, R.string.renameDialog_renameFileFailed, Toast.LENGTH_LONG).show();
                return null;
            }
        } else {
            Toast.makeText(activity, R.string.renameDialog_rename_fileAlreadyExists, Toast.LENGTH_LONG).show();
        }

        return newPath;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports mNewPath, which is null if no rename has succeeded.
        if (mRenameDialogListener != null)
            mRenameDialogListener.onDialogClosed(mNewPath);
    }

    private RenameDialogListener mRenameDialogListener = null;
    /**
     * Replaces any previous listener; both callbacks go to this one object.
     */
    public void setOnDialogClosedListener(RenameDialogListener listener) {
        this.mRenameDialogListener = listener;
    }
}
