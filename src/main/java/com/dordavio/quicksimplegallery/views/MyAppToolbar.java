/*
 * Builds a row of tinted icon buttons from a CustomOrderMenu, working out how many fit at the
 * current size and moving the rest into an overflow popup. reLayout rebuilds everything from
 * scratch and runs on every size change, so the menu and listener need to be set before the
 * toolbar is sized. Clicks on icons and on overflow entries both go through onActionItemClick to
 * the registered listener, keyed by menu id. mItems maps menu ids to the icon views from the last
 * rebuild, so setIconForItem can swap an icon later.
 */
package com.dordavio.quicksimplegallery.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.TooltipCompat;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.CustomMenuManager;
import com.dordavio.quicksimplegallery.classes.ThemeManager;
import com.dordavio.quicksimplegallery.classes.ToolbarIconsManager;
import com.dordavio.quicksimplegallery.menu.CustomOrderMenu;
import com.dordavio.quicksimplegallery.menu.CustomOrderMenuItem;

import java.util.HashMap;

public class MyAppToolbar extends RelativeLayout {
    /**
     * With no menu, reLayout leaves the toolbar empty.
     */
    CustomOrderMenu mMenu;
    MyAppToolbarOnClickListener mMyAppToolbarOnClickListener;
    /**
     * Cleared and refilled on each reLayout. It holds only items drawn as icons, not the overflow
     * button.
     */
    HashMap<Integer, ImageViewWithMenu> mItems = new HashMap<>();
    /**
     * Replaced by the theme's icon color in init. setIconColor affects only icons created
     * afterwards.
     */
    int mColor = Color.WHITE;
    onToolbarSizeChangedListener mOnToolbarSizeChangedListener;
    Context mContext;
    public MyAppToolbar(Context context) {
        super(context);
        this.mContext = context;
        init(context);
    }

