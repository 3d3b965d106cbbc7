/*
 * Paints one folder cell as the bitmap of its first image, or as a generic folder when it has no
 * images, under a translucent black wash with the folder title, and optionally an image count,
 * centered across it. drawItem is the entry point: it can clip to a rounded rectangle, paints the
 * background, sets mDrawingRect and mThumbSquareRect to the cell bounds and then calls drawText,
 * which reads those two rects. The title, the count and their measured sizes are cached on the
 * FolderDrawItem the first time it is drawn. The shared paints are resized from the cell width on
 * every call because one painter draws every cell.
 */
package com.dordavio.quicksimplegallery.painters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.drawing.FolderDrawItem;
import com.dordavio.quicksimplegallery.views.ListOfSomethingView;

/**
 * This painter shows folder name over the folder thumbnail image.
 */
public class CenteredTextFolderPainter extends BaseFolderPainter {

    private Paint mPaint = new Paint();
    /**
     * Set up in init: the overlay is black at alpha 0x44 of 0xFF and both text paints are white.
     * Their dp text sizes are replaced in drawText by sizes derived from the cell width.
     */
    private Paint mOverlayPaint;
    private Paint mTextPaint;
    private Paint mSmallTextPaint;

    private RectF mTempRectF = new RectF();

    private Rect mTransparencyRect = new Rect();
    private Rect mTextBoundsRect = new Rect();
    private Rect mDrawingRect = new Rect();
    private Rect mThumbSquareRect = new Rect();

    public CenteredTextFolderPainter(ListOfSomethingView parent, Context context) {

        super(parent, context);
        init();
    }

    private void init() {
        mOverlayPaint = new Paint();
        mOverlayPaint.setColor(0x44000000);
        mOverlayPaint.setStrokeWidth(0);

        int contrastColor = 0xFFFFFFFF;

        mTextPaint = new Paint();
        mTextPaint.setColor(contrastColor);
        int fontSize = (int) CommonFunctions.getPixelsFromDip(21.0f);
        mTextPaint.setTextSize(fontSize);
        mTextPaint.setAntiAlias(true);

        mSmallTextPaint = new Paint();
        mSmallTextPaint.setColor(contrastColor);
        int smallFontSize = (int) CommonFunctions.getPixelsFromDip(12.0f);
        mSmallTextPaint.setTextSize(smallFontSize);
        mSmallTextPaint.setAntiAlias(true);
    }

    @Override
    public void drawItem(Canvas canvas, FolderDrawItem drawItem) {

        FolderAdapterItem item = drawItem.mFolderItem;
        if (item == null) return;

        ImageAdapterItem firstImage = null;

        if (item.mImages.size() > 0) {
            firstImage = item.mImages.get(0);
        }

        if (Globals.useRoundCornersForFolders) {
            mFillPath.reset();

            // The corner radius is a tenth of the cell width, e.g. 20 px for a 200 px cell.
            int corners = (int) (drawItem.bounds.width() / 10f);

            mDestClipRectF.set(drawItem.bounds);
            mFillPath.addRoundRect(mDestClipRectF, corners, corners, Path.Direction.CW);
            // The clip is saved here and restored only after drawText, so the wash and text are
            // clipped to the rounded shape while the icons, selection and reordering marks drawn
            // afterwards are not.
            canvas.save();
            canvas.clipPath(mFillPath);
        }

        if (firstImage != null) {
            // If a first image exists but its bitmap is null, no background is painted and only
            // the wash and text appear.
            Bitmap bitmap = getBitmap(drawItem, firstImage);
            if (bitmap != null) {
                mTempRectF.set(drawItem.bounds);

                setBitmapSourceRectangle(bitmap, drawItem);
                setBitmapDestRectangle(bitmap, drawItem);
                canvas.drawBitmap(bitmap, mBitmapSourceRect, mBitmapDestRect, mPaint);
            }
        } else {
            drawFolder(canvas, drawItem);
        }

        mDrawingRect.set(drawItem.bounds);
        mThumbSquareRect.set(drawItem.bounds);
        drawText(canvas, drawItem.mFolderItem, drawItem);
        if (Globals.useRoundCornersForFolders) {
            canvas.restore();
        }

        drawOverlayIcons(canvas, drawItem);
        drawSelection(canvas, drawItem);
        drawCustomReordering(canvas, drawItem);
    }

    // Item width is divided by this value to get the title text size
    private float getFontSizeDivider() {
        // Smaller dividers give larger titles: for a 280 px cell the title is 20 px by default,
        // about 25.5 px medium, 31.1 px big and 40 px bigger.
        switch (Globals.fontSizeForFolders) {
            case Globals.FONT_SIZE_FOR_FOLDERS_MEDIUM: {
                return (float) 11;
            }
            case Globals.FONT_SIZE_FOR_FOLDERS_BIG: {
                return (float) 9;
            }
            case Globals.FONT_SIZE_FOR_FOLDERS_BIGGER: {
                return (float) 7;
            }
        }
        return (float) 14;
    }

