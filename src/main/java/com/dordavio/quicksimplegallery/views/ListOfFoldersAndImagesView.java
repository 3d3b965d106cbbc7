/*
 * Shows a folder list stacked above an image list in one scrolling canvas and sends taps and long
 * presses on them to the hosting activity, which must implement ListOfImagesProcessor. Two
 * painters are injected through setFoldersPainter and setImagesPainter. They must be set before
 * touches or updates arrive, because the tap handlers use them without null checks. notifyChanges
 * sorts both lists, rebuilds draw items, shifts every image item down by the folders' height and
 * resizes the view. Selection lives in each item's isSelected flag, and selection queries favour
 * images over folders. The nested FoldersState holds the explorer path that steers image sorting,
 * image layout and the top cover title and path.
 */
package com.dordavio.quicksimplegallery.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.AdapterItem;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItemSorts;
import com.dordavio.quicksimplegallery.classes.GestureDetector2;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItemSorts;
import com.dordavio.quicksimplegallery.classes.StorageUtils;
import com.dordavio.quicksimplegallery.classes.tabs.TabsNavigationManager;
import com.dordavio.quicksimplegallery.drawing.DrawItem;
import com.dordavio.quicksimplegallery.drawing.FolderDrawItem;
import com.dordavio.quicksimplegallery.drawing.ImageDrawItem;
import com.dordavio.quicksimplegallery.interfaces.ListOfImagesProcessor;
import com.dordavio.quicksimplegallery.interfaces.TopImagePainterProcessor;
import com.dordavio.quicksimplegallery.painters.BasePainter;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;

import java.io.File;
import java.util.ArrayList;

public class ListOfFoldersAndImagesView extends ListOfSomethingView implements TopImagePainterProcessor {
    /**
     * getItems returns only this list, so callers that go through getItems see images and never
     * folders.
     */
    public ArrayList<ImageAdapterItem> mImages = new ArrayList<>();
    public ArrayList<FolderAdapterItem> mFolders = new ArrayList<>();
    private BasePainter mFoldersPainter;
    private BasePainter mImagesPainter;
    private GestureDetector2 mGestureDetector;
    /**
     * Used by sortItems: the nested-folders tab picks the nested folder sort settings, any other
     * tab picks the favourite ones, and the favourites tab also sorts images when no explorer path
     * is set.
     */
    private int mTabType = TabsNavigationManager.TAB_NESTED_FOLDERS;
    /**
     * Title used by getTopCoverImageTitle only when mExplorerFoldersState has no path.
     */
    private String mTopHeroImageTitle;

    private int mImagesViewType;
    private int mFoldersViewType;

    public FoldersState mExplorerFoldersState = new FoldersState();

    class MyGestureListener extends GestureDetector2.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (isScrolling())
                return true;

            // Hit-tests in content coordinates by adding the scroll offset to the touch Y. Folders
            // are tried first, and images only when no folder is hit.
            DrawItem item = mFoldersPainter.getItemOnPosition(e.getX(), e.getY()+getScrollY());
            if (item == null)
                item = mImagesPainter.getItemOnPosition(e.getX(), e.getY()+getScrollY());

            // A tap on empty space is still reported as consumed, so it never falls through to the
            // superclass.
            if (item == null)
                return true;

            if (item instanceof FolderDrawItem) {
                FolderDrawItem folderItem = (FolderDrawItem) item;
                mActivity.processSingleTapUpOnFolder(folderItem.mFolderItem);
            } else if (item instanceof ImageDrawItem) {
                ImageDrawItem imageItem = (ImageDrawItem) item;
                mActivity.processSingleTapUpOnImage(imageItem.mImageItem);
            }

            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false here and in onScroll marks these events as unhandled by this
            // listener. onTouchEvent then passes events the detector does not consume on to the
            // superclass.
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Feedback fires before the hit test, so it also happens when the press lands on empty
            // space.
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            DrawItem item = mFoldersPainter.getItemOnPosition(e.getX(), e.getY()+getScrollY());
            if (item == null)
                item = mImagesPainter.getItemOnPosition(e.getX(), e.getY()+getScrollY());

