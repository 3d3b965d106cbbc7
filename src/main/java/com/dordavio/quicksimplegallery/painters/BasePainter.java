/*
 * Lays out nothing itself but keeps the flat list of DrawItems that subclasses fill, and answers
 * layout queries on it: total height, which item lies under a touch point, and the nth image item.
 * It lazily loads the play, favorite, checkmark and reorder icons once per painter and paints the
 * selection and reorder overlays on an item's imageBounds. Source and destination rectangles for
 * thumbnails are computed into shared fields that the caller must read right after setting them.
 * When the view implements TopImagePainterProcessor, it supplies the path for the top image item.
 */
package com.dordavio.quicksimplegallery.painters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.SvgIconManager;
import com.dordavio.quicksimplegallery.drawing.DrawItem;
import com.dordavio.quicksimplegallery.drawing.FolderDrawItem;
import com.dordavio.quicksimplegallery.drawing.ImageDrawItem;
import com.dordavio.quicksimplegallery.drawing.TopImageDrawItem;
import com.dordavio.quicksimplegallery.interfaces.TopImagePainterProcessor;
import com.dordavio.quicksimplegallery.views.ListOfSomethingView;

import java.util.ArrayList;

public class BasePainter {
    public static final int PLAY_BUTTON_ALPHA = 240;
    ListOfSomethingView mView;
    /**
     * Kept in layout order; getHeight reads only the last item's bottom, so the list must end with
     * its lowest item.
     */
    public ArrayList<DrawItem> mDrawItems = new ArrayList<>();
    /**
     * Stays null unless the view implements the interface, yet prepareTopImageItem calls it
     * whenever a TopImageDrawItem exists.
     */
    TopImagePainterProcessor mTopImagePainterProcessor;
    private BitmapDrawable mPlayButtonBitmapDrawable;
    private BitmapDrawable mFavoriteBitmapDrawable;
    private Drawable mCheckmarkDrawable = null;
    private Drawable mCustomReorderingDrawable = null;

    /**
     * Scratch rectangles and paints reused on every draw to avoid per-frame allocation; their
     * contents hold only until the next call that sets them.
     */
    Rect mTempRect = new Rect();
    Paint mPaint = new Paint();
    Paint mHeaderPaint = new Paint();
    Rect mBitmapSourceRect = new Rect();
    Rect mBitmapDestRect = new Rect();

    public boolean mIsCustomReordering = false;
    public boolean mIsPicking = false;

    BasePainter(ListOfSomethingView view) {
        mView = view;
        if (view instanceof TopImagePainterProcessor) {
            mTopImagePainterProcessor = (TopImagePainterProcessor) view;
        }
    }

    public void draw(final Canvas canvas, int top, int bottom) {

    }

    /**
     * Empty list gives 0, so a painter with no items takes no scroll space.
     */
    public int getHeight() {
        if (mDrawItems.size() == 0)
            return 0;

        return mDrawItems.get(mDrawItems.size() - 1).bounds.bottom;
    }

