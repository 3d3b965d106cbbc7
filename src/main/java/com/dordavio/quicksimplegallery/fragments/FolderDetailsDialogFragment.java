/*
 * Shows a dialog with facts about one folder path: its decoded full path and how many media items
 * the folder scanner currently lists for it. newInstance puts the path in the arguments, and
 * onCreateDialog reads it back into mPath. It titles the dialog with the decoded last path
 * segment, attaches a BasicInfoAdapter to the list, and fills mListOfInfo through readData before
 * returning the dialog. The adapter is an inner class that reads mListOfInfo directly, so its rows
 * are whatever readData last wrote. The dialog uses the framework android.app DialogFragment and
 * AlertDialog, not the androidx versions.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.SvgIconManager;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;

import java.io.File;
import java.util.ArrayList;

public class FolderDetailsDialogFragment extends DialogFragment {
  View mLayout;
  /**
   * Written only by readData and read by the adapter, and the two must stay in step because the
   * adapter's count is this list's size.
   */
  ArrayList<BasicInfo> mListOfInfo = new ArrayList<BasicInfo>();
  String mPath;

  public static FolderDetailsDialogFragment newInstance(String thePath) {
    FolderDetailsDialogFragment aDialog = new FolderDetailsDialogFragment();
    Bundle args = new Bundle();
    args.putString("path", thePath);
    aDialog.setArguments(args);

    return aDialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
  }

  @Override
  public void onDestroyView() {
    if (getDialog() != null && getRetainInstance()) {
      getDialog().setDismissMessage(null);
    }
    super.onDestroyView();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // mPath must be set before readData runs, since readData looks up the folder by this path.
    mPath = getArguments().getString("path");
    File aFolder = new File(mPath);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

     mLayout = getActivity().getLayoutInflater().inflate(R.layout.folder_details_layout, null);
     // File.getName gives the last path segment, for example "Photos" for
     // "/storage/Pictures/Photos", and that segment is decoded for the title.
     builder.setView(mLayout)
    .setTitle(FolderPermissionsHelper.decodePath(aFolder.getName()));

    ListView aListView = mLayout.findViewById(R.id.listView);
    aListView.setAdapter(new BasicInfoAdapter(getActivity()));

    // Add action buttons
    builder.setPositiveButton(R.string.general_close, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        dismiss();
      }
    });

    // Runs after the adapter is attached, but before the dialog is built, so the list has its two
    // rows by the time it lays out.
    readData();

    return builder.create();
  }

  public void readData() {
    FolderAdapterItem aFolderAdapterItem = Globals.mFolderScannerData.getFolderByPath(mPath);

    int aNumberOfFiles = 0;

    // The count stays 0 when the scanner has no entry for this path or the entry has no image
    // list.
    if (aFolderAdapterItem != null && aFolderAdapterItem.mImages != null) {
      aNumberOfFiles = aFolderAdapterItem.mImages.size();
    }

    // Clearing first lets readData run more than once without adding duplicate rows.
    mListOfInfo.clear();
    mListOfInfo.add(new BasicInfo(CommonFunctions.getString(R.string.folderDetails_fullPath), FolderPermissionsHelper.decodePath(mPath)));
    mListOfInfo.add(new BasicInfo(CommonFunctions.getString(R.string.folderDetails_numberOfFiles), Integer.toString(aNumberOfFiles)));
  }

  /**
   * One row of the dialog, a label and its text value.
   */
  public static class BasicInfo {
    public BasicInfo(String theDescription, String theValue) {
      description = theDescription;
      value = theValue;
    }
    String description;
    String value;
  }

  /**
   * Overrides getCount and getView, so the ArrayAdapter's own backing list stays empty and unused;
   * rows come from the enclosing fragment's mListOfInfo.
   */
  public class BasicInfoAdapter extends ArrayAdapter {
    private Activity mContext;
    BitmapDrawable mEditDrawable;

    public BasicInfoAdapter(Context theContext) {
      super(theContext, R.layout.data_adapter_item);
      // The cast needs an Activity and throws ClassCastException for any other Context;
      // onCreateDialog passes getActivity().
      mContext = (Activity) theContext;
    }

    /**
     * Loads the edit icon from its SVG resource on first call and returns the cached drawable
     * after that.
     */
    public BitmapDrawable getEditDrawable() {
      if (mEditDrawable == null) {
        mEditDrawable = SvgIconManager.getSvgIcon(Globals.mApplicationContext, R.raw.svg_edit);
      }
      return mEditDrawable;
    }

    public int getCount() {
      return mListOfInfo.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled row is reused as is and only its texts are overwritten below, so every field
      // set here must be set on each call.
      if (convertView == null) {
        LayoutInflater aInflater = mContext.getLayoutInflater();
        convertView = aInflater.inflate(R.layout.data_adapter_item, null, true);
      }

      BasicInfo aPBasicInfo = mListOfInfo.get(position);

      ((ImageButton)convertView.findViewById(R.id.editImageButton)).setVisibility(View.GONE);

      TextView aDescriptionTextView = convertView.findViewById(R.id.fieldDescriptionTextView);
      aDescriptionTextView.setText(aPBasicInfo.description);
      TextView aValueTextView = convertView.findViewById(R.id.fieldValueTextView);
      aValueTextView.setText(aPBasicInfo.value);

      return  convertView;
    }
  }
}
