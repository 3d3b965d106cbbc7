/*
 * Shows the folder list, drawn by the inherited painter, and turns touches into folder taps,
 * long-press multi-select, or drag-and-drop reordering. onTouchEvent records the finger position
 * and, while the activity reports custom reordering, sends events to the drag handler; otherwise
 * it sends them to the gesture detector, whose listener forwards taps to the activity. A drag
 * reorders the painter's draw-item list in place, animates the other items to their new slots with
 * a BoxAnimator, and auto-scrolls near the top or bottom edge. On release it saves the folder
 * paths in their new order. The view also filters and sorts its folder list, adjusts the column
 * count, and supplies the top cover title and image.
 */
package com.dordavio.quicksimplegallery.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.BoxAnimator;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.CustomOrderManager;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItemSorts;
import com.dordavio.quicksimplegallery.classes.GestureDetector2;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.drawing.DrawItem;
import com.dordavio.quicksimplegallery.drawing.FolderDrawItem;
import com.dordavio.quicksimplegallery.interfaces.BoxAnimationInterface;
import com.dordavio.quicksimplegallery.interfaces.BoxAnimationOwnerInterface;
import com.dordavio.quicksimplegallery.interfaces.ListOfImagesProcessor;
import com.dordavio.quicksimplegallery.interfaces.TopImagePainterProcessor;

import java.util.ArrayList;

public class ListOfFoldersView extends ListOfSomethingView implements TopImagePainterProcessor, BoxAnimationOwnerInterface {
    public GestureDetector2 mGestureDetector;
    public ArrayList<FolderAdapterItem> mItems = new ArrayList<>();
    /**
     * The item being dragged, set when ACTION_DOWN lands on a drag handle and cleared on up or
     * cancel; null means no drag is in progress.
     */
    DrawItem mDraggedDrawItem = null;
    /**
     * The dragged item's top-left minus the touch point, in content coordinates, so the item keeps
     * its grab offset under the finger.
     */
    public Point mDifferenceToTopLeft = new Point();
    /**
     * The reorder animation that is running, or null once it has finished.
     */
    public BoxAnimator mBoxAnimator = null;
    public boolean mUseTopAlbumCover = false;
    /**
     * The latest touch point in view coordinates, written on every touch event and read by the
     * auto-scroller.
     */
    public Point mPosition = new Point();
    /**
     * Auto-scroll direction: 1 is down, -1 is up, 0 is stopped; a non-zero value also means the
     * scroller runnable is scheduled.
     */
    int mAutoScroll = 0;
    boolean mIsDragging = false;

    String mTitle = CommonFunctions.getString(R.string.topHero_folders);

    public ListOfFoldersView(Context context) {
        super(context);
        init(context);
    }

    public ListOfFoldersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListOfFoldersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    @Override
    public void onNewFrame() {
        invalidate();
    }

    @Override
    public void onAnimationFinished(ArrayList<BoxAnimationInterface> stoppedItems) {
        // Dropping the finished animator means the next reorder has nothing to stop.
        mBoxAnimator = null;
        invalidate();
    }

    public void init(Context context) {
        super.init(context);
        mGestureDetector = new GestureDetector2(context, new MyGestureListener());
        // The hosting context must implement ListOfImagesProcessor, otherwise this cast throws
        // ClassCastException.
        mActivity = (ListOfImagesProcessor) context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Recorded first so that the drag handler and auto-scroller always work from this event's
        // position.
        mPosition.set((int) event.getX(), (int) event.getY());

        // Ending the gesture in either mode stops the auto-scroll chain and the drag-consuming
        // state below.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mAutoScroll = 0;
            mIsDragging = false;
        }

