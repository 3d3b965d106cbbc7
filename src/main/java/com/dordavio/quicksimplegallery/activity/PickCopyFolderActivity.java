package com.dordavio.quicksimplegallery.activity;

import android.os.Bundle;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;

/**
 * Picks the target folder of a copy ("isCopy" true) or move: returns "path" and "isCopy" as the
 * folder picker does.
 */
public class PickCopyFolderActivity extends FileFolderPickerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("title", CommonFunctions.getString(getIntent().getBooleanExtra("isCopy", true) ?
				R.string.imageViewer_copy : R.string.imageViewer_move));
		super.onCreate(savedInstanceState);
	}
}