    private void drawText(Canvas canvas, final FolderAdapterItem item, final FolderDrawItem drawItem) {
        boolean displayNumberOfItems = Globals.displayNumbersOnFolderThumbnails;

        // Sizes are set on every call because the paints are shared by all cells; the count text
        // is a sixteenth of the cell width.
        mTextPaint.setTextSize(drawItem.bounds.width() / getFontSizeDivider());
        mSmallTextPaint.setTextSize(drawItem.bounds.width() / 16.0f);
        // The converted size is truncated, so e.g. 5.9 becomes 5 and hides the count.
        if ((int) CommonFunctions.getDipFromPixels(mSmallTextPaint.getTextSize()) < 6) {
            // Hide the numbers when the small text would be smaller than 6dp
            displayNumberOfItems = false;
        }

        // While tempValuesCalculated stays true, the cached strings and sizes keep the width they
        // were first measured at.
        if (!drawItem.tempValuesCalculated) {
            // Texts and their sizes are calculated once per draw item
            mTextPaint.setTextSize(drawItem.bounds.width() / getFontSizeDivider());
            mSmallTextPaint.setTextSize(drawItem.bounds.width() / 16.0f);

            drawItem.tempValuesCalculated = true;
            drawItem.tempFixedTitle = item.getTitle();
            mTextPaint.getTextBounds(drawItem.tempFixedTitle, 0, drawItem.tempFixedTitle.length(), mTextBoundsRect);
            drawItem.bigTextWidth = mTextBoundsRect.right - mTextBoundsRect.left;
            drawItem.bigTextHeight = mTextBoundsRect.height();

            int numMedia = item.getNumMedia();
            // A negative count yields an empty string, which measures to zero width and height.
            if (numMedia >= 0) {
                drawItem.tempNumItems = Integer.toString(numMedia) + " images";
            } else {
                drawItem.tempNumItems = "";
            }
            mSmallTextPaint.getTextBounds(drawItem.tempNumItems, 0, drawItem.tempNumItems.length(), mTextBoundsRect);

            drawItem.smallTextWidth = mTextBoundsRect.right - mTextBoundsRect.left;
            drawItem.smallTextHeight = mTextBoundsRect.height();

            // Ellipsize titles wider than the drawing area
            if (drawItem.bigTextWidth > mDrawingRect.right - mDrawingRect.left) {
                TextPaint textPaint = new TextPaint(mTextPaint);
                textPaint.setTextSize(mTextPaint.getTextSize());

                drawItem.tempFixedTitle = (String)TextUtils.ellipsize(drawItem.tempFixedTitle, textPaint, (float)(mDrawingRect.right - mDrawingRect.left),
                        TextUtils.TruncateAt.END);

                mTextPaint.getTextBounds(drawItem.tempFixedTitle, 0, drawItem.tempFixedTitle.length(), mTextBoundsRect);
                drawItem.bigTextWidth = mTextBoundsRect.right - mTextBoundsRect.left;
            }
        }
        // The vertical extent of the text is the title height, plus the count height and two title
        // descents when the count is shown.
        int textBlockHeight = (int) ((displayNumberOfItems ?
                (drawItem.smallTextHeight + mTextPaint.descent() * 2) : 0) + drawItem.bigTextHeight);
        mTransparencyRect.set(mThumbSquareRect);

        // The wash covers the whole cell and is drawn before the translate, so it isn't shifted.
        canvas.drawRect(mTransparencyRect, mOverlayPaint);

        // These offsets from the left edge center each string, e.g. in a 200 px cell a 60 px title
        // starts 70 px in.
        int xSmallPos = ((mTransparencyRect.right - mTransparencyRect.left) / 2) - (drawItem.smallTextWidth / 2);
        int xPos = ((mTransparencyRect.right - mTransparencyRect.left) / 2) - (drawItem.bigTextWidth / 2);

        // Both texts are placed against the cell bottom, so shifting up by half the cell minus
        // half the block centers them. With no count, a 300 px cell and a 24 px title give -138,
        // which puts the title baseline 12 px below the middle.
        int textOverlayHeight = -(mThumbSquareRect.height() / 2) + (textBlockHeight / 2);
        canvas.translate(0f, (float) textOverlayHeight);

        canvas.drawText(drawItem.tempFixedTitle != null ? drawItem.tempFixedTitle : "",
                mTransparencyRect.left + xPos,
                mThumbSquareRect.bottom + (displayNumberOfItems ? -drawItem.smallTextHeight - mTextPaint.descent() * 2 : 0),
                mTextPaint);

        if (displayNumberOfItems) {
            canvas.drawText(drawItem.tempNumItems,
                    mTransparencyRect.left + xSmallPos,
                    mThumbSquareRect.bottom - mSmallTextPaint.descent(),
                    mSmallTextPaint);
        }

        // Undoing the shift makes drawOverlayIcons and the later calls in drawItem paint at the
        // cell's true position.
        canvas.translate(0f, (float) -textOverlayHeight);
    }
}
