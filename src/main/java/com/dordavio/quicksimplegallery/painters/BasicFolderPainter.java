/*
 * Paints one folder tile: a thumbnail from the folder's first image, then overlay icons,
 * selection, a darkened caption band with the title and media count, and the reorder handle last
 * so it sits on top. The thumbnail comes from an animated drawable if one exists, otherwise from
 * the static bitmap cropped through the inherited source and destination rectangles, otherwise a
 * generic folder drawing. Title width, ellipsized title and count text are measured on an item's
 * first draw and cached on the FolderDrawItem under tempValuesCalculated.
 */
package com.dordavio.quicksimplegallery.painters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.MyStaticLayout;
import com.dordavio.quicksimplegallery.drawing.FolderDrawItem;
import com.dordavio.quicksimplegallery.views.ListOfSomethingView;

public
class BasicFolderPainter extends BaseFolderPainter {
    /**
     * Hides the inherited mPaint: bitmaps here draw with this one, while the inherited
     * drawSelection keeps using the base paint.
     */
    private Paint mPaint = new Paint();
    private RectF mTempRectF = new RectF();
    /**
     * Shared by drawText and drawMultilineText as the dark band behind the text.
     */
    private Rect mTransparencyRect = new Rect();
    private Paint mOverlayPaint;
    private Paint mTextPaint;
    private Paint mSmallTextPaint;
    private Rect mTextBoundsRect = new Rect();
    private Rect mDrawingRect = new Rect();
    private Rect mThumbSquareRect = new Rect();
    /**
     * Built as a copy of mTextPaint at 16dp, so the per-item size changes drawText makes to
     * mTextPaint do not reach it.
     */
    TextPaint mFilenameTextPaint;

    public
    BasicFolderPainter(ListOfSomethingView view, Context context) {
        super(view, context);
        init();
    }

    private
    void init() {
        mOverlayPaint = new Paint();
        mOverlayPaint.setColor(0x66000000);
        mOverlayPaint.setStrokeWidth(0);

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        // Starting sizes only; drawText resizes both paints from each item's width.
        int textSize = (int) CommonFunctions.getPixelsFromDip(16);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setAntiAlias(true);
        mFilenameTextPaint = new TextPaint(mTextPaint);

        mSmallTextPaint = new Paint();
        mSmallTextPaint.setColor(Color.WHITE);
        textSize = (int) CommonFunctions.getPixelsFromDip(12);
        mSmallTextPaint.setTextSize(textSize);
        mSmallTextPaint.setAntiAlias(true);
    }


    @Override
    public
    void drawItem(Canvas canvas, FolderDrawItem item) {
        FolderAdapterItem folderItem = item.mFolderItem;

        // A missing folder item draws nothing at all, not even selection or reorder overlays.
        if (folderItem == null)
            return;

        // The folder thumbnail shows its first picture
        ImageAdapterItem mediaItem1 = null;
        {
            if (folderItem.mImages.size() > 0)
                mediaItem1 = folderItem.mImages.get(0);
        }

        Drawable animatedBitmap1 = null;

        Bitmap bitmap1 = null;

        {
            if (mediaItem1 != null) {
                bitmap1 = getBitmap(item, mediaItem1);
                animatedBitmap1 = getAnimatedThumbnail(item, mediaItem1);
            }
        }

        // Drawing priority: animated over the cropped bitmap; without a bitmap, animated into
        // imageBounds as is, since there are no dimensions to crop by, else the folder icon.
        if (bitmap1 != null) {
            mTempRectF.set(item.bounds);

            setBitmapSourceRectangle(bitmap1, item);
            setBitmapDestRectangle(bitmap1, item);

            if (animatedBitmap1 == null)
                canvas.drawBitmap(bitmap1, mBitmapSourceRect, mBitmapDestRect, mPaint);
            else
                drawAnimatedThumbnail(canvas, animatedBitmap1, mBitmapDestRect);
        } else {
            if (animatedBitmap1 != null) {
                drawAnimatedThumbnail(canvas, animatedBitmap1, item.imageBounds);
            } else {
                drawFolder(canvas, item);
            }
        }

        // drawText reads these two rectangles, so they must be set to the tile bounds before it is
        // called.
        mDrawingRect.set(item.bounds);
        mThumbSquareRect.set(item.bounds);

        drawOverlayIcons(canvas, item);
        drawSelection(canvas, item);
        drawText(canvas, item.mFolderItem, item);

        drawCustomReordering(canvas, item);
    }