    public MyAppToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(context);
    }

    public MyAppToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init(context);
    }

    public MyAppToolbar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.mContext = context;
        init(context);
    }

    void init(Context context) {
        mColor = ThemeManager.getToolbarIconColor(context);
    }

    public interface MyAppToolbarOnClickListener{
        void onMyToolbarItemClick(int itemId,View view);
    }
    public void setMyAppToolbarOnClickListener(MyAppToolbarOnClickListener listener){
        mMyAppToolbarOnClickListener = listener;
    }
    public void setMenu(CustomOrderMenu menu){
        mMenu=menu;
    }

    /**
     * Remeasures at the current measured size and lays out at the current bounds, so views added
     * during reLayout get positions at once.
     */
    private static void relayoutChildren(View c) {
        c.measure(MeasureSpec.makeMeasureSpec(c.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(c.getMeasuredHeight(), MeasureSpec.EXACTLY));
        c.layout(c.getLeft(), c.getTop(), c.getRight(), c.getBottom());
    }
    boolean mUseCenteredIcons = true;
    public void reLayout(){
        // The global setting is read again on every rebuild.
        mUseCenteredIcons = Globals.showCenteredIconsInBottomAppBar;
        // Old views and the map are cleared before the null-menu and zero-height checks, so both
        // of those leave the toolbar empty.
        removeAllViews();
        mItems.clear();
        if (mMenu==null) {
            return;
        }
        int maxIcons = mMenu.getNumVisibleItemsAsIcons();
        // A zero height builds nothing; onSizeChanged calls reLayout again once the toolbar has a
        // size.
        if (getHeight() == 0) {
            return;
        }
        // Worked example at density 2 with height 112 and width 720: the icon size is 50,
        // spaceOffset is 31, the overflow width is 50 and spaceAtEnd is 15.
        int requestedWidthHeight=Math.min((int) CommonFunctions.getPixelsFromDip(25.0f), getHeight());
        int spaceOffset = (getHeight() - requestedWidthHeight) / 2;
        int overflowButtonWidth = (getHeight() - (spaceOffset * 2));
        int spaceAtEnd = spaceOffset / 2;
        boolean needOverflow = mMenu.getNumVisibleItemsAsMenuItems() > 0;
        // Each icon takes its size plus one gap, plus one leading gap. In the example, (720 - 31)
        // / 81 = 8 slots.
        int numPossibleItems = (getWidth() - spaceOffset) / (requestedWidthHeight + spaceOffset);
        // When the icons don't fit, one icon slot is given up for the overflow button.
        if (!needOverflow) {
            // If 10 icons are wanted but 8 fit, the slot count drops to 7 and the overflow is
            // turned on. When menu-only items already require the overflow, a slot is dropped only
            // if the icons don't fit.
            if (numPossibleItems < mMenu.getNumVisibleItemsAsIcons()) {
                numPossibleItems--;
                needOverflow = true;
                maxIcons = Math.min(maxIcons, numPossibleItems);
            }
        } else if (numPossibleItems < mMenu.getNumVisibleItemsAsIcons()) {
            numPossibleItems--;
            maxIcons = Math.min(maxIcons, numPossibleItems);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getWidth(),RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setClickable(true);
        LinearLayout listIconsLayout = new LinearLayout(mContext);
        listIconsLayout.setLayoutParams(layoutParams);
        this.addView(listIconsLayout,layoutParams);
        // The overflow button reserves its own width plus a trailing gap.
        final int extraSpaceRequiredForOverflow = needOverflow ? spaceAtEnd + overflowButtonWidth : 0;
        // With 7 icons and the overflow in the example: 720 - 65 - 350 = 305.
        final int spaceLeftForIcons = getWidth() - extraSpaceRequiredForOverflow - requestedWidthHeight * maxIcons;
        int offsetFirstIcon;
        int offsetAfterLastItem;
        // When icons are not centered and don't fill every slot, they are pushed to the end. The
        // first margin takes the leftover space minus one gap per icon, and every icon is followed
        // by spaceOffset. Otherwise the leftover space is split evenly: with 4 icons and 520 left,
        // every margin is 104.
        if (!mUseCenteredIcons && maxIcons != numPossibleItems) {
            offsetFirstIcon = spaceLeftForIcons - maxIcons * spaceOffset;
            offsetAfterLastItem = spaceOffset;
        }else{
            offsetFirstIcon = spaceLeftForIcons / (maxIcons + 1);
            offsetAfterLastItem = offsetFirstIcon;
        }
        int iconNumber = 0;

        TypedValue outValue = new TypedValue();
        // The theme's action-item background is resolved once and reused for every button.
        getContext().getTheme().resolveAttribute(android.R.attr.actionBarItemBackground, outValue, true);
        for (int i = 0; i < mMenu.mItems.size(); i++) {
            final CustomOrderMenuItem item = mMenu.mItems.get(i);
            // Reset on every rebuild so a flag from an earlier, narrower layout does not carry
            // over.
            item.forceShowInOverflow = false;
            // Items of action type VISIBILITY_HIDDEN are skipped entirely. Those of type
            // VISIBILITY_AS_MENU_ITEM get no icon here.
            if (item.actionType == CustomOrderMenuItem.VISIBILITY_HIDDEN) {
                continue;
            }
            if (!item.isVisible) {
                continue;
            }
            if (item.actionType != CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM) {
                // Icon-type items beyond the slot count are flagged forceShowInOverflow instead of
                // being drawn.
                if (iconNumber >= numPossibleItems) {
                    item.forceShowInOverflow = true;
                    continue;
                }
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(requestedWidthHeight, LinearLayout.LayoutParams.MATCH_PARENT);
                // Only the first icon gets the leading margin, and every icon gets the trailing
                // one.
                linearLayoutParams.setMargins(iconNumber == 0 ? offsetFirstIcon : 0, 0, offsetAfterLastItem, 0);
                ImageViewWithMenu appCompatImageView = new ImageViewWithMenu(mContext);
                appCompatImageView.setMenuItem(item);
                appCompatImageView.setLayoutParams(linearLayoutParams);
                appCompatImageView.setImageDrawable(ToolbarIconsManager.getIcon(item.iconResourceId,mContext,mColor));
                // The vertical padding shrinks the drawable to the icon size inside the full
                // toolbar height.
                appCompatImageView.setPadding(0, spaceOffset, 0, spaceOffset);
                appCompatImageView.setClickable(true);

                appCompatImageView.setBackgroundResource(outValue.resourceId);
                appCompatImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onActionItemClick(v, item.menuId);
                    }
                });
                TooltipCompat.setTooltipText(appCompatImageView,CommonFunctions.getString(item.stringResourceId));
                listIconsLayout.addView(appCompatImageView);
                mItems.put(item.menuId, appCompatImageView);
                iconNumber++;
            }
        }


        // The overflow button goes last in the row and opens the popup built from the whole menu.
        if (needOverflow) {
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(overflowButtonWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayoutParams.setMargins(0, 0, spaceAtEnd, 0);
            ImageView appCompatImageView = new ImageView(mContext);
            appCompatImageView.setLayoutParams(linearLayoutParams);
            appCompatImageView.setPadding(0, spaceOffset, 0, spaceOffset);
            appCompatImageView.setClickable(true);
            appCompatImageView.setBackgroundResource(outValue.resourceId);
            listIconsLayout.addView(appCompatImageView);
            final Drawable icon= getResources().getDrawable(R.drawable.dots_vertical);
            icon.setTint(mColor);
            appCompatImageView.setImageDrawable(icon);
            // On dark themes a white color filter is applied over the tint.
            if (Globals.mThemeItems.getIsDarkTheme(mContext)) {
                appCompatImageView.setColorFilter(Color.WHITE);
            }
            appCompatImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOverflowPopUpMenu(mMenu, v);
                }
            });

        }

        // Lays out the new child views at once instead of waiting for the next layout pass.
        relayoutChildren(this);
    }

    /**
     * The view is null for overflow selections. Without a listener, the click is ignored.
     */
    public void onActionItemClick(View v, int itemId) {
        if (mMyAppToolbarOnClickListener!=null){
            mMyAppToolbarOnClickListener.onMyToolbarItemClick(itemId,v);
        }
    }

    /**
     * Shows a popup with a single text-less item with a delete icon, and forces icons to show.
     */
    void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(mContext, view);
        Menu menu=popup.getMenu();
        menu.add(0,5555,0,"").setIcon(ToolbarIconsManager.getIcon(R.raw.svg_delete, mContext, mColor));
        MenuPopupHelper menuHelper = new MenuPopupHelper(getContext(), (MenuBuilder) menu, view);
        menuHelper.setForceShowIcon(true);
        menuHelper.show();
    }

    /**
     * Fills the popup through CustomMenuManager and wraps its menu in a MenuPopupHelper so icons
     * are shown. Selections are forwarded with a null view.
     */
    void showOverflowPopUpMenu(CustomOrderMenu menu,View view) {
        PopupMenu popup = new PopupMenu(mContext, view);
        Menu popupMenu=popup.getMenu();
        CustomMenuManager.fillOverflowMenu(menu, popupMenu);
        MenuPopupHelper menuHelper = new MenuPopupHelper(getContext(), (MenuBuilder) popupMenu, view);
        menuHelper.setForceShowIcon(true);
        menuHelper.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                onActionItemClick(null, item.getItemId());
                return false;
            }
        });

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds on every size change and then notifies the listener, so the listener sees the
        // new layout.
        reLayout();
        if (mOnToolbarSizeChangedListener !=null){
            mOnToolbarSizeChangedListener.onToolbarSizeChanged();
        }
    }


    /**
     * Keeps its menu item so setIconForItem can ask that item for an icon resource.
     */
    static class ImageViewWithMenu extends ImageView {
        CustomOrderMenuItem menuItem;
        public ImageViewWithMenu(Context context) {
            super(context);
        }

        public ImageViewWithMenu(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ImageViewWithMenu(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public ImageViewWithMenu(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
            super(context, attrs, defStyle, defStyleRes);
        }

        public void setMenuItem(CustomOrderMenuItem menuItem) {
            this.menuItem = menuItem;
        }
    }

    /**
     * Does nothing when no icon exists for the id, for example when the item sits in the overflow
     * or no rebuild has run. arg is passed to the item's getIconResourceId.
     */
    public void setIconForItem(int menuId, Object arg) {
        ImageViewWithMenu imageViewWithMenu=mItems.get(menuId);
        if (imageViewWithMenu == null) {
            return;
        }
        imageViewWithMenu.setImageDrawable(ToolbarIconsManager.getIcon(imageViewWithMenu.menuItem.getIconResourceId(arg),mContext, mColor));
    }

    public void setOnToolbarSizeChangedListener(onToolbarSizeChangedListener listener){
        mOnToolbarSizeChangedListener=listener;
    }
    public interface onToolbarSizeChangedListener{
        void onToolbarSizeChanged();
    }

    public void setIconColor(int color) {
        mColor=color;
    }
}
