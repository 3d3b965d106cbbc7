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
import com.dordavio.quicksimplegallery.classes.FullVersionManager;
import com.dordavio.quicksimplegallery.classes.SvgIconManager;
import com.dordavio.quicksimplegallery.infoPanel.InfoPanelItem;
import com.dordavio.quicksimplegallery.infoPanel.InfoPanelManager;
import com.dordavio.quicksimplegallery.viewHolders.CustomizeInfoPanelViewHolder;
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter;
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView;
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemDragListener;

import java.util.ArrayList;

/**
 * Orders the rows of the viewer's info panel by dragging and shows or hides each one; rows for
 * premium only can be shown once premium is bought. The list is saved in onDestroy.
 */
public class CustomizeInfoPanelActivity extends BaseActivity {
	ArrayList<InfoPanelItem> mItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customize_items);

		Toolbar toolbar = findViewById(R.id.toolbarAB);
		setSupportActionBar(toolbar);
		CommonFunctions.setToolbarBackground(toolbar, this);
		setTitle(R.string.customizeInfoPanel_title);

		mItems = InfoPanelManager.getItemsFromJSON();

		DragDropSwipeRecyclerView recyclerView = findViewById(R.id.mainRecyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(new InfoPanelItemsAdapter(mItems));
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
		InfoPanelManager.saveInfoPanelSharedPreferences(this, mItems);
	}

	class InfoPanelItemsAdapter extends DragDropSwipeAdapter<InfoPanelItem, CustomizeInfoPanelViewHolder> {
		InfoPanelItemsAdapter(ArrayList<InfoPanelItem> items) {
			super(items);
		}

		@NonNull
		@Override
		public CustomizeInfoPanelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(CustomizeInfoPanelActivity.this).inflate(R.layout.customize_items_adapter_item, parent, false);
			return new CustomizeInfoPanelViewHolder(view);
		}

		@Override
		protected void onBindViewHolder(InfoPanelItem item, CustomizeInfoPanelViewHolder viewHolder, int position) {
			viewHolder.mTitleTextView.setText(item.description);
			viewHolder.mDragImageView.setImageDrawable(SvgIconManager.getSvgIcon(CustomizeInfoPanelActivity.this,
					R.raw.svg_reorder_horizontal, Globals.mThemeItems.getToolbarIconColor(CustomizeInfoPanelActivity.this)));
			viewHolder.mVisibilityCheckBox.setOnCheckedChangeListener(null);
			viewHolder.mVisibilityCheckBox.setChecked(item.isVisible);
			viewHolder.mVisibilityCheckBox.setOnCheckedChangeListener((button, isChecked) -> {
				// A premium-only row stays hidden until premium is bought.
				if (isChecked && item.paidOnly && !FullVersionManager.isPurchased()) {
					button.setChecked(false);
					CommonFunctions.showBuyPremiumMessage(CustomizeInfoPanelActivity.this, R.string.general_defaultUpgradeMessage);
					return;
				}
				item.isVisible = isChecked;
			});
		}
	}
}
