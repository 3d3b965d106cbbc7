package com.dordavio.quicksimplegallery.activity;

import android.os.Bundle;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.FullVersionManager;
import com.dordavio.quicksimplegallery.infoPanel.InfoPanelItem;
import com.dordavio.quicksimplegallery.infoPanel.InfoPanelManager;
import com.dordavio.quicksimplegallery.viewHolders.CustomizeTabsViewHolder;

import java.util.ArrayList;

/**
 * Orders the rows of the viewer's info panel by dragging and shows or hides each one; rows for
 * premium only can be shown once premium is bought. The list is saved in onDestroy.
 */
public class CustomizeInfoPanelActivity extends CustomizeItemsActivity<InfoPanelItem> {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpItems(R.string.customizeInfoPanel_title, InfoPanelManager.getItemsFromJSON());
	}

	@Override
	void bindItem(InfoPanelItem item, CustomizeTabsViewHolder viewHolder) {
		viewHolder.mTitleTextView.setText(item.description);
		viewHolder.mVisibilityCheckBox.setChecked(item.isVisible);
		viewHolder.mVisibilityCheckBox.setOnCheckedChangeListener((button, isChecked) -> {
			// A premium-only row stays hidden until premium is bought.
			if (isChecked && item.paidOnly && !FullVersionManager.isPurchased()) {
				button.setChecked(false);
				CommonFunctions.showBuyPremiumMessage(this, R.string.general_defaultUpgradeMessage);
				return;
			}
			item.isVisible = isChecked;
		});
	}

	@Override
	void saveItems(ArrayList<InfoPanelItem> items) {
		InfoPanelManager.saveInfoPanelSharedPreferences(this, items);
	}
}
