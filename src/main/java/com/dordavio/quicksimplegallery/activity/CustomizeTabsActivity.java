/*
 * Lets the user reorder the main screen's tabs and show or hide each one. The tab list is read
 * from the saved tab settings and handed to the shared drag list. Each row's check box writes
 * straight into its tab item, and the list goes back to the tab settings when the screen is
 * destroyed.
 */
package com.dordavio.quicksimplegallery.activity;

import android.os.Bundle;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.tabs.NavigationTabItem;
import com.dordavio.quicksimplegallery.classes.tabs.TabsNavigationManager;
import com.dordavio.quicksimplegallery.viewHolders.CustomizeTabsViewHolder;

import java.util.ArrayList;

/**
 * Orders the main screen's tabs by dragging and shows or hides each one. The list is saved in
 * onDestroy.
 */
public class CustomizeTabsActivity extends CustomizeItemsActivity<NavigationTabItem> {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything changes, so the caller gets RESULT_OK however the screen is left,
		// including by the back button.
		setResult(RESULT_OK);
		setUpItems(R.string.customizeTabs_title, TabsNavigationManager.getItemsFromJSON());
	}

	@Override
	void bindItem(NavigationTabItem item, CustomizeTabsViewHolder viewHolder) {
		viewHolder.mTitleTextView.setText(item.title);
		viewHolder.mVisibilityCheckBox.setChecked(item.isVisible);
		viewHolder.mVisibilityCheckBox.setOnCheckedChangeListener((button, isChecked) -> item.isVisible = isChecked);
	}

	@Override
	void saveItems(ArrayList<NavigationTabItem> items) {
		TabsNavigationManager.saveTabsSharedPreferences(this, items);
	}
}
