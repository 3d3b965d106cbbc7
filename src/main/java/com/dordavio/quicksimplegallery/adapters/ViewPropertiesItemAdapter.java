/*
 * Shows a RecyclerView list of view-mode or sort-mode options where exactly one row is marked as
 * selected, and reports which option the user picked. The constructor tints the marker icons once
 * with the theme accent color. Each bind then fills a row from its ViewPropertiesItem and puts a
 * click listener on it. A click moves the selection, and on a sort list it can flip the sort
 * direction. It then redraws the old and new rows and passes the clicked item's id to the
 * SortChangedListener. Selection and direction are stored on the items themselves, so the caller's
 * list reflects every click.
 */
package com.dordavio.quicksimplegallery.adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.FullVersionManager;
import com.dordavio.quicksimplegallery.classes.SvgIconManager;
import com.dordavio.quicksimplegallery.classes.ThemeManager;
import com.dordavio.quicksimplegallery.fragments.WhatsInPremiumDialogFragment;
import com.dordavio.quicksimplegallery.viewHolders.ViewPropertiesItemViewHolder;

import java.util.ArrayList;

public class ViewPropertiesItemAdapter extends RecyclerView.Adapter<ViewPropertiesItemViewHolder> {
    /**
     * The caller's list is kept as is, not copied, and clicks change its items' isSelected and
     * isAscending flags in place.
     */
    public ArrayList<ViewPropertiesItem> mItems = null;
    AppCompatActivity mContext;
    /**
     * True makes the selected row show an ascending or descending arrow; false makes it show a
     * plain separator mark.
     */
    boolean mIsAdapterForSortItems;

    private BitmapDrawable mSeparatorColored, mSeparatorGray;
    private BitmapDrawable mSortDescColored, mSortAscColored, mSortDescGray, mSortAscGray;

    SortChangedListener mSortChangedListener;

    /**
     * mContext must be assigned before loadSeparatorIcons runs, because the accent color it
     * applies is read from that context.
     */
    public ViewPropertiesItemAdapter(ArrayList<ViewPropertiesItem> items, boolean isAdapterForSortItems, AppCompatActivity context) {
        mContext = context;
        mIsAdapterForSortItems = isAdapterForSortItems;
        setItems(items);

        loadSeparatorIcons();
    }