    void drawMultilineText(Canvas canvas, FolderDrawItem item) {
        // The StaticLayout is built once and cached on the item, so later folder-name or width
        // changes are not picked up while it is set.
        if (item.mMultilineStaticLayout == null) {
            String folderText = item.mFolderItem.mFolderName;
            SpannableString ss = new SpannableString("Hello Everyone");
            ss.setSpan(new RelativeSizeSpan(2f), 0, 5, 0); // set size
            ss.setSpan(new ForegroundColorSpan(Color.RED), 0, 5, 0);// set color

            item.mMultilineStaticLayout = new MyStaticLayout(folderText, mFilenameTextPaint, item.bounds.width(), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        }

        // The band starts at the layout's height above the bottom and is 100px tall.
        mTransparencyRect.set(item.bounds.left, item.bounds.bottom - item.mMultilineStaticLayout.getHeight(), item.bounds.left + item.bounds.width(), item.bounds.bottom - item.mMultilineStaticLayout.getHeight() + 100);
        canvas.drawRect(mTransparencyRect, mOverlayPaint);

        canvas.save();
        // Text is drawn 5px in from the left and 5px above the band's top edge; save/restore
        // undoes the translation.
        canvas.translate(item.bounds.left + 5, item.bounds.bottom - item.mMultilineStaticLayout.getHeight() - 5);
        item.mMultilineStaticLayout.draw(canvas);
        canvas.restore();
    }

    private float getFontSizeDivider() {
        // Smaller dividers mean larger text, e.g. a 300px tile gives 20px at MEDIUM and 30px at
        // BIGGER; unknown settings fall back to the small size.
        switch (Globals.fontSizeForFolders)
        {
            case Globals.FONT_SIZE_FOR_FOLDERS_MEDIUM:
                return 15;
            case Globals.FONT_SIZE_FOR_FOLDERS_BIG:
                return 12;
            case Globals.FONT_SIZE_FOR_FOLDERS_BIGGER:
                return 10;

            case Globals.FONT_SIZE_FOR_FOLDERS_SMALL:
            default:
                return 20;
        }
    }

    private
    void drawText(Canvas canvas, FolderAdapterItem adapterItem, FolderDrawItem item) {
        String title = "";
        boolean showNumbersEnabled = Globals.displayNumbersOnFolderThumbnails;

        mTextPaint.setTextSize(item.bounds.width() / getFontSizeDivider());
        mSmallTextPaint.setTextSize(item.bounds.width() / 18.f);

        {
            // Counts are hidden when their size drops under 6dp, e.g. a 90px tile gives 5px text,
            // under 6dp at a density of 1.
            int smallTextSizeInDip = (int) CommonFunctions.getDipFromPixels(mSmallTextPaint.getTextSize());
            if (smallTextSizeInDip < 6)
                showNumbersEnabled = false;
        }

        // Measured once per item, so the showNumbersEnabled decision and the ellipsized title
        // reflect the first draw's sizes.
        if (!item.tempValuesCalculated) {
            // First compute text width
            item.tempValuesCalculated = true;
            item.tempFixedTitle = adapterItem.getTitle();
            mTextPaint.getTextBounds(item.tempFixedTitle, 0, item.tempFixedTitle.length(), mTextBoundsRect);
            item.bigTextWidth = mTextBoundsRect.right - mTextBoundsRect.left;

            int numberOfMedia = adapterItem.getNumMedia();
            // A negative count yields an empty count string, taking no width.
            if (numberOfMedia >= 0 && showNumbersEnabled)
                item.tempNumItems = Integer.toString(numberOfMedia);
            else
                item.tempNumItems = "";

            mSmallTextPaint.getTextBounds(item.tempNumItems, 0, item.tempNumItems.length(), mTextBoundsRect);
            item.smallTextWidth = mTextBoundsRect.right - mTextBoundsRect.left;

            item.totalWidth = item.bigTextWidth + item.smallTextWidth + item.textSpacing;

            // Only when title, spacing and count overflow the tile is the title ellipsized, into
            // the width left after the spacing and count, then remeasured.
            if (item.totalWidth > mDrawingRect.right - mDrawingRect.left) {
                TextPaint textPaint = new TextPaint(mTextPaint);
                textPaint.setTextSize(mTextPaint.getTextSize());
                item.tempFixedTitle = (String) TextUtils.ellipsize(adapterItem.getTitle(), textPaint, (float) (mDrawingRect.right - mDrawingRect.left - item.textSpacing - item.smallTextWidth), TextUtils.TruncateAt.END);

                mTextPaint.getTextBounds(item.tempFixedTitle, 0, item.tempFixedTitle.length(), mTextBoundsRect);
                item.bigTextWidth = mTextBoundsRect.right - mTextBoundsRect.left;
                item.totalWidth = item.bigTextWidth + item.smallTextWidth + item.textSpacing;
            }
        }

        // Band height is the ascent plus six descents of the title paint.
        int textHeight = (int) (Math.abs(mTextPaint.ascent()) + mTextPaint.descent() * 6);
        mTransparencyRect.set(mThumbSquareRect.left, mThumbSquareRect.bottom - textHeight, mThumbSquareRect.right, mThumbSquareRect.bottom);
        canvas.drawRect(mTransparencyRect, mOverlayPaint);

        // Centres the title-plus-count run in the band, e.g. band width 300 and total 200 give an
        // offset of 50.
        int startingX = (mTransparencyRect.right - mTransparencyRect.left) / 2 - item.totalWidth / 2;
        // Baseline that centres the glyph box vertically: the band's middle minus half of ascent
        // plus descent, ascent being negative.
        float y = mTransparencyRect.top + mTransparencyRect.height() / 2.f - mTextPaint.descent() - (mTextPaint.ascent() - mTextPaint.descent()) / 2.f;
        canvas.drawText(item.tempFixedTitle != null ? item.tempFixedTitle : title, mTransparencyRect.left + startingX, y, mTextPaint);
        // Count shares the title's baseline and starts after the title width plus the spacing.
        canvas.drawText(item.tempNumItems, mTransparencyRect.left + startingX + item.bigTextWidth + item.textSpacing, y, mSmallTextPaint);
    }
}
