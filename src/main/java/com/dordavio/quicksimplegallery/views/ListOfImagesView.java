/*
 * A scrolling view that shows image and video items and turns touches into opening,
 * multi-selecting and drag-selecting them. Touches first pass through onTouchEvent. After a long
 * press has switched on drag-select, each move reselects the range of draw items between the
 * anchor and the finger, and the view auto-scrolls while the finger stays near the top or bottom
 * edge. Otherwise events go to a gesture detector whose listener hit-tests through mPainter and
 * reports to the hosting activity. Other methods report selections, counts and header text from
 * mItems, and the counts lock Globals.mItemsMutex.
 */
package com.dordavio.quicksimplegallery.views;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import com.bugsnag.android.Bugsnag;
import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.GestureDetector2;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItemSorts;
import com.dordavio.quicksimplegallery.classes.MemoryDiagnostics;
import com.dordavio.quicksimplegallery.drawing.DrawItem;
import com.dordavio.quicksimplegallery.drawing.ImageDrawItem;
import com.dordavio.quicksimplegallery.interfaces.ListOfImagesProcessor;
import com.dordavio.quicksimplegallery.interfaces.TopImagePainterProcessor;
import com.dordavio.quicksimplegallery.painters.BaseImagePainter;

import java.io.File;
import java.util.ArrayList;

public class ListOfImagesView extends ListOfSomethingView implements TopImagePainterProcessor {

    public ArrayList<ImageAdapterItem> mItems = new ArrayList<>();

    public FolderAdapterItem mFolderShowingImagesAdapterItem;

    private GestureDetector2 mGestureDetector;
    private int mViewType;

    /**
     * True only between a long press that starts drag-select and the next ACTION_UP or
     * ACTION_CANCEL. The anchor index is where the press began, and the previous index is the last
     * index the finger reached, so the old range can be cleared.
     */
    public boolean mIsDragSelect = false;
    public int mDragSelectStartIndex = 0;
    public int mDragSelectPreviousIndex = 0;
    /**
     * Auto-scroll direction: 0 stops the runnable, 1 scrolls down and -1 scrolls up.
     */
    int mAutoScroll = 0;
    /**
     * Last touch point in view coordinates, without the scroll offset; the auto-scroller reads it
     * to set its speed.
     */
    public Point mPosition = new Point();
    public boolean mUseTopAlbumCover = false;

    /**
     * Speed grows toward the edges, up to 30 px per tick. With height 900 and y=60 the top branch
     * gives (1-60/300)*30 = 24, so direction -1 scrolls by -24. With y=840 the other branch gives
     * (840-600)/300*30 = 24. The runnable reposts itself every 5 ms until mAutoScroll becomes 0.
     */
    Runnable mAutoScroller = new Runnable() {
        @Override
        public void run() {
            int scrollBy = 0;
            int t = getHeight() / 3;
            if (mPosition.y < t) {
                scrollBy = (int) ((1f - (float) mPosition.y / ((float) getHeight() / 3f)) * 30f);
            } else {
                scrollBy = (int) (((float) mPosition.y - (float) getHeight() * 0.666666f) / ((float) getHeight() / 3f) * 30f);
            }
            scrollBy(0, scrollBy * mAutoScroll);
            if (mAutoScroll != 0) {
                postDelayed(this, 5);
            }
        }
    };

    public ListOfImagesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ListOfImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListOfImagesView(Context context) {
        super(context);
        init(context);
    }