    @NonNull
    @Override
    public ViewPropertiesItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_properties_adapter_item, parent, false);
        return new ViewPropertiesItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewPropertiesItemViewHolder holder, int position) {
        // The position is read from the holder, and the click listener below reuses this captured
        // index to look up the clicked item in mItems.
        int index = holder.getAdapterPosition();
        final ViewPropertiesItem item = mItems.get(index);

        // Set icon
        setIcon(item);
        holder.mMainImageView.setImageDrawable(item.drawable);

        // Set separator image
        BitmapDrawable separatorImage = null;

        // Unselected rows get a null image, which clears any marker left on a recycled holder from
        // an earlier bind.
        if (mIsAdapterForSortItems) {
            if (item.isAscending) {
                separatorImage = item.isSelected ? mSortAscColored : null;
                holder.mSeparatorImageView.setImageDrawable(separatorImage);
            }
            else {
                separatorImage = item.isSelected ? mSortDescColored : null;
                holder.mSeparatorImageView.setImageDrawable(separatorImage);
            }
        }
        else {
            separatorImage = item.isSelected ? mSeparatorColored : null;
            holder.mSeparatorImageView.setImageDrawable(separatorImage);
        }


        holder.mTextView.setText(item.title);
        // The row text uses the same theme color that setIcon applies to the icon.
        holder.mTextView.setTextColor(getColor());

        // Add click listener
        holder.mSortByLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be read before setAllItemsNotSelected clears the flags, otherwise the
                // previously selected row could not be found and redrawn.
                int prevSelectedIndex = getIndexOfSelectedItem();
                ViewPropertiesItem clickedItem = mItems.get(index);
                boolean updateImage = true;

                // Premium-only view mode: show the upgrade dialog instead
                if (clickedItem.propertiesType == ViewPropertiesItem.ViewPropertiesType.vptViewMode
                        && clickedItem.id == 7
                        && !FullVersionManager.isPurchased()) {
                    // Nothing is changed for this item: it stays unselected, no rows are redrawn
                    // and the listener is not called.
                    WhatsInPremiumDialogFragment.newInstance(CommonFunctions.getString(R.string.general_defaultUpgradeMessage)).show(mContext.getSupportFragmentManager(), "whatsInPremium");
                    return;
                }

                // For the custom sort the direction is forced to ascending and never toggled. For
                // other items, clicking the row that is already selected flips its direction: an
                // ascending name sort clicked again becomes descending, while a first click keeps
                // the stored direction. The listener gets only the id, and the direction stays on
                // the item.
                if (clickedItem.propertiesType == ViewPropertiesItem.ViewPropertiesType.vptSortMode
                        && clickedItem.id == Globals.SORT_BY_CUSTOM) {
                    updateImage = false;
                    clickedItem.isAscending = true; // Sort order is not toggled for this mode
                }

                // If item is already selected and should change its image, toggle its sorting order
                if (clickedItem.isSelected && updateImage)
                    clickedItem.isAscending = !clickedItem.isAscending;

                // Clear previous selected item as not selected
                setAllItemsNotSelected();

                // Set this item as selected
                clickedItem.isSelected = true;

                // Update previous selected item (if have one)
                if (prevSelectedIndex != -1)
                    notifyItemChanged(prevSelectedIndex);

                // Update new selected item
                notifyItemChanged(index);

                // Notify change
                if (mSortChangedListener != null)
                    mSortChangedListener.onSortChanged(clickedItem.id);
            }
        });
    }

    /**
     * SRC_ATOP paints the filter color over the icon's opaque pixels only, so each icon keeps its
     * shape and takes the new color. The gray variants use black at alpha 37 of 255 (the sort
     * arrows) or 137 (the separator).
     */
    private void loadSeparatorIcons() {
        // Load images and configure them
        mSortAscGray = SvgIconManager.getSvgImage(Globals.mApplicationContext, R.raw.svg_sort_ascending, 48, false);
        mSortAscGray.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        mSortAscGray.setAlpha(37);

        mSortDescGray = SvgIconManager.getSvgImage(Globals.mApplicationContext, R.raw.svg_sort_descending, 48, false);
        mSortDescGray.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        mSortDescGray.setAlpha(37);

        // Wraps a copy of the gray arrow's bitmap in a new drawable with its own paint, so the
        // accent filter and full alpha set here leave the gray arrow unchanged.
        mSortAscColored = new BitmapDrawable(mSortAscGray.getBitmap().copy(mSortAscGray.getBitmap().getConfig(), true));
        mSortAscColored.setColorFilter(getSelectedColor(), PorterDuff.Mode.SRC_ATOP);

        mSortDescColored = SvgIconManager.getSvgImage(Globals.mApplicationContext, R.raw.svg_sort_descending, 48, false);
        mSortDescColored.setColorFilter(getSelectedColor(), PorterDuff.Mode.SRC_ATOP);

        mSeparatorColored = SvgIconManager.getSvgImage(Globals.mApplicationContext, R.raw.svg_separator, 48, false);
        mSeparatorColored.setColorFilter(getSelectedColor(), PorterDuff.Mode.SRC_ATOP);

        mSeparatorGray = SvgIconManager.getSvgImage(Globals.mApplicationContext, R.raw.svg_separator, 48, false);
        mSeparatorGray.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        mSeparatorGray.setAlpha(137);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setItems(ArrayList<ViewPropertiesItem> items) {
        mItems = items;
    }

    /**
     * The SVG is decoded only the first time an item is bound and is then cached on the item. The
     * color filter is applied again on every bind, so a theme change shows up the next time the
     * row is drawn.
     */
    private void setIcon(ViewPropertiesItem item) {
        // Load svg
        if (item.drawable == null)
            item.drawable = SvgIconManager.getSvgIcon(Globals.mApplicationContext, item.iconResourceId);

        // Set color
        item.drawable.setColorFilter(getColor(), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * In a dark theme this is white at alpha 221 of 255, about 87 percent opaque; in a light theme
     * it is fully opaque black.
     */
    public int getColor() {
        return Globals.mThemeItems.getIsDarkTheme(mContext) ? ColorUtils.setAlphaComponent(Color.WHITE, 221) :
                ColorUtils.setAlphaComponent(Color.BLACK, 255); // Black text in light theme
    }

    private void setAllItemsNotSelected() {
        for (ViewPropertiesItem item : mItems)
            item.isSelected = false;
    }

    private int getSelectedColor() {
        return ThemeManager.getAccentColor(mContext);
    }

    /**
     * Returns the position of the first selected item, or -1 if none is selected. For example,
     * selection flags [false, true, false] give 1.
     */
    private int getIndexOfSelectedItem() {
        int index = 0;

        for (ViewPropertiesItem item : mItems) {
            if (item.isSelected)
                return index;

            index++;
        }

        return -1;
    }

    /**
     * One option row. The drawable field caches the decoded icon for setIcon, and isAscending only
     * matters for sort-mode items.
     */
    public static class ViewPropertiesItem {
        public int id;
        String title;
        int iconResourceId;
        public boolean isAscending = false;
        public boolean isSelected = false;
        public ViewPropertiesType propertiesType = ViewPropertiesType.vptViewMode;
        Drawable drawable = null;

        public enum ViewPropertiesType {
            vptViewMode,
            vptSortMode
        }


        /**
         * Leaves isAscending at its default of false, so it fits view-mode items or sort items
         * that start in descending order.
         */
        public ViewPropertiesItem(int id, String title, int iconResourceId, boolean isSelected, ViewPropertiesType propertiesType) {
            this.id = id;
            this.title = title;
            this.iconResourceId = iconResourceId;
            this.isSelected = isSelected;
            this.propertiesType = propertiesType;
        }

        public ViewPropertiesItem(int id, String title, int iconResourceId, boolean isSelected, boolean isAscending, ViewPropertiesType propertiesType) {
            this.id = id;
            this.title = title;
            this.iconResourceId = iconResourceId;
            this.isSelected = isSelected;
            this.isAscending = isAscending;
            this.propertiesType = propertiesType;
        }
    }

    /**
     * Receives the id of the clicked item. It is not called when the upgrade dialog is shown
     * instead.
     */
    public interface SortChangedListener {
        void onSortChanged(int mode);
    }

    /**
     * May be null; the click handler checks before calling it.
     */
    public void setSortChangedListener(SortChangedListener sortChangedListener) {
        mSortChangedListener = sortChangedListener;
    }
}