        // While reordering, the gesture detector is not fed, so taps and long presses cannot fire
        // during a drag.
        if (mActivity.isCustomReordering()) {
            handleTouchEventsCustomReordering(event);
        } else {
            // Events refused here skip the gesture detector but still reach the base class.
            if (!mayProcessThisEvent(event)) {
            } else {
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                }
            }
        }

        // During a drag the event is consumed here and never reaches the base class; the closing
        // up or cancel event has already cleared the flag above.
        if (mIsDragging) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    public void handleTouchEventsCustomReordering(MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            for (DrawItem drawItem : mPainter.mDrawItems) {
                // Draw-item bounds are in content coordinates, so scrollY is added; for example, a
                // touch at y 100 with scrollY 500 tests y 600.
                if (drawItem.dragHandleRect.contains((int) event.getX(), (int) event.getY() + getScrollY())) {
                    mIsDragging = true;
                    mDraggedDrawItem = drawItem;
                    drawItem.isDragged = true;
                    // Example: item top-left (40, 900), touch (60, 120), scrollY 700 gives a
                    // difference of (-20, 80).
                    mDifferenceToTopLeft.set(drawItem.bounds.left - (int) event.getX(), drawItem.bounds.top - (int) event.getY() - getScrollY());
                    // These pre-drag snapshots are the fixed base that updateDragItemBounds
                    // offsets from on every move.
                    mDraggedDrawItem.beforeDragImageBounds.set(mDraggedDrawItem.imageBounds);
                    mDraggedDrawItem.beforeDragBounds.set(mDraggedDrawItem.bounds);

                    // Only the first item whose handle contains the point is grabbed.
                    return;
                }
            }
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
                || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
            if (mDraggedDrawItem != null) {
                mDraggedDrawItem.isDragged = false;
            }

            // The path order is read from the current draw-item order before the layout is
            // recalculated from getItems().
            updateItemPositions();

            mDraggedDrawItem = null;
            mPainter.recalculateDrawItems(getItems(), getWidth(), getContext());
            invalidate();

        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            // A move without a grabbed item means the drag did not start on a handle, so it is
            // ignored.
            if (mDraggedDrawItem == null) {
                return;
            }

            // Runs only when the dragged item has just moved to a new list slot: every item's
            // current rects become animation starts, the layout is recomputed, and each other item
            // animates to its new rects.
            if (fixPositionOfItemsForCustomSort()) {
                if (mBoxAnimator != null) {
                    // The running animator is stopped before a new one replaces it.
                    mBoxAnimator.stopAnimator();
                }

                for (DrawItem drawItem : mPainter.mDrawItems) {
                    drawItem.startAnimationRect.set(drawItem.bounds);
                    drawItem.startAnimationImageRect.set(drawItem.imageBounds);
                }

                mPainter.recalculateDrawItems(getItems(), getWidth(), getContext());


                ArrayList<BoxAnimationInterface> animationItems = new ArrayList<>();
                for (DrawItem drawItem : mPainter.mDrawItems) {
                    // The dragged item is left out because it follows the finger;
                    // updateDragItemBounds below overwrites the rects the recalculation gave it.
                    if (drawItem == mDraggedDrawItem) {
                        continue;
                    }

                    drawItem.endAnimationRect.set(drawItem.bounds);
                    drawItem.endAnimationImageRect.set(drawItem.imageBounds);
                    drawItem.mAnimateRect = true;

                    // This 200 ms matches the duration passed to startAnimation.
                    drawItem.setAnimationLength(200);
                    animationItems.add(drawItem);
                }


                mBoxAnimator = new BoxAnimator(this, animationItems);
                mBoxAnimator.startAnimation(200);

            }

            updateDragItemBounds();

            // The bottom third scrolls down and the top third scrolls up; for a height of 900 that
            // means y above 600 or below 300. The runnable is posted only when mAutoScroll was 0,
            // so just one chain runs, and the middle band sets 0 to end it.
            if (event.getY() > getHeight() * 2 / 3) { // scroll down
                if (mAutoScroll == 0) {
                    postDelayed(mAutoScroller, 5);
                    mAutoScroll = 1;
                }
            } else if (event.getY() < getHeight() / 3) { // scroll up
                if (mAutoScroll == 0) {
                    postDelayed(mAutoScroller, 5);
                    mAutoScroll = -1;
                }
            } else {
                mAutoScroll = 0;
            }

            invalidate();
        }
    }

    /**
     * Scrolls every 5 ms while mAutoScroll is non-zero, faster the deeper the finger sits in the
     * edge band, up to 30 px per run. Example with height 900: y 150 gives (1 - 150/300) * 30 =
     * 15, and y 750 gives (750 - 600) / 300 * 30 = 15, multiplied by the direction.
     */
    Runnable mAutoScroller = new Runnable() {
        @Override
        public void run() {
            int scrollBy;
            if (   mPosition.y < getHeight()/3) {
                scrollBy = (int) ((1 - (float)mPosition.y / (getHeight() / 3.0f)) * 30);
            } else {
                scrollBy = (int) ((mPosition.y - (float) 0.666666 * (float) getHeight())/(getHeight() / 3.0f) * 30);
            }
            scrollBy(0, mAutoScroll * scrollBy);
            if (mAutoScroll != 0) {
                postDelayed(this, 5);
            }
            // Scrolling changes scrollY, so the dragged item is moved again to stay under the
            // finger.
            updateDragItemBounds();

        }
    };

    /**
     * Collects the folder paths of the draw items in their on-screen order, skipping non-folder
     * items, and hands that order to CustomOrderManager.
     */
    void updateItemPositions() {
        ArrayList<String> paths = new ArrayList<>();

        for (DrawItem drawItem : mPainter.mDrawItems) {
            if (! (drawItem instanceof FolderDrawItem)) {
                continue;
            }
            FolderDrawItem folderDrawItem = (FolderDrawItem) drawItem;

            paths.add(folderDrawItem.mFolderItem.mFolderPath);
        }

        CustomOrderManager.setPaths(paths);
    }

    /**
     * Resets both rects to their pre-drag snapshot and shifts them by one shared delta, so the
     * image's top-left sits at touch plus offset plus scrollY. Example: offset (-20, 80), touch
     * (60, 120), scrollY 700 puts it at (40, 900). Working from the snapshot keeps offsets from
     * piling up across moves.
     */
    void updateDragItemBounds() {
        if (mDraggedDrawItem == null) {
            return;
        }

        int changeInX = mDraggedDrawItem.beforeDragImageBounds.left - mPosition.x - mDifferenceToTopLeft.x;
        int changeInY = mDraggedDrawItem.beforeDragImageBounds.top - mPosition.y - mDifferenceToTopLeft.y - getScrollY();

        mDraggedDrawItem.bounds.set(mDraggedDrawItem.beforeDragBounds);
        mDraggedDrawItem.imageBounds.set(mDraggedDrawItem.beforeDragImageBounds);

        mDraggedDrawItem.bounds.offset( - changeInX, - changeInY);
        mDraggedDrawItem.imageBounds.offset( - changeInX, - changeInY);
    }

    boolean fixPositionOfItemsForCustomSort() {
        int beforeIndex = mPainter.mDrawItems.indexOf(mDraggedDrawItem);

        int newIndex = -1;
        int count = mPainter.mDrawItems.size();
        // The item's top-left minus the stored offset brings the point back to near where the
        // finger grabbed it.
        int posX = mDraggedDrawItem.bounds.left - mDifferenceToTopLeft.x;
        int posY = mDraggedDrawItem.bounds.top - mDifferenceToTopLeft.y;

        for (int i = 0; i < count; i++) {
            DrawItem drawItem = mPainter.mDrawItems.get(i);
            if (drawItem == mDraggedDrawItem) {
                continue;
            }
            // The first other item whose reorder slot contains the point becomes the target index.
            if (drawItem.fixedBoundsWhenReordering.contains(posX, posY)) {
                newIndex = i;
                break;
            }
        }

        if (newIndex != -1) {
            if (beforeIndex != newIndex) {
                // Removing the item before inserting it makes it take the target's old index. For
                // example, [a, b, D, c, d, e] moving D to index 5 becomes [a, b, c, d, e, D], and
                // e moves back to index 4.
                mPainter.mDrawItems.remove(mDraggedDrawItem);
                mPainter.mDrawItems.add(newIndex, mDraggedDrawItem);

                return true;
            }
        }
        return false;
    }

    public void setFoldersViewItems(ArrayList<FolderAdapterItem> FolderAdapterItemList, boolean processAllImages, boolean processAllVideos, boolean applyFilter) {
        // The caller's list is copied, so filtering never changes it.
        mItems = new ArrayList<>(FolderAdapterItemList);
        mItems = filterFoldersForFoldersView(mItems, processAllImages, processAllVideos, applyFilter);

        CommonFunctions.addNewFolders(mItems);
    }

    // keeps folders that pass the name filter and are the recycle bin or hold the requested media;
    // unless both media types are requested with no filter enabled, filtered copies are returned
    public ArrayList<FolderAdapterItem> filterFoldersForFoldersView(ArrayList<FolderAdapterItem> itemList, boolean processAllImages, boolean processAllVideos, boolean applyFilter) {
        ArrayList<FolderAdapterItem> resultList = new ArrayList<>();

        for (int i = 0, count = itemList.size(); i < count; i++) {
            FolderAdapterItem folder = itemList.get(i);

            if (applyFilter) {
                // A null or empty name filter disables name matching; otherwise the match is a
                // case-insensitive substring, so "cam" keeps "Camera".
                if (Globals.mMediaFilter.mFolderNameFilter != null && ! Globals.mMediaFilter.mFolderNameFilter.equals("")) {
                    if (! folder.mFolderName.toLowerCase().contains(Globals.mMediaFilter.mFolderNameFilter.toLowerCase())) {
                        continue;
                    }
                }
            }

            // A folder stays if it is the recycle bin, or holds images while images are requested,
            // or holds videos while videos are requested.
            if (! folder.mIsRecycleBin && ! (processAllImages && folderHasImages(folder)) && ! (processAllVideos && folderHasVideos(folder))) {
                continue;
            }

            // Only in the unfiltered, all-media case is the original item kept; otherwise a masked
            // copy is built, and it is dropped when it holds no images, even for the recycle bin.
            if (processAllImages && processAllVideos && ! Globals.mMediaFilter.isAnyFilterEnabled()) {
                resultList.add(folder);
            } else {
                FolderAdapterItem mask = new FolderAdapterItem(folder, processAllImages, processAllVideos);
                if (mask.mImages.size() > 0) {
                    resultList.add(mask);
                }
            }
        }

        return resultList;
    }

    /**
     * Checks for an item whose isVideo is exactly 1; an empty folder returns false.
     */
    public boolean folderHasVideos(FolderAdapterItem fi) {
        for (ImageAdapterItem ii : fi.mImages) {
            if (ii.isVideo == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks for an item whose isVideo is exactly 0, so any other value counts as neither an image
     * nor a video.
     */
    public boolean folderHasImages(FolderAdapterItem fi) {
        for (ImageAdapterItem ii : fi.mImages) {
            if (ii.isVideo == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ArrayList<?> getItems() {
        return mItems;
    }

    public ArrayList<String> getSelectedFoldersPaths() {
        ArrayList<String> foldersPaths = new ArrayList<>();

        // Assumes every selected item is a FolderAdapterItem; the paths come back in selection
        // order, as an empty list when nothing is selected.
        ArrayList<FolderAdapterItem> selectedFolders = (ArrayList<FolderAdapterItem>) getSelectedItems();
        if (selectedFolders.size() == 0) {
            return foldersPaths;
        }

        for (int i = 0, count = selectedFolders.size(); i < count; i++) {
            foldersPaths.add(selectedFolders.get(i).mFolderPath);
        }

        return foldersPaths;
    }


    class MyGestureListener extends GestureDetector2.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // When taps are blocked, this tap is swallowed only to unblock them.
            if (! mayProcessTaps()) {
                setMayProcessTaps(true);
                return true;
            }

            // The hit test uses content coordinates, so scrollY is added to the touch y.
            DrawItem item = mPainter.getItemOnPosition(event.getX(), event.getY() + getScrollY());
            if (!(item instanceof FolderDrawItem)) {
                return true;
            }

            FolderDrawItem fdi = (FolderDrawItem) item;
            if (fdi == null) {
                return true;
            }

            if (mActivity != null) {
                mActivity.processSingleTapUpOnFolder(fdi.mFolderItem);
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            if (! mayProcessTaps()) {
                setMayProcessTaps(true);
                return;
            }

            // Haptic feedback, the hit test and the switch to multi-select all happen only when
            // the activity allows folder multi-select.
            if (! mActivity.mayMultiSelectFolders()) {
                return;
            }

            // Feedback fires before the hit test, so a long press on empty space still vibrates.
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

            DrawItem item = mPainter.getItemOnPosition(event.getX(), event.getY() + getScrollY());
            if (item == null) {
                return;
            }

            if (!(item instanceof FolderDrawItem)) {
                return;
            }

            FolderDrawItem fdi = (FolderDrawItem) item;

            // The folder is stored globally before the switch, then handed to the same handler a
            // single tap uses.
            Globals.mLongPressedFolderItem = fdi.mFolderItem;

            mActivity.switchToFolderMultiSelect();
            mActivity.processSingleTapUpOnFolder(fdi.mFolderItem);
        }
    }


    @Override
    public void updateNumberOfColumns(double start, double end) {
        // In grid mode, height greater than width counts as portrait (a square counts as
        // landscape), with caps of 6 portrait and 10 landscape columns; in list mode the item
        // height changes instead. Preferences are saved on every call.
        if (mPainter.isGridPainter()) {
            if (getHeight() > getWidth()) {
                Globals.mNumberOfFolderGridColumnsPortrait = calculateColumns(Globals.mNumberOfFolderGridColumnsPortrait, start, end);
                Globals.mNumberOfFolderGridColumnsPortrait = Math.min(Globals.mNumberOfFolderGridColumnsPortrait, 6);
            } else {
                Globals.mNumberOfFolderGridColumnsLandscape = calculateColumns(Globals.mNumberOfFolderGridColumnsLandscape,start, end);
                Globals.mNumberOfFolderGridColumnsLandscape = Math.min(Globals.mNumberOfFolderGridColumnsLandscape, 10);
            }
        } else {
            CommonFunctions.updateListItemsHeight(start, end);
        }

        CommonFunctions.savePreferences(Globals.mApplicationContext);
    }

    public void setTitle(String title) {
        mTitle = title;
    }
    @Override
    public void sortItems() {
        // Sorts mItems in place using the global folder sort type and direction.
        FolderAdapterItemSorts.sortItems(Globals.foldersSortType, Globals.foldersSortIsAscending, mItems);
    }
    @Override
    public String getTopCoverImageTitle() {
        return mTitle;
    }
    @Override
    public String getTopCoverImageFolderPath() {
        return null;
    }

    @Override
    public String getPathForImage() {
        // The inner loop returns on its first image, so the result is the first image of the first
        // non-empty folder, or null when no folder holds any.
        for (FolderAdapterItem folderItem : mItems) {
            for (ImageAdapterItem image : folderItem.mImages) {
                return image.imagePath;
            }
        }
        return null;
    }
    @Override
    public String getVideosPhotosLine() {
        // Reports zero photos and zero videos together with the folder count.
        return CommonFunctions.getNumPhotosVideosFolderText(0, 0, mItems.size());
    }

    /**
     * Not while the folders are dragged into a custom order: the painters lay out and hit-test the
     * folders alone then.
     */
    @Override
    public boolean useTopCoverImageForFolders() {
        return !mActivity.isCustomReordering();
    }

    @Override
    public boolean useTopCoverImageForImages() {
        return false;
    }

    /**
     * An end above start takes one column away; any other case, including equal values, adds one.
     * The result is never below 1, so start 100, end 150 turns 3 columns into 2, and 1 column
     * stays 1.
     */
    public int calculateColumns(int numCols, double start, double end) {
        double dif = end - start;
        if (dif > 0) {
            numCols = numCols - 1;
        } else {
            numCols = numCols + 1;
        }
        if (numCols < 1) {
            numCols = 1;
        }
        return numCols;
    }
}
