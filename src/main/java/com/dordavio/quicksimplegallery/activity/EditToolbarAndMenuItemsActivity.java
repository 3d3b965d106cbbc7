/*
 * Lets the user edit one custom menu or toolbar fetched from CustomMenuManager by id. A
 * drag-and-drop list reorders its items, a checkbox toggles whether it is shown, and a reset
 * button copies the default menu back in. The id comes from saved state first, then from the
 * intent extra, and if no menu matches the activity cancels and finishes. Every edit changes the
 * shared menu object in place. onDestroy then sorts the items and saves the menus to shared
 * preferences, so changes are stored only when the activity is destroyed.
 */
package com.dordavio.quicksimplegallery.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;

import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView;
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemDragListener;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.adapters.EditToolbarAndMenuItemsAdapter;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.CustomMenuManager;
import com.dordavio.quicksimplegallery.menu.CustomOrderMenu;
import com.dordavio.quicksimplegallery.menu.CustomOrderMenuItem;

import java.util.Collections;
import java.util.Comparator;

public class EditToolbarAndMenuItemsActivity extends BaseActivity {
	public static final String EXTRA_MENU_ID = "menuId";
	private static final int INVALID_MENU_ID = -1;

	int mMenuId = INVALID_MENU_ID;

	DragDropSwipeRecyclerView mMainRecyclerView;
	CheckBox mShowToolbarCheckBox;
	CustomOrderMenu mMenu;
	EditToolbarAndMenuItemsAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_toolbar_items);

		// The result is OK from the start because edits are saved in onDestroy rather than
		// returned; only a missing menu turns it into canceled below.
		setResult(Activity.RESULT_OK);

		// setup toolbar
		Toolbar toolbar = findViewById(R.id.toolbarAB);
		setSupportActionBar(toolbar);
		CommonFunctions.setToolbarBackground(toolbar, this);

		setTitle(R.string.editToolbar_title);

		// Saved state wins over the intent so a recreated activity keeps the same menu id; the
		// intent extra is read only when no saved id was found.
		if ((savedInstanceState != null) && (savedInstanceState.containsKey(EXTRA_MENU_ID)))
			mMenuId = savedInstanceState.getInt(EXTRA_MENU_ID, INVALID_MENU_ID);

		if (mMenuId == INVALID_MENU_ID)
			mMenuId = getIntent().getIntExtra(EXTRA_MENU_ID, INVALID_MENU_ID);

		mMenu = CustomMenuManager.getMenu(mMenuId);
		// Finishing early leaves the views and adapter unset and mMenu null, which is why
		// onDestroy and setViews check mMenu before using it.
		if (mMenu == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		// get views
		mMainRecyclerView = findViewById(R.id.mainRecyclerView);
		mShowToolbarCheckBox = findViewById(R.id.showToolbarCheckBox);

		// setup views
		setViews();

		// setup recycler view
		mAdapter = new EditToolbarAndMenuItemsAdapter(this, mMenu.mItems, CustomMenuManager.isTopToolbar(mMenuId));
		mMainRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
		mMainRecyclerView.setHasFixedSize(true);
		mMainRecyclerView.setAdapter(mAdapter);

		// setup drag listener
		mMainRecyclerView.setDragListener(new OnItemDragListener<Object>() {
			@Override
			public void onItemDropped(int from, int to, Object o) {
				// Mirrors the drop in the menu's item list by removing at from and inserting at
				// to; for example items A,B,C with an item dropped from 0 to 2 become B,C,A.
				CustomOrderMenuItem customOrderMenuItem = mMenu.mItems.get(from);

				mMenu.mItems.remove(from);
				mMenu.mItems.add(to, customOrderMenuItem);
			}

			@Override
			public void onItemDragged(int from, int to, Object o) {

			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(EXTRA_MENU_ID, mMenuId);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// mMenu is null only when onCreate finished early for an unknown id, so there is nothing
		// to sort or save.
		if (mMenu == null)
			return;

		sortItems();

		// Saving after sortItems stores the order with icon items ahead of menu entries.
		CustomMenuManager.saveMenusToSharedPreferences(this, mMenuId);
	}

	public void setViews() {
		// The checkbox is disabled but still set below, so it still shows the top toolbar's stored
		// visibility.
		if (CustomMenuManager.isTopToolbar(mMenuId))
			mShowToolbarCheckBox.setEnabled(false);				// Can't hide the top toolbar

		mShowToolbarCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (mMenu != null)
					mMenu.mIsVisible = isChecked;
			}
		});

		if (mMenu != null)
			mShowToolbarCheckBox.setChecked(mMenu.mIsVisible);
	}

	public void onResetButtonClick(View view) {
		// get the default menu
		CustomOrderMenu defaultMenu = CustomMenuManager.getDefaultMenu(mMenuId);

		{
			// Overwrites the existing menu object instead of replacing it, so the drag listener,
			// the checkbox listener and onDestroy, which all read mMenu, see the defaults.
			mMenu.assign(defaultMenu);		// just copy it
		}

		// Reset the views
		setViews();

		// Refresh the adapter data
		mAdapter.setDataSet(mMenu.mItems);

		// Redraw all items
		mAdapter.notifyDataSetChanged();
	}

	// sorts the items, but try to maintain the original position within the group
	void sortItems() {
		// copy position
		int pos = 0;
		// Records each item's current index so the comparator can fall back to it and keep the
		// user's order within each group.
		for (CustomOrderMenuItem customOrderMenuItem : mMenu.mItems)
			customOrderMenuItem.tempPosition = pos++;

		Collections.sort(mMenu.mItems, new ComparableByVisibility());
	}

	/**
	 * Puts icon items before menu-item entries; any other pair is ordered by tempPosition.
	 * Example: [menu@0, icon@1, menu@2] sorts to [icon@1, menu@0, menu@2].
	 */
	public static class ComparableByVisibility implements Comparator<CustomOrderMenuItem> {
		public int compare(CustomOrderMenuItem customOrderMenuItem1, CustomOrderMenuItem customOrderMenuItem2) {
			if ((customOrderMenuItem1.actionType == CustomOrderMenuItem.VISIBILITY_AS_ICON) && (customOrderMenuItem2.actionType == CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM))
				return -1;
			if ((customOrderMenuItem2.actionType == CustomOrderMenuItem.VISIBILITY_AS_ICON) && (customOrderMenuItem1.actionType == CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM))
				return 1;

			// tempPosition values are list indices counted from 0, so the difference keeps the
			// original relative order.
			return customOrderMenuItem1.tempPosition - customOrderMenuItem2.tempPosition;
		}
	}
}
