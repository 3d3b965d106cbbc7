package com.dordavio.quicksimplegallery.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.SvgIconManager;
import com.dordavio.quicksimplegallery.viewHolders.CustomizeTabsViewHolder;
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter;
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView;
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemDragListener;

import java.util.ArrayList;

/**
 * A list of items ordered by dragging, each shown or hidden by its check box (the info panel's rows,
 * the main screen's tabs). The subclass binds an item to its row; the list is saved in onDestroy.
 */
public abstract class CustomizeItemsActivity<T> extends BaseActivity {
	ArrayList<T> mItems;

	// Shows the item's title and visibility in its row and listens to the row's check box.
	abstract void bindItem(T item, CustomizeTabsViewHolder viewHolder);

	abstract void saveItems(ArrayList<T> items);

	void setUpItems(int titleId, ArrayList<T> items) {
		setContentView(R.layout.activity_customize_items);
		setUpToolbar();
		setTitle(titleId);

		mItems = items;

		DragDropSwipeRecyclerView recyclerView = findViewById(R.id.mainRecyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(new ItemsAdapter());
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
		saveItems(mItems);
	}

	// The info panel's and the tabs' view holders are alike: this one serves both.
	class ItemsAdapter extends DragDropSwipeAdapter<T, CustomizeTabsViewHolder> {
		ItemsAdapter() {
			super(mItems);
		}

		@NonNull
		@Override
		public CustomizeTabsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(CustomizeItemsActivity.this).inflate(R.layout.customize_items_adapter_item, parent, false);
			return new CustomizeTabsViewHolder(view);
		}

		@Override
		protected void onBindViewHolder(T item, CustomizeTabsViewHolder viewHolder, int position) {
			viewHolder.mDragImageView.setImageDrawable(SvgIconManager.getSvgIcon(CustomizeItemsActivity.this,
					R.raw.svg_reorder_horizontal, Globals.mThemeItems.getToolbarIconColor(CustomizeItemsActivity.this)));
			viewHolder.mVisibilityCheckBox.setOnCheckedChangeListener(null);
			bindItem(item, viewHolder);
		}
	}
}