    /**
     * Comparisons are strict, so a point exactly on an edge hits nothing, and with overlapping
     * bounds the earliest item in the list wins.
     */
    public DrawItem getItemOnPosition(float x, float y) {
        for (DrawItem item : mDrawItems) {
            if (x > item.bounds.left && x < item.bounds.right && y > item.bounds.top && y < item.bounds.bottom) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same hit test as getItemOnPosition but returns the list index, or -1 when the point falls
     * between or outside items.
     */
    public int getItemIndexOnPosition(float x, float y) {
        int i = 0;
        for (DrawItem item : mDrawItems) {
            if (x > item.bounds.left && x < item.bounds.right && y > item.bounds.top && y < item.bounds.bottom) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public void recreateDrawItems(ArrayList<?> list, int width, Context context) {
    }

    public void recreateDrawItems(ArrayList<?> list, int width, int parentViewMode, String parentPath, Context context) {
    }

    public void recalculateDrawItems(ArrayList<?> list, int width, Context context) {
    }

    Drawable getPlayButtonDrawable() {
        // The cast requires the resource to decode as a bitmap drawable.
        if (mPlayButtonBitmapDrawable == null)
            mPlayButtonBitmapDrawable = (BitmapDrawable) Globals.mApplicationContext.getResources().getDrawable(R.drawable.media_play_blue);

        return mPlayButtonBitmapDrawable;
    }

    BitmapDrawable getFavoriteDrawable() {
        if (mFavoriteBitmapDrawable == null)
            mFavoriteBitmapDrawable = SvgIconManager.getSvgImage(Globals.mApplicationContext, R.raw.svg_heart4, 40, false);

        return mFavoriteBitmapDrawable;
    }

    Drawable getCheckmarkDrawable() {
        if (mCheckmarkDrawable == null)
            mCheckmarkDrawable = SvgIconManager.getSvgIcon(Globals.mApplicationContext, R.raw.svg_done, Color.WHITE);

        return mCheckmarkDrawable;
    }
    Drawable getCustomReorderingDrawable() {
        if (mCustomReorderingDrawable == null)
            mCustomReorderingDrawable = SvgIconManager.getSvgImage(Globals.mApplicationContext, R.raw.svg_reorder_horizontal, (int) CommonFunctions.getPixelsFromDip(20), false);

        return mCustomReorderingDrawable;
    }

    void drawSelection(Canvas canvas, DrawItem media) {
        // Selection is not drawn while picking
        if (mIsPicking)
            return;

        if (media.getAdapterItem() == null)
            return;

        if (media.getAdapterItem().isSelected) {
            // mPaint is shared, so its color is saved and restored around the translucent black
            // fill; alpha is then forced opaque for later drawing.
            int originalColor = mPaint.getColor();
            mPaint.setColor(0x55000000);
            canvas.drawRect(media.imageBounds, mPaint);
            mPaint.setColor(originalColor);
            mPaint.setAlpha(0xFF);
            // Checkmark goes in a copy of imageBounds shrunk by a third of its width on every
            // side, e.g. 300x300 becomes a centred 100x100 square.
            mTempRect.set(media.imageBounds);
            insetRectForSelection(mTempRect);
            fixIconBoundsToBeSquareForMosaic(mTempRect);
            getCheckmarkDrawable().setBounds(mTempRect);
            getCheckmarkDrawable().draw(canvas);
        }
    }

    void drawCustomReordering(Canvas canvas, DrawItem media) {
        if (!mIsCustomReordering)
            return;

        // The handle rectangle is stored on the item itself, so the item keeps where its handle
        // was last drawn.
        setDragHandleRect(media);
        Drawable customReorderingBitmap = getCustomReorderingDrawable();
        customReorderingBitmap.setBounds(media.dragHandleRect);
        customReorderingBitmap.draw(canvas);
    }

    void setDragHandleRect(DrawItem media) {
        // Handle is a square one fifth of the image width, centred horizontally and a quarter of
        // its side below the top, e.g. width 200 at (0,0) gives (80,10,120,50).
        int widthHeight = (media.imageBounds.right - media.imageBounds.left) / 5;
        int leftPos = media.imageBounds.left + (media.imageBounds.right - media.imageBounds.left) / 2 - widthHeight / 2;
        int topPos = media.imageBounds.top + widthHeight / 4;
        media.dragHandleRect.set(leftPos, topPos, leftPos + widthHeight, topPos + widthHeight);
    }

    /**
     * Left empty here, so the inset selection rectangle is used unchanged unless a subclass
     * overrides this.
     */
    void fixIconBoundsToBeSquareForMosaic(Rect bounds) {

    }

    void insetRectForSelection(Rect bounds) {
        // Uses the width for both axes, so on a tall rectangle the vertical inset also equals
        // width/3.
        int widthDiv = bounds.width() / 3;
        bounds.inset(widthDiv, widthDiv);
    }

    void setBitmapSourceRectangle(Bitmap bitmap, DrawItem media) {
        // Centre-crops the longer side to a square, e.g. 400x300 gives diff 100 and source
        // (50,0,350,300); odd differences drop one pixel at the far edge.
        if (useSquareThumbnails()) {
            if (bitmap.getWidth() > bitmap.getHeight()) {
                int diff = bitmap.getWidth() - bitmap.getHeight();
                mBitmapSourceRect.set(diff / 2, 0, bitmap.getHeight() + diff / 2, bitmap.getHeight());
            } else {
                int diff = bitmap.getHeight() - bitmap.getWidth();
                mBitmapSourceRect.set(0, diff / 2, bitmap.getWidth(), bitmap.getWidth() + diff / 2);
            }
        } else {
            mBitmapSourceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }
    boolean useSquareThumbnails() {
        // Always true here, so the non-square branches only run in a subclass that overrides this.
        return true;
    }
    void setBitmapDestRectangle(Bitmap bitmap, DrawItem media) {
        if (useSquareThumbnails()) {
            mBitmapDestRect.set(media.imageBounds);
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float fWidth = 0;
            float fHeight = 0;
            // Fits the bitmap inside imageBounds keeping aspect ratio and centres it, e.g. bounds
            // 200x200 and a 400x300 bitmap give 200x150 placed 25px down.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                fWidth = (float) media.imageBounds.width();
                fHeight = fWidth * ((float) height / (float) width);
            } else {
                fHeight = media.imageBounds.height();
                fWidth = fHeight * ((float) width / (float) height);
            }

            int xPos = (int) (media.imageBounds.width() / 2.f - fWidth / 2.f);
            int yPos = (int) (media.imageBounds.height() / 2.f - fHeight / 2.f);
            mBitmapDestRect.set(media.imageBounds.left + xPos, media.imageBounds.top + yPos, (int) (media.imageBounds.left + xPos + fWidth), (int) (media.imageBounds.top + yPos + fHeight));
        }
    }

    public boolean isGridPainter() {
        return true;
    }

    public int getListItemHeight() {
        // Globals holds the height in dip; this converts it to pixels on each call.
        return (int) CommonFunctions.getPixelsFromDip(Globals.mListItemHeight);
    }

    public DrawItem getNthImageDrawItem(int index) {
        int i = 0;

        // Counts only ImageDrawItems, so index 0 is the first image even if other item types
        // precede it; null when there are fewer images than index+1.
        for (DrawItem drawItem : mDrawItems) {
            if (drawItem instanceof ImageDrawItem) {
                if (i == index)
                    return (drawItem);
                i++;
            }
        }
        return null;
    }

    void prepareTopImageItem() {
        // Only the first TopImageDrawItem gets the path; the loop stops after it.
        for (DrawItem drawItem : mDrawItems) {
            if (drawItem instanceof TopImageDrawItem) {
                ((TopImageDrawItem) drawItem).setPath(mTopImagePainterProcessor.getPathForImage());
                break;
            }
        }
    }

    public void drawItem(Canvas canvas, FolderDrawItem item) {
    }
}