            // A null item matches neither instanceof check, so a long press on empty space does
            // nothing beyond the feedback.
            if (item instanceof ImageDrawItem) {
                if (!mActivity.mayMultiSelectImages())
                    return;

                ImageDrawItem imageItem = (ImageDrawItem) item;
                // Multi-select mode is switched on before the tap is forwarded, so the activity
                // receives the pressed item after it has entered that mode.
                mActivity.switchToImageMultiSelect();
                mActivity.processSingleTapUpOnImage(imageItem.mImageItem);
            } else if (item instanceof FolderDrawItem) {
                if (!mActivity.mayMultiSelectFolders())
                    return;

                FolderDrawItem folderItem = (FolderDrawItem) item;
                mActivity.switchToFolderMultiSelect();
                mActivity.processSingleTapUpOnFolder(folderItem.mFolderItem);
            }
        }
    }

    public ListOfFoldersAndImagesView(Context context) {
        super(context);

        // Every constructor ends in init, so the gesture detector and activity reference exist
        // however the view is inflated.
        init(context);
    }

    public ListOfFoldersAndImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ListOfFoldersAndImagesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    @Override
    public void init(Context context) {
        super.init(context);

        mGestureDetector = new GestureDetector2(context, new MyGestureListener());

        // A context that does not implement ListOfImagesProcessor makes this cast throw
        // ClassCastException.
        mActivity = (ListOfImagesProcessor) context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only events accepted by mayProcessThisEvent reach the gesture detector. Anything it does
        // not consume goes to the superclass.
        if (mayProcessThisEvent(event)) {
            if (mGestureDetector.onTouchEvent(event))
                return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public ArrayList<?> getItems() {
        return mImages;
    }

    public ArrayList<String> getSelectedImagesPaths() {
        ArrayList<String> resultList = new ArrayList<>();

        ArrayList<?> files = getSelectedImages();
        if (files.size() == 0)
            return resultList;

        int size = files.size();

        for (int i = 0; i < size; ++i) {
            // The cast holds because getSelectedImages builds its list only from mImages.
            ImageAdapterItem item = (ImageAdapterItem) files.get(i);
            resultList.add(item.imagePath);
        }
        return resultList;
    }

    public ArrayList<String> getSelectedFoldersPaths() {
        ArrayList<String> resultList = new ArrayList<>();

        ArrayList<?> folders = getSelectedFolders();
        if (folders.size() == 0)
            return resultList;

        int size = folders.size();

        for (int i = 0; i < size; ++i) {
            FolderAdapterItem item = (FolderAdapterItem) folders.get(i);
            resultList.add(item.mFolderPath);
        }
        return resultList;
    }

    @Override
    public void updateNumberOfColumns(double prevDistance, double spacing) {
        // When no item was recorded under the finger, nothing changes and preferences are not
        // saved.
        if (mObjectBehindFingerWhenPinchingColumns == null) {
            return;
        }

        if (mObjectBehindFingerWhenPinchingColumns instanceof ImageAdapterItem) {
            updateImagesNumberOfColumns(prevDistance, spacing);
        } else if (mObjectBehindFingerWhenPinchingColumns instanceof FolderAdapterItem) {
            updateFoldersNumberOfColumns(prevDistance, spacing);
        }

        // Preferences are saved after either branch, so the new column count or item height
        // persists.
        CommonFunctions.savePreferences(Globals.mApplicationContext);
    }

    public void updateFoldersNumberOfColumns(double prevDistance, double spacing) {
        if (mFoldersPainter.isGridPainter()) {
            // A height greater than the width counts as portrait. A square view updates the
            // landscape count.
            if (getHeight()>getWidth()) {
                Globals.mNumberOfNestedFolderGridColumnsPortrait = calculateColumns(Globals.mNumberOfNestedFolderGridColumnsPortrait, prevDistance, spacing);
            } else {
                Globals.mNumberOfNestedFolderGridColumnsLandscape = calculateColumns(Globals.mNumberOfNestedFolderGridColumnsLandscape, prevDistance, spacing);
            }
        } else {
            // List painters have no columns, so the gesture instead changes the list item height
            // that folders and images both use.
            CommonFunctions.updateListItemsHeight(prevDistance, spacing);
        }
    }

    public void updateImagesNumberOfColumns(double prevDistance, double spacing) {
        if (mImagesPainter.isGridPainter()) {
            if (getHeight()>getWidth()) {
                Globals.mNumberOfImagesGridColumnsPortrait = calculateColumns(Globals.mNumberOfImagesGridColumnsPortrait, prevDistance, spacing);
            } else {
                Globals.mNumberOfImagesGridColumnsLandscape = calculateColumns(Globals.mNumberOfImagesGridColumnsLandscape, prevDistance, spacing);
            }
        } else {
            CommonFunctions.updateListItemsHeight(prevDistance, spacing);
        }
    }

    @Override
    public void sortItems() {
        // With an explorer path, images are sorted with that path. On the favourites tab without a
        // path they are sorted with null. On any other tab without a path the image order is left
        // unchanged.
        if (mExplorerFoldersState.getPath()!=null) {
            ImageAdapterItemSorts.sortItems(mImages, mExplorerFoldersState.getPath(), getImagesViewType());
        } else if (mTabType == TabsNavigationManager.TAB_FAVORITES) {
            ImageAdapterItemSorts.sortItems(mImages, null, getImagesViewType());
        }

        // Folders are always sorted, using the nested-folder settings on the nested tab and the
        // favourite-folder settings on every other tab.
        FolderAdapterItemSorts.sortItems(
                mTabType==TabsNavigationManager.TAB_NESTED_FOLDERS?Globals.nestedFoldersSortType:Globals.favoriteFoldersSortType,
                mTabType==TabsNavigationManager.TAB_NESTED_FOLDERS?Globals.nestedFoldersSortIsAscending:Globals.favoriteFoldersSortIsAscending,
                mFolders
        );
    }

    public int getImagesViewType() {
        return mImagesViewType;
    }

    public void setImagesViewType(int viewType) {
        mImagesViewType = viewType;
    }

    public int getFoldersViewType() {
        return mFoldersViewType;
    }

    public void setFoldersViewType(int viewType) {
        mFoldersViewType = viewType;
    }

    @Override
    void recreateDrawItems () {
        // Folders are laid out first so their total height is known before the image items are
        // offset.
        mFoldersPainter.recreateDrawItems(mFolders, getWidth(), getContext());
        mImagesPainter.recreateDrawItems(mImages, getWidth(), mImagesViewType, mExplorerFoldersState.getFullPathString(), getContext());
        // Example: folders 600 px tall and an image item spanning 0..300 end up spanning 600..900.
        // Both bounds and imageBounds move, so drawing and hit tests stay aligned.
        int offset = mFoldersPainter.getHeight();

        // images are drawn below the folders
        for (DrawItem item : mImagesPainter.mDrawItems) {
            item.bounds.bottom += offset;
            item.bounds.top += offset;
            item.imageBounds.bottom += offset;
            item.imageBounds.top += offset;
        }
    }

    public void setFoldersPainter(BasePainter painter) {
        mFoldersPainter = painter;
    }

    public void setImagesPainter(BasePainter painter) {
        mImagesPainter = painter;
    }

    @Override
    public int getNeededHeight() {
        // A missing painter counts as zero height. The taller painter's height plus 3 dp is
        // returned, for example max(600, 900) + 3 dp.
        int foldersHeight = (mFoldersPainter!=null)?mFoldersPainter.getHeight():0;
        int imagesHeight = (mImagesPainter!=null)?mImagesPainter.getHeight():0;
        return Math.max(foldersHeight, imagesHeight) + (int) CommonFunctions.getPixelsFromDip(3);
    }

    @Override
    public void notifyChanges() {
        executeNowOrLater(new Runnable() {
            @Override
            public void run() {
                // If either painter is missing, the whole update is skipped: nothing is sorted,
                // laid out or resized.
                if (mImagesPainter == null || mFoldersPainter == null)
                    return;

                sortItems();
                recreateDrawItems();

                // A pending non-zero scroll target is kept. Otherwise the current scroll position
                // is stored so the update keeps the view where it was.
                if (mScrollToOnNextUpdate == 0)
                    mScrollToOnNextUpdate = getScrollY();
                setSize();

                executeRunnablesOnDataSet();
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until the folder painter is set. Both painters draw the band from
        // scrollY down to the bottom of the view plus the drawing offset.
        if (mFoldersPainter == null)
            return;

        mFoldersPainter.draw(canvas, getScrollY(), getScrollY() + getHeight() + getDrawingOffset());
        mImagesPainter.draw(canvas, getScrollY(), getScrollY() + getHeight() + getDrawingOffset());

        super.drawDragHandler(canvas);
    }

    public void addImagesToFolders() {
        // The scanner's mutex is held while the per-folder lists are read, so they are not read
        // while scanner code holding the same mutex changes them.
        synchronized (Globals.mFolderScannerData.mutex) {
            for (int i = 0, c = mFolders.size(); i < c; ++i) {
                FolderAdapterItem folder = mFolders.get(i);
                // Clearing first keeps repeated calls from duplicating images. A folder the
                // scanner has no list for ends up empty.
                folder.mImages.clear();
                ArrayList<ImageAdapterItem> images = Globals.mFolderScannerData.getImagesForFolder(folder.mFolderPath);
                if (images != null) {
                    folder.mImages.addAll(images);
                }
            }
        }

        invalidate();
    }

    @Override
    public AdapterItem getObjectClosestToThePoint(Point point) {
        // Each painter returns its closest item, and the two candidates are compared only when
        // both exist.
        DrawItem itemIFolder = getDrawItemClosestToThePointInternal(point, mFoldersPainter);
        DrawItem itemImage = getDrawItemClosestToThePointInternal(point, mImagesPainter);

        if (itemIFolder == null && itemImage == null) {
            return null;
        }

        if (itemIFolder == null && itemImage != null) {
            return itemImage.getAdapterItem();
        }

        if (itemIFolder != null && itemImage == null) {
            return itemIFolder.getAdapterItem();
        }

        // Item centres are compared by squared distance, and a tie goes to the image. Example:
        // point (100,100), folder centre (100,140) gives 1600, image centre (130,100) gives 900,
        // so the image wins.
        Point folderCenter = new Point((itemIFolder.bounds.left+itemIFolder.bounds.right)/2, (itemIFolder.bounds.top+itemIFolder.bounds.bottom)/2) ;
        Point imageCenter = new Point((itemImage.bounds.left+itemImage.bounds.right)/2, (itemImage.bounds.top+itemImage.bounds.bottom)/2) ;

        return CommonFunctions.getSpacingSquare(point.x, point.y, folderCenter.x, folderCenter.y) < CommonFunctions.getSpacingSquare(point.x, point.y, imageCenter.x, imageCenter.y)?itemIFolder.getAdapterItem():itemImage.getAdapterItem();
    }

    @Override
    public ArrayList<?> getSelectedItems() {
        // When both kinds are selected, only the selected images are returned.
        ArrayList<?> selectedImages = getSelectedImages();
        if (selectedImages.size()!=0)
            return selectedImages;
        else
            return getSelectedFolders();
    }

    public ArrayList<?> getSelectedImages() {
        ArrayList<AdapterItem> resultList = new ArrayList<>();

        AdapterItem item;
        for (int i = 0, size = mImages.size(); i < size; ++i) {
            item = mImages.get(i);
            if (item.isSelected) {
                resultList.add(item);
            }
        }

        return resultList;
    }

    public ArrayList<?> getSelectedFolders() {
        ArrayList<AdapterItem> resultList = new ArrayList<>();

        AdapterItem item;
        for (int i = 0, size = mFolders.size(); i < size; ++i) {
            item = mFolders.get(i);
            if (item.isSelected) {
                resultList.add(item);
            }
        }

        return resultList;
    }

    @Override
    public int getNumSelectedItems() {
        int numSelectedImages = getNumSelectedImages();
        if (numSelectedImages != 0)
            return numSelectedImages;
        else
            return getNumSelectedFolders();
    }

    public int getTotalNumItems() {
        // Returns the size of whichever list getNumSelectedItems counts from: images if any are
        // selected, else folders, else 0.
        if (getNumSelectedImages() != 0)
            return mImages.size();
        else if (getNumSelectedFolders() != 0)
            return mFolders.size();
        else
            return 0;
    }

    public int getNumSelectedImages() {
        int count = 0;
        AdapterItem item;
        for (int i = 0, size = mImages.size(); i < size; ++i) {
            item = mImages.get(i);
            if (item.isSelected)
                ++count;
        }
        return count;
    }

    public int getNumSelectedFolders() {
        int count = 0;
        AdapterItem item;
        for (int i = 0, size = mFolders.size(); i < size; ++i) {
            item = mFolders.get(i);
            if (item.isSelected)
                ++count;
        }
        return count;
    }

    public boolean areImagesSelected() {
        AdapterItem item;
        for (int i = 0, size = mImages.size(); i < size; ++i) {
            item = mImages.get(i);
            if (item.isSelected)
                return true;
        }
        return false;
    }

    public boolean areFoldersSelected() {
        AdapterItem item;
        for (int i = 0, size = mFolders.size(); i < size; ++i) {
            item = mFolders.get(i);
            if (item.isSelected)
                return true;
        }
        return false;
    }

    @Override
    public String getTopCoverImageTitle() {
        // Inside an explorer path the title is that folder's name. Otherwise it is the title set
        // through setTopHeroImageTitle, which may be null.
        if (mExplorerFoldersState!=null && mExplorerFoldersState.getPath() != null)
            return mExplorerFoldersState.getName();
        return mTopHeroImageTitle;
    }

    @Override
    public String getTopCoverImageFolderPath() {
        if (mExplorerFoldersState!=null && mExplorerFoldersState.getPath() != null)
            return mExplorerFoldersState.getDisplayPath();
        return null;
    }

    @Override
    public String getPathForImage() {
        // With no images, the scanner's latest image supplies the path. If there is none either,
        // the result is null.
        if (mImages == null || mImages.size() == 0) {
            if (Globals.mFolderScannerData.getLatestImage()==null)
                return null;
            return Globals.mFolderScannerData.getLatestImage().imagePath;
        } else {
            return mImages.get(0).imagePath;
        }
    }

    @Override
    public String getVideosPhotosLine() {
        return CommonFunctions.getNumPhotosVideosFolderText(getNumImages(), getNumVideos(), mFolders.size());
    }

    public int getNumImages() {
        int num = 0;
        for (ImageAdapterItem item : mImages) {
            // isVideo 0 counts as an image and 1 as a video, and getNumVideos mirrors this. Any
            // other value is counted by neither method.
            if (item.isVideo == 0) {
                ++num;
            }
        }
        return num;
    }

    public int getNumVideos() {
        int num = 0;
        for (ImageAdapterItem item : mImages) {
            if (item.isVideo == 1) {
                ++num;
            }
        }
        return num;
    }

    public void setTopHeroImageTitle(String title) {
        mTopHeroImageTitle = title;
    }

    public void setTabType(int type) {
        mTabType = type;
    }

    public int getTabType() {
        return mTabType;
    }

    /**
     * Fingers moving apart (spacing above prevDistance) remove a column, and any other change,
     * including none, adds one. The result never drops below 1. Example: 3 columns, prevDistance
     * 200, spacing 260 gives 2, while 1 column with the same spread stays 1.
     */
    public int calculateColumns(int prevColumns, double prevDistance, double spacing) {
        int oldColumns = prevColumns;
        double distance = spacing - prevDistance;

        int newColumns;
        if (distance > 0) {
            newColumns = oldColumns - 1;
        } else {
            newColumns = oldColumns + 1;
        }
        return newColumns >= 1 ? newColumns : 1;
    }

    /**
     * A null path stands for the root. The root is derived from the path and never set on its own.
     */
    public class FoldersState {
        private String mCurrentExplorerModeRoot = null; // null means root folder
        private String mCurrentExplorerPath = null; // null means root folder or root

        public String getRoot() {
            return mCurrentExplorerModeRoot;
        }

        public void setPath( String path) {
            // The root is reset and recomputed on every call, so a null path also clears it.
            mCurrentExplorerPath = path;
            mCurrentExplorerModeRoot = null;

            if (mCurrentExplorerPath != null)
                mCurrentExplorerModeRoot = StorageUtils.getRootOfPath(mCurrentExplorerPath);
        }

        public String getPath() {
            return mCurrentExplorerPath;
        }

        public String getDisplayPath() {
            if (mCurrentExplorerPath == null)
                return null;

            // Custom-URI paths are shown as their last URI path segment, and plain file paths are
            // returned unchanged.
            if (CommonFunctions.isFromCustomUri(mCurrentExplorerPath)) {
                return Uri.parse(mCurrentExplorerPath).getLastPathSegment();
            } else {
                return mCurrentExplorerPath;
            }
        }

        /**
         * Returns the stored path unchanged, null included. recreateDrawItems passes it to the
         * image painter.
         */
        public String getFullPathString() {
            if (mCurrentExplorerPath == null) {
                return null;
            }

            return mCurrentExplorerPath;
        }

        public String getName() {
            if (mCurrentExplorerPath != null) {
                // URI paths take their name from FolderPermissionsHelper, file paths use the last
                // path component, and the root uses the localised root string.
                if (CommonFunctions.isFromCustomUri(mCurrentExplorerPath)) {
                    return FolderPermissionsHelper.getDisplayNameAndPathFromUri(Uri.parse(mCurrentExplorerPath)).name;
                } else {
                    return new File(mCurrentExplorerPath).getName();
                }
            } else {
                return CommonFunctions.getString(R.string.general_root);
            }
        }
    }

    @Override
    public boolean useTopCoverImageForFolders() {
        return true;
    }

    @Override
    public boolean useTopCoverImageForImages() {
        return false;
    }
}
