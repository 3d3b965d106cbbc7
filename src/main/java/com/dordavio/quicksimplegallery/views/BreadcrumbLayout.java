/*
 * Shows a horizontally scrolling row of breadcrumb labels, separated by ">" text views and built
 * from the mItems list. addBreadcrumbItem appends an item with its views, removeLastBreadcrumbItem
 * trims from the end, and reset rebuilds the views from mItems. mSelectedIndex marks the current
 * crumb: setColorForSelectedItem dims every other label to half alpha, and the step methods move
 * the selection and scroll the chosen label near the left edge. Taps go to an optional listener,
 * which receives each item's mObject rather than the item itself.
 */
package com.dordavio.quicksimplegallery.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.classes.BreadcrumbItem;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.ThemeManager;
import com.dordavio.quicksimplegallery.classes.tabs.TabsNavigationManager;

import java.util.ArrayList;

public class BreadcrumbLayout extends HorizontalScrollView {
    Context mContext;
    LinearLayout mLinearLayout;
    /**
     * A 60 dp gap, converted to pixels, left before a selected label when scrolling, so the crumbs
     * before it stay partly in view.
     */
    public final int SELECTED_ITEM_SPACING = (int)CommonFunctions.getPixelsFromDip(60);
    public ArrayList<BreadcrumbItem> mItems = new ArrayList<>();
    /**
     * A value of -1 means no crumb is selected; in that state getNextBreadcrumbObject and
     * getCurrentBreadcrumbObject return null.
     */
    int mSelectedIndex = -1;

    /**
     * While this is null, taps on labels do nothing at all, not even change the selection.
     */
    OnBreadcrumbItemClickListener mOnBreadcrumbItemClickListener = null;

    public BreadcrumbLayout(Context context) {
        super(context);

        mContext = context;

        init();
    }

