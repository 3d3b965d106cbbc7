/*
 * Binds CustomOrderMenuItem entries to draggable rows. Tapping a row's status icon advances the
 * item's actionType through getNextActionType and redraws the icon with setVisibilityStatusIcon,
 * changing the item object in place. Every icon is tinted with the toolbar icon color read once in
 * the constructor.
 */
package com.dordavio.quicksimplegallery.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.SvgIconManager;
import com.dordavio.quicksimplegallery.classes.ToolbarIconsManager;
import com.dordavio.quicksimplegallery.menu.CustomOrderMenuItem;
import com.dordavio.quicksimplegallery.viewHolders.EditToolbarItemsViewHolder;
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter;

import java.util.ArrayList;

/**
 * Rows of the toolbar editor: icon, title and how the item is shown. Tapping the status icon
 * cycles it: as an icon, in the overflow menu (top toolbars only, the bottom ones have none), hidden.
 */
public class EditToolbarAndMenuItemsAdapter extends DragDropSwipeAdapter<CustomOrderMenuItem, EditToolbarItemsViewHolder> {
    Context mContext;
    boolean mIsTopToolbar;
    int mIconColor;

    public EditToolbarAndMenuItemsAdapter(Context context, ArrayList<CustomOrderMenuItem> items, boolean isTopToolbar) {
        super(items);
        mContext = context;
        mIsTopToolbar = isTopToolbar;
        // The color is read only here, so the rows keep it until a new adapter is made.
        mIconColor = Globals.mThemeItems.getToolbarIconColor(context);
    }

    @NonNull
    @Override
    public EditToolbarItemsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.edit_toolbar_items_adapter_item, parent, false);
        return new EditToolbarItemsViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(CustomOrderMenuItem item, EditToolbarItemsViewHolder viewHolder, int position) {
        viewHolder.mTitleTextView.setText(item.stringResourceId);
        viewHolder.mTitleImageView.setImageDrawable(ToolbarIconsManager.getIcon(item.iconResourceId, mContext, mIconColor));
        // The drag handle is the same icon for every row, but it is still set on each bind.
        viewHolder.mDragImageView.setImageDrawable(SvgIconManager.getSvgIcon(mContext, R.raw.svg_reorder_horizontal, mIconColor));
        setVisibilityStatusIcon(item, viewHolder);
        // Each bind replaces the view's previous listener, so a recycled row only ever changes the
        // item it is bound to now.
        viewHolder.mVisibilityStatusImageView.setOnClickListener(v -> {
            item.actionType = getNextActionType(item.actionType);
            setVisibilityStatusIcon(item, viewHolder);
        });
    }

    /**
     * For a top toolbar the cycle is icon, menu item, hidden, then icon again; for a bottom
     * toolbar it is icon, hidden, icon. The default branch sends hidden, and any value not listed,
     * back to icon.
     */
    int getNextActionType(int actionType) {
        switch (actionType) {
            case CustomOrderMenuItem.VISIBILITY_AS_ICON:
                return mIsTopToolbar ? CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM : CustomOrderMenuItem.VISIBILITY_HIDDEN;
            case CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM:
                return CustomOrderMenuItem.VISIBILITY_HIDDEN;
            default:
                return CustomOrderMenuItem.VISIBILITY_AS_ICON;
        }
    }

    void setVisibilityStatusIcon(CustomOrderMenuItem item, EditToolbarItemsViewHolder viewHolder) {
        // Any actionType other than icon or menu item shows the hidden icon, which matches the
        // default branch of getNextActionType.
        int iconResourceId = item.actionType == CustomOrderMenuItem.VISIBILITY_AS_ICON ? R.raw.svg_image
                : item.actionType == CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM ? R.raw.svg_separator : R.raw.svg_eye_off;
        viewHolder.mVisibilityStatusImageView.setImageDrawable(SvgIconManager.getSvgIcon(mContext, iconResourceId, mIconColor));
    }
}
