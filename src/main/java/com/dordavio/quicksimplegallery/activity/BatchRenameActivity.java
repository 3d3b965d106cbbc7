package com.dordavio.quicksimplegallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.fragments.PickBatchRenameItemsDialogFragment;

/**
 * Asks for the pattern of a batch rename (the last one used to start with) and the counter's start
 * and interval. A picked item's token goes in at the cursor. OK returns the three to the caller,
 * which renames the files; an empty pattern is refused.
 */
public class BatchRenameActivity extends BaseActivity {
	EditText mPatternEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_batch_rename);

		setUpToolbar();
		setTitle(R.string.batchRename_title);

		mPatternEditText = findViewById(R.id.patternEditText);
		mPatternEditText.setText(Globals.lastBatchRenamePattern);
		mPatternEditText.setSelection(mPatternEditText.length());

		findViewById(R.id.insertItemButton).setOnClickListener(v -> {
			PickBatchRenameItemsDialogFragment dialog = (PickBatchRenameItemsDialogFragment) PickBatchRenameItemsDialogFragment.newInstance();
			dialog.setPickBatchRenameItemListener(item -> mPatternEditText.getText().replace(mPatternEditText.getSelectionStart(), mPatternEditText.getSelectionEnd(), item.text));
			dialog.show(getSupportFragmentManager(), "pickBatchRenameItem");
		});

		findViewById(R.id.okButton).setOnClickListener(v -> {
			if (mPatternEditText.length() == 0)
				return;
			setResult(RESULT_OK, new Intent()
					.putExtra(Globals.EXTRA_BATCH_RENAME_PATTERN, mPatternEditText.getText().toString())
					.putExtra(Globals.EXTRA_BATCH_RENAME_COUNTER_START, getCounterValue(R.id.counterStartEditText))
					.putExtra(Globals.EXTRA_BATCH_RENAME_COUNTER_INTERVAL, getCounterValue(R.id.counterIntervalEditText)));
			finish();
		});
	}

	// A field that holds no number counts as 1, the counter's default.
	int getCounterValue(int editTextId) {
		try {
			return Integer.parseInt(((EditText) findViewById(editTextId)).getText().toString());
		} catch (NumberFormatException e) {
			return 1;
		}
	}
}