    /**
     * Used when inflating from XML; the attributes go only to the superclass.
     */
    public BreadcrumbLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        init();
    }

    /**
     * The scroll view and its one horizontal LinearLayout child both take the nested-folders
     * breadcrumb color. Every crumb view goes into that child, because a HorizontalScrollView
     * holds a single direct child.
     */
    public void init() {
        setBackgroundColor(ThemeManager.getBreadcrumbColor(mContext, TabsNavigationManager.TAB_NESTED_FOLDERS));

        mLinearLayout = new LinearLayout(mContext);
        mLinearLayout.setBackgroundColor(ThemeManager.getBreadcrumbColor(mContext, TabsNavigationManager.TAB_NESTED_FOLDERS));
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mLinearLayout.setLayoutParams(linearLayoutParams);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLinearLayout.setGravity(Gravity.CENTER);

        addView(mLinearLayout);
    }

    public void addBreadcrumbItem(BreadcrumbItem item) {
        mItems.add(item);

        addViewForBreadcrumb(item);
    }

    /**
     * Builds a ">" delimiter and a label for the item, and stores both on it so
     * removeLastBreadcrumbItem can take them out later.
     */
    public void addViewForBreadcrumb(BreadcrumbItem item) {
        TextView delimiterTextView = new TextView(mContext);
        delimiterTextView.setGravity(Gravity.CENTER_VERTICAL);
        delimiterTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        delimiterTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) CommonFunctions.getPixelsFromDip(48)));
        delimiterTextView.setText(">");
        delimiterTextView.setPadding((int) CommonFunctions.getPixelsFromDip(3),
                (int) CommonFunctions.getPixelsFromDip(5),
                (int) CommonFunctions.getPixelsFromDip(3),
                (int) CommonFunctions.getPixelsFromDip(5));
        item.mDelimiter = delimiterTextView;

        // The delimiter is stored for every item but attached only when the item sits at index 1
        // or later. The caller must therefore have added the item to mItems first. The first item
        // (index 0) and an absent one (-1) get no visible delimiter.
        if (mItems.indexOf(item) >= 1)
            mLinearLayout.addView(delimiterTextView);

        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 10 dp padding on every side of the label enlarges its tap area.
        int padding = (int)CommonFunctions.getPixelsFromDip(10);
        textView.setPadding(padding, padding, padding, padding);
        textView.setLayoutParams(linearLayoutParams);
        textView.setText(item.mText);
        item.mTextView = textView;

        mLinearLayout.addView(textView);

        textView.setOnClickListener(view -> {
            if (mOnBreadcrumbItemClickListener != null) {
                // The index is looked up on each tap, so it matches mItems as it stands at that
                // moment.
                int index = mItems.indexOf(item);

                // A repeat tap on the first crumb while it is already selected goes only to
                // onFirstBreadcrumbReClicked, with no change of selection or scroll. Any other
                // tap, including a repeat tap on a later crumb, selects, restyles, notifies and
                // scrolls. Example: with A>B>C and A selected, tapping A fires the re-click;
                // tapping B sets mSelectedIndex to 1.
                if (index == mSelectedIndex && index == 0)
                    mOnBreadcrumbItemClickListener.onFirstBreadcrumbReClicked(item.mObject);
                else {
                    mSelectedIndex = index;
                    setColorForSelectedItem();
                    mOnBreadcrumbItemClickListener.onBreadcrumbItemClicked(item.mObject);
                    smoothScrollTo(item.mTextView.getLeft() - SELECTED_ITEM_SPACING, 0);
                }
            }
        });
    }

    /**
     * Does nothing on an empty list. mSelectedIndex is left unchanged, so it can point past the
     * end until another selection call.
     */
    public void removeLastBreadcrumbItem() {
        if (mItems.size() <= 0)
            return;

        BreadcrumbItem item = mItems.get(mItems.size() - 1);
        mItems.remove(mItems.size() - 1);
        mLinearLayout.removeView(item.mTextView);

        mLinearLayout.removeView(item.mDelimiter);
    }

    /**
     * Rebuilds every view from mItems, replacing each item's mTextView and mDelimiter. The new
     * labels carry no selection styling until setColorForSelectedItem runs again.
     */
    public void reset() {
        mLinearLayout.removeAllViews();

        for (BreadcrumbItem item : mItems)
            addViewForBreadcrumb(item);
    }

    /**
     * Empties both the views and the items but leaves mSelectedIndex as it was.
     */
    public void clearAll() {
        mLinearLayout.removeAllViews();
        mItems.clear();
    }

    /**
     * Every label gets the toolbar icon color at 0.5 alpha, and only the one at mSelectedIndex is
     * raised to full alpha. With -1 or an index past the end, all labels stay dimmed. Each item's
     * mTextView must already have been set by addViewForBreadcrumb.
     */
    public void setColorForSelectedItem() {
        int index = 0;

        for (BreadcrumbItem item : mItems) {
            item.mTextView.setTextColor(Globals.mThemeItems.getToolbarIconColor(getContext()));
            item.mTextView.setAlpha(0.5f);

            if (index == mSelectedIndex)
                item.mTextView.setAlpha(1.0f);

            index++;
        }
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Clamps only the upper end: 7 with 3 items becomes 2. Negative values are kept, and an empty
     * list yields -1. Unlike the step methods, this does not scroll.
     */
    public void setIndexAsSelected(int index) {
        mSelectedIndex = index;

        if (mSelectedIndex > mItems.size() - 1)
            mSelectedIndex = mItems.size() - 1;

        setColorForSelectedItem();
    }

    /**
     * On an empty list this sets -1, meaning nothing is selected.
     */
    public void setLastItemAsSelected() {
        mSelectedIndex = mItems.size() - 1;

        setColorForSelectedItem();
    }

    /**
     * Returns false with no change at the first crumb or when nothing is selected. Otherwise it
     * steps back one, for example from 2 to 1, restyles the labels and scrolls to label 1's left
     * edge minus the spacing.
     */
    public boolean setPreviousItemAsSelected() {
        if (mSelectedIndex <= 0)
            return false;

        mSelectedIndex -= 1;

        setColorForSelectedItem();

        if (mSelectedIndex >= 0 && mSelectedIndex < mItems.size())
            smoothScrollTo(mItems.get(mSelectedIndex).mTextView.getLeft() - SELECTED_ITEM_SPACING, 0);

        return true;
    }

    /**
     * Returns false only when the index is already at or past mItems.size(). From the last crumb
     * (2 of 3) it steps to 3, which leaves every label dimmed and skips the scroll, because the
     * range check fails.
     */
    public boolean setNextItemAsSelected() {
        if (mSelectedIndex >= mItems.size())
            return false;

        mSelectedIndex += 1;

        setColorForSelectedItem();

        if (mSelectedIndex >= 0 && mSelectedIndex < mItems.size())
            smoothScrollTo(mItems.get(mSelectedIndex).mTextView.getLeft() - SELECTED_ITEM_SPACING, 0);

        return true;
    }

    /**
     * Pops items from the end until the selected one is last, then selects it. With 5 items and
     * index 1, three pops leave 2 items, index 1 selected. With index -1, the loop removes every
     * item and the index stays -1.
     */
    public void removeAllAfterSelected() {
        while (mSelectedIndex < mItems.size() - 1)
            removeLastBreadcrumbItem();

        setLastItemAsSelected();
    }

    /**
     * Returns the last crumb's object whatever the selection, or null when the list is empty.
     */
    public Object getLastBreadcrumbObject() {
        if (mItems.size() <= 0)
            return null;

        return mItems.get(mItems.size() - 1).mObject;
    }

    /**
     * Returns null when the list is empty, nothing is selected, or the selection is at or past the
     * last crumb.
     */
    public Object getNextBreadcrumbObject() {
        if (mItems.size() <= 0)
            return null;

        if (mSelectedIndex == -1)
            return null;

        int nextIndex = mSelectedIndex + 1;
        if (nextIndex >= mItems.size())
            return null;

        return mItems.get(nextIndex).mObject;
    }

    /**
     * Returns null when the list is empty or the selection is 0 or -1.
     */
    public Object getPreviousBreadcrumbObject() {
        if (mItems.size() <= 0)
            return null;

        if (mSelectedIndex <= 0)
            return null;

        int previousIndex = mSelectedIndex - 1;

        return mItems.get(previousIndex).mObject;
    }

    /**
     * Returns null rather than throwing when the index is -1 or past the end, for example after
     * removals or after stepping forward from the last crumb.
     */
    public Object getCurrentBreadcrumbObject() {
        if (mSelectedIndex >= 0 && mSelectedIndex < mItems.size())
            return mItems.get(mSelectedIndex).mObject;
        else
            return null;
    }

    public void setOnBreadcrumbItemClickListener(OnBreadcrumbItemClickListener onBreadcrumbItemClickListener) {
        mOnBreadcrumbItemClickListener = onBreadcrumbItemClickListener;
    }

    /**
     * onBreadcrumbItemClicked fires after the selection and styling change and before the scroll.
     * onFirstBreadcrumbReClicked fires when the already selected first crumb is tapped again, with
     * no selection change.
     */
    public interface OnBreadcrumbItemClickListener {
        void onBreadcrumbItemClicked(Object object);

        void onFirstBreadcrumbReClicked(Object object);
    }
}