    @Override
    public void init(Context context) {
        super.init(context);

        // The cast makes the hosting Context implement ListOfImagesProcessor, otherwise
        // construction throws ClassCastException.
        mGestureDetector = new GestureDetector2(context, new MyGestureListener());
        mActivity = (ListOfImagesProcessor) context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // dragging - drag select
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Ending drag-select here means the release event itself skips the drag block and
            // reaches the gesture detector. Resetting mAutoScroll stops the runnable at its next
            // tick.
            mIsDragSelect = false;
            mAutoScroll = 0;
        }
        mPosition.set((int) event.getX(), (int) event.getY());
        if (mIsDragSelect) {
            // check index
            int newIndex = mPainter.getItemIndexOnPosition(mPosition.x, mPosition.y + this.getScrollY());
            if (newIndex >= 0) {
                int startIndex = this.mDragSelectStartIndex;
                int endIndex = this.mDragSelectPreviousIndex;
                // The old range is cleared and then the new range is set, so shrinking the drag
                // deselects items. Example: anchor 5, previous 9, new 7 clears 5..9 and then
                // selects 5..7. Indices past the draw item list and draw items that are not images
                // are skipped.
                if (startIndex >= endIndex) {
                    int tmp = endIndex;
                    endIndex = startIndex;
                    startIndex = tmp;
                }
                // unselect
                for (int i = startIndex; i <= endIndex; i++) {
                    if (i < mPainter.mDrawItems.size()) {
                        DrawItem drawItem = mPainter.mDrawItems.get(i);
                        if (drawItem instanceof ImageDrawItem) {
                            ImageDrawItem imageDrawItem = (ImageDrawItem) drawItem;
                            ImageAdapterItem imageItem = (ImageAdapterItem) imageDrawItem.getAdapterItem();
                            imageItem.isSelected = false;
                        }
                    }
                }
                startIndex = this.mDragSelectStartIndex;
                endIndex = newIndex;
                if (startIndex >= endIndex) {
                    int tmp = startIndex;
                    startIndex = endIndex;
                    endIndex = tmp;
                }
                // select
                for (int i = startIndex; i <= endIndex; i++) {
                    if (i < mPainter.mDrawItems.size()) {
                        DrawItem drawItem = mPainter.mDrawItems.get(i);
                        if (drawItem instanceof ImageDrawItem) {
                            ImageDrawItem imageDrawItem = (ImageDrawItem) drawItem;
                            ImageAdapterItem imageItem = (ImageAdapterItem) imageDrawItem.getAdapterItem();
                            imageItem.isSelected = true;
                        }
                    }
                }
                this.mDragSelectPreviousIndex = newIndex;
                this.invalidate();
            }
            // The bottom fifth starts downward scrolling and the top fifth starts upward
            // scrolling. The runnable is posted only when it is stopped, so one loop runs at a
            // time. The middle band stops it.
            if (event.getY() > getHeight() * 4 / 5) {
                if (mAutoScroll == 0) {
                    postDelayed(mAutoScroller, 5);
                    mAutoScroll = 1;
                }
            } else if (event.getY() < getHeight() / 5) {
                if (mAutoScroll == 0) {
                    postDelayed(mAutoScroller, 5);
                    mAutoScroll = -1;
                }
            } else {
                mAutoScroll = 0;
            }

            mActivity.updateActionModeTitle();
            // Consuming every event during drag-select keeps the gesture detector from seeing
            // these moves as scrolls or taps.
            return true;
        }

        // Events that the base view rejects, or that the detector does not claim, fall through to
        // the base class handling.
        if (mayProcessThisEvent(event) && mGestureDetector.onTouchEvent(event))
            return true; // real gesture

