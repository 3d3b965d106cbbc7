package com.dordavio.quicksimplegallery.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.SvgIconManager;
import com.dordavio.quicksimplegallery.classes.tabs.NavigationTabItem;
import com.dordavio.quicksimplegallery.classes.tabs.TabsNavigationManager;
import com.dordavio.quicksimplegallery.viewHolders.CustomizeTabsViewHolder;
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter;
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView;
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemDragListener;

import java.util.ArrayList;

/**
 * Orders the main screen's tabs by dragging and shows or hides each one. The list is saved in
 * onDestroy.
 */
public class CustomizeTabsActivity extends BaseActivity {
	ArrayList<NavigationTabItem> mItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customize_items);
		setResult(RESULT_OK);

		Toolbar toolbar = findViewById(R.id.toolbarAB);
		setSupportActionBar(toolbar);
		CommonFunctions.setToolbarBackground(toolbar, this);
		setTitle(R.string.customizeTabs_title);

		mItems = TabsNavigationManager.getItemsFromJSON();

		DragDropSwipeRecyclerView recyclerView = findViewById(R.id.mainRecyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(new TabsAdapter(mItems));
		recyclerView.setDragListener(new OnItemDragListener<Object>() {
			@Override
			public void onItemDropped(int from, int to, Object o) {
				mItems.add(to, mItems.remove(from));
			}

			@Override
			public void onItemDragged(int from, int to, Object o) {
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TabsNavigationManager.saveInfoPanelSharedPreferences(this, mItems);
	}

	class TabsAdapter extends DragDropSwipeAdapter<NavigationTabItem, CustomizeTabsViewHolder> {
		TabsAdapter(ArrayList<NavigationTabItem> items) {
			super(items);
		}

		@NonNull
		@Override
		public CustomizeTabsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(CustomizeTabsActivity.this).inflate(R.layout.customize_items_adapter_item, parent, false);
			return new CustomizeTabsViewHolder(view);
		}

		@Override
		protected void onBindViewHolder(NavigationTabItem item, CustomizeTabsViewHolder viewHolder, int position) {
			viewHolder.mTitleTextView.setText(item.title);
			viewHolder.mDragImageView.setImageDrawable(SvgIconManager.getSvgIcon(CustomizeTabsActivity.this,
					R.raw.svg_reorder_horizontal, Globals.mThemeItems.getToolbarIconColor(CustomizeTabsActivity.this)));
			viewHolder.mVisibilityCheckBox.setOnCheckedChangeListener(null);
			viewHolder.mVisibilityCheckBox.setChecked(item.isVisible);
			viewHolder.mVisibilityCheckBox.setOnCheckedChangeListener((button, isChecked) -> item.isVisible = isChecked);
		}
	}
}