        return super.onTouchEvent(event);
    }

    @Override
    public ArrayList<?> getItems() {
        return mItems;
    }

    public ArrayList<String> getSelectedImagesPaths() {
        ArrayList<String> imageNames = new ArrayList<>();
        // Each selected item is cast to ImageAdapterItem, so the selection must come from mItems.
        ArrayList<?> selectedImagesArray = this.getSelectedItems();
        if (selectedImagesArray.size() == 0) {
            return imageNames;
        }

        for (int i = 0, n = selectedImagesArray.size(); i < n; i++) {
            ImageAdapterItem item = (ImageAdapterItem) selectedImagesArray.get(i);
            imageNames.add(item.imagePath);
        }
        return imageNames;
    }

    public ArrayList<Uri> getSelectedImagesUris() {
        ArrayList<Uri> uriList = new ArrayList<>();
        ArrayList<?> selectedImagesArray = this.getSelectedItems();
        if (selectedImagesArray.size() == 0) {
            return uriList;
        }

        // Items with a null uri are skipped, so the result can be shorter than the selection.
        for (int i = 0, n = selectedImagesArray.size(); i < n; i++) {
            ImageAdapterItem item = (ImageAdapterItem) selectedImagesArray.get(i);
            if (item.uri != null) {
                uriList.add(item.uri);
            }
        }
        return uriList;
    }

    public ArrayList<ImageAdapterItem> getSelectedImages() {
        ArrayList<ImageAdapterItem> imageItems = new ArrayList<>();
        ArrayList<?> selectedImagesArray = this.getSelectedItems();
        if (selectedImagesArray.size() == 0) {
            return imageItems;
        }

        for (int i = 0, n = selectedImagesArray.size(); i < n; i++) {
            ImageAdapterItem item = (ImageAdapterItem) selectedImagesArray.get(i);
            imageItems.add(item);
        }
        return imageItems;
    }

    public ArrayList<String> getAllImagesPaths() {
        ArrayList<String> imagePaths = new ArrayList<>();
        if (this.getItems() == null) {
            return imagePaths;
        }
        for (int i = 0, n = this.getItems().size(); i < n; i++) {
            ImageAdapterItem imageItem = (ImageAdapterItem) this.getItems().get(i);
            imagePaths.add(imageItem.imagePath);
        }
        return imagePaths;
    }

    /**
     * A grid painter gets one column more or less per call, with at least 1 column and at most 6
     * in portrait or 10 in landscape. The orientation is judged by the view's own height and
     * width. Other painters change the list item height instead. Preferences are saved on every
     * call.
     */
    @Override
    public void updateNumberOfColumns(double startDistance, double dist) {
        if (((BaseImagePainter) mPainter).isGridPainter()) {
            if (this.getHeight() > this.getWidth()) {
                Globals.mNumberOfImagesGridColumnsPortrait = Math.min(calculateColumns(Globals.mNumberOfImagesGridColumnsPortrait, startDistance, dist), 6);
            } else {
                Globals.mNumberOfImagesGridColumnsLandscape = Math.min(calculateColumns(Globals.mNumberOfImagesGridColumnsLandscape, startDistance, dist), 10);
            }
        } else {
            CommonFunctions.updateListItemsHeight(startDistance, dist);
        }
        CommonFunctions.savePreferences(Globals.mApplicationContext);
    }

    @Override
    public void sortItems() {
        // Views that show no folder sort with a null folder path.
        ImageAdapterItemSorts.sortItems(mItems, mFolderShowingImagesAdapterItem != null ? mFolderShowingImagesAdapterItem.mFolderPath : null, mViewType, this.getContext());
    }

    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int viewType) {
        this.mViewType = viewType;
    }

    @Override
    void recreateDrawItems() {
        // The diagnostics are recorded before and after the rebuild with the item count and the
        // draw item count. The finally block records the end state even when the painter throws.
        Bugsnag.leaveBreadcrumb("start recreateDrawItems");
        ArrayList<?> list = this.getItems();
        MemoryDiagnostics.recordDrawItemsState(true, list.size(), mPainter.mDrawItems.size());
        try {
            mPainter.recreateDrawItems(list, getWidth(), mViewType, mFolderShowingImagesAdapterItem != null ? mFolderShowingImagesAdapterItem.mFolderPath : null, this.getContext());
        } finally {
            MemoryDiagnostics.recordDrawItemsState(false, list.size(), mPainter.mDrawItems.size());
            Bugsnag.leaveBreadcrumb("end recreateDrawItems");
        }
    }

    /**
     * The aggregate view types get fixed titles. A folder view gets the last path component of its
     * display path. The result is "" when no folder is set and null when the display path is null.
     */
    @Override
    public String getTopCoverImageTitle() {
        // view types: 5 all media, 7 all photos, 8 all videos, 9 favorites
        if (mViewType == Globals.VIEW_PROPERTIES_TYPE_MEDIA_ALL) {
            return CommonFunctions.getString(R.string.topHero_allMedia);
        } else if (mViewType == Globals.VIEW_PROPERTIES_TYPE_PHOTOS) {
            return CommonFunctions.getString(R.string.topHero_allPhotos);
        } else if (mViewType == Globals.VIEW_PROPERTIES_TYPE_VIDEOS) {
            return CommonFunctions.getString(R.string.topHero_allVideos);
        } else if (mViewType == Globals.VIEW_PROPERTIES_TYPE_FAVORITES) {
            return CommonFunctions.getString(R.string.topHero_favorites);
        }
        if (mFolderShowingImagesAdapterItem == null) {
            return "";
        }
        String title = mFolderShowingImagesAdapterItem.getDisplayPath();
        if (title != null) {
            title = new File(title).getName();
        }
        return title;
    }

    @Override
    public String getTopCoverImageFolderPath() {
        if (mFolderShowingImagesAdapterItem != null) {
            return mFolderShowingImagesAdapterItem.getDisplayPath();
        }
        return null;
    }

    @Override
    public String getVideosPhotosLine() {
        // Both counts lock the shared items mutex separately, so the two numbers can come from
        // different states if mItems changes between them.
        return CommonFunctions.getNumPhotosVideosFolderText(this.getNumImages(), this.getNumVideos(), 0);
    }

    @Override
    public String getPathForImage() {
        return null;
    }

    /**
     * Only isVideo values 0 and 1 are counted. Any other value is counted in neither total.
     */
    public int getNumImages() {
        synchronized (Globals.mItemsMutex) {
            int numImages = 0;
            for (ImageAdapterItem item : this.mItems) {
                if (item.isVideo == 0) {
                    numImages++;
                }
            }
            return numImages;
        }
    }

    public int getNumVideos() {
        synchronized (Globals.mItemsMutex) {
            int numVideos = 0;
            for (ImageAdapterItem item : this.mItems) {
                if (item.isVideo == 1) {
                    numVideos++;
                }
            }
            return numVideos;
        }
    }

    @Override
    public boolean useTopCoverImageForImages() {
        return true;
    }

    @Override
    public boolean useTopCoverImageForFolders() {
        return false;
    }

    /**
     * A growing pinch distance (fingers spreading) removes a column and a shrinking one adds a
     * column. Example: current 3, start 100, new 150 gives 2. The result never drops below 1.
     */
    public int calculateColumns(int currentColumns, double startDistance, double newDistance) {
        int newColumns;
        if (newDistance - startDistance > 0)
            newColumns = currentColumns - 1;
        else
            newColumns = currentColumns + 1;

        if (newColumns < 1)
            newColumns = 1;
        return newColumns;
    }

    /**
     * Gesture callbacks that hit-test through mPainter with the current scroll offset and pass
     * image items to mActivity.
     */
    class MyGestureListener extends GestureDetector2.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false from onDown leaves the down event to the base view.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent upEvent) {
            // When taps are blocked, one tap is swallowed and taps are enabled again for the next
            // one.
            if (!mayProcessTaps()) {
                setMayProcessTaps(true);
                return true;
            }
            float x = upEvent.getX();
            float y = upEvent.getY();
            DrawItem item = mPainter.getItemOnPosition(x, y + ListOfImagesView.this.getScrollY());
            if (item == null) {
                return true;
            }
            // Taps on draw items that are not images are consumed without any action.
            if (item instanceof ImageDrawItem) {
                ListOfImagesProcessor act = mActivity;
                ImageDrawItem imageDrawItem = (ImageDrawItem) item;
                act.processSingleTapUpOnImage(imageDrawItem.mImageItem);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (!mayProcessTaps()) {
                setMayProcessTaps(true);
                return;
            }
            // Long press does nothing unless the activity allows multi-select. Feedback is given
            // only after that check, even if no item is hit.
            if (!mActivity.mayMultiSelectImages())
                return;
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            float x = e.getX();
            float y = e.getY();
            DrawItem item = mPainter.getItemOnPosition(x, y + ListOfImagesView.this.getScrollY());
            if (item == null) {
                return;
            }
            if (item instanceof ImageDrawItem) {
                ImageDrawItem imageDrawItem = (ImageDrawItem) item;
                ListOfImagesProcessor act = mActivity;
                // The mode switches before the tap is forwarded. Drag-select starts only when the
                // activity reports that it handled the tap, and the anchor and previous index both
                // start at the pressed item.
                act.switchToImageMultiSelect();
                if (act.processSingleTapUpOnImage(imageDrawItem.mImageItem)) {
                    // start drag select
                    mIsDragSelect = true;
                    int index = mPainter.getItemIndexOnPosition(x, y + ListOfImagesView.this.getScrollY());
                    mDragSelectStartIndex = index;
                    mDragSelectPreviousIndex = index;
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    }
}
