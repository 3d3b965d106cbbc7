/*
 * Lays out folders in a grid where each cell is a square thumbnail with a text strip below it, and
 * paints each cell as that square plus the folder title followed by a dimmer item count.
 * recreateDrawItems builds a fresh list of FolderDrawItem objects and recalculateDrawItems moves
 * the existing ones. Both size the strip from the title paint at imageSize divided by the
 * font-size divider, and set bounds, imageBounds and fixedBoundsWhenReordering. drawItem paints
 * the bitmap or a generic folder into the square, then the selection, overlay icons, text and
 * reordering marks. drawText caches the title, which may be ellipsized, the count string and their
 * sizes on the draw item on its first call.
 */
package com.dordavio.quicksimplegallery.painters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import com.dordavio.quicksimplegallery.drawing.DrawItem;
import com.dordavio.quicksimplegallery.drawing.FolderDrawItem;
import com.dordavio.quicksimplegallery.views.ListOfSomethingView;

import java.util.ArrayList;

/**
 * This painter shows squared folder thumbnails, with folder name text under them.
 */
public class CleanThumbnailFolderPainter extends BaseFolderPainter {

    private Paint mPaint = new Paint();
    private Paint mOverlayPaint;
    private Paint mTextPaint;
    private Paint mSmallTextPaint;

    private RectF mTempRectF = new RectF();

    private Rect mTransparencyRect = new Rect();
    private Rect mTextBoundsRect = new Rect();
    private Rect mDrawingRect = new Rect();
    private Rect mThumbSquareRect = new Rect();

    public CleanThumbnailFolderPainter(ListOfSomethingView parent, Context context) {

        super(parent, context);
        init();
    }

    private void init() {
        mOverlayPaint = new Paint();
        mOverlayPaint.setColor(0x66000000);
        mOverlayPaint.setStrokeWidth(0);

        // Text colors follow the list background through getContrastColor. The count uses the same
        // color at alpha 100 of 255, so it reads dimmer than the title.
        int backgroundColor = Globals.mThemeItems.getListBackgroundColor(Globals.mApplicationContext);
        int contrastColor = CommonFunctions.getContrastColor(backgroundColor);
        int countAlpha = 100;
        int smallContrastColor = Color.argb(countAlpha, Color.red(contrastColor), Color.green(contrastColor), Color.blue(contrastColor));

        mTextPaint = new Paint();
        mTextPaint.setColor(contrastColor);

        int fontSize = (int) CommonFunctions.getPixelsFromDip(16.0f);
        mTextPaint.setTextSize(fontSize);
        mTextPaint.setAntiAlias(true);

        mSmallTextPaint = new Paint();
        mSmallTextPaint.setColor(smallContrastColor);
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

        if (firstImage != null) {
            Bitmap bitmap = getBitmap(drawItem, firstImage);
            if (bitmap != null) {
                mTempRectF.set(drawItem.bounds);

                setBitmapSourceRectangle(bitmap, drawItem);
                setBitmapDestRectangle(bitmap, drawItem);

                // Here the rounded clip follows the bitmap's destination rect rather than the cell
                // bounds, with a radius of a tenth of its width. It is restored right after the
                // bitmap, so nothing else is clipped.
                if (Globals.useRoundCornersForFolders) {
                    mFillPath.reset();

                    int corners = (int) (mBitmapDestRect.width() / 10f);

                    mDestClipRectF.set(mBitmapDestRect);
                    mFillPath.addRoundRect(mDestClipRectF, corners, corners, Path.Direction.CW);
                    canvas.save();
                    canvas.clipPath(mFillPath);
                }
                canvas.drawBitmap(bitmap, mBitmapSourceRect, mBitmapDestRect, mPaint);
                if (Globals.useRoundCornersForFolders) {
                    canvas.restore();
                }
            }
        } else {
            drawFolder(canvas, drawItem);
        }

        mDrawingRect.set(drawItem.bounds);
        mThumbSquareRect.set(drawItem.bounds);
        // Selection and overlay icons are painted before the text, so the title and count stay on
        // top of them, and the reordering marks come last.
        drawSelection(canvas, drawItem);
        drawOverlayIcons(canvas, drawItem);
        drawText(canvas, drawItem.mFolderItem, drawItem);
        drawCustomReordering(canvas, drawItem);
    }

    // Item width is divided by this value to get the title text size
    private float getFontSizeDivider() {
        // With these dividers a 200 px wide cell gets a 10 px title by default, about 13.3 px
        // medium, about 16.7 px big and 20 px bigger.
        switch (Globals.fontSizeForFolders) {
            case Globals.FONT_SIZE_FOR_FOLDERS_MEDIUM: {
                return (float) 15.0;
            }
            case Globals.FONT_SIZE_FOR_FOLDERS_BIG: {
                return (float) 12.0;
            }
            case Globals.FONT_SIZE_FOR_FOLDERS_BIGGER: {
                return (float) 10.0;
            }
        }
        return (float) 20.0;
    }

    private void drawText(Canvas canvas, final FolderAdapterItem item, final FolderDrawItem drawItem) {
        boolean displayNumberOfItems = Globals.displayNumbersOnFolderThumbnails;

        // Horizontal padding before the title
        int textPadding = (int) CommonFunctions.getPixelsFromDip(3.0f);

        // Sizes are reset on each call because the paints are shared; the count text is an
        // eighteenth of the cell width.
        mTextPaint.setTextSize(drawItem.bounds.width() / getFontSizeDivider());
        mSmallTextPaint.setTextSize(drawItem.bounds.width() / 18.0f);
        // The truncation means a converted size of 5.9 already hides the count.
        if ((int)CommonFunctions.getDipFromPixels(mSmallTextPaint.getTextSize()) < 6) {
            // Hide the numbers when the small text would be smaller than 6dp
            displayNumberOfItems = false;
        }

        if (!drawItem.tempValuesCalculated) {
            // Texts and their sizes are calculated once per draw item
            drawItem.tempValuesCalculated = true;
            drawItem.tempFixedTitle = item.getTitle();
            mTextPaint.getTextBounds(drawItem.tempFixedTitle, 0, drawItem.tempFixedTitle.length(), mTextBoundsRect);
            drawItem.bigTextWidth = mTextBoundsRect.width();

            // Calculate common text height based on special characters
            mTextPaint.getTextBounds("Čj", 0, "Čj".length(), mTextBoundsRect);
            // Measuring a fixed sample instead of each title gives every cell the same title
            // height, so baselines line up across a row.
            drawItem.bigTextHeight = mTextBoundsRect.height();

            int numMedia = item.getNumMedia();
            // displayNumberOfItems is read only on this first pass: if the count was hidden then,
            // the empty string stays cached.
            if (numMedia >= 0 && displayNumberOfItems) {
                drawItem.tempNumItems = "("+numMedia+")";
            } else {
                drawItem.tempNumItems = "";
            }
            mSmallTextPaint.getTextBounds(drawItem.tempNumItems, 0, drawItem.tempNumItems.length(), mTextBoundsRect);

            drawItem.smallTextWidth = mTextBoundsRect.right - mTextBoundsRect.left;

            // Title, item count and the spacing between them
            drawItem.totalWidth = drawItem.bigTextWidth + drawItem.smallTextWidth + drawItem.textSpacing;

            // Ellipsize titles that don't fit next to the item count
            if (drawItem.totalWidth > mDrawingRect.right - mDrawingRect.left) {
                TextPaint textPaint = new TextPaint(mTextPaint);
                textPaint.setTextSize(mTextPaint.getTextSize());

                drawItem.tempFixedTitle = (String)TextUtils.ellipsize(drawItem.tempFixedTitle, textPaint, (float)(
                        (mDrawingRect.right - mDrawingRect.left) - (textPadding) - drawItem.textSpacing - drawItem.smallTextWidth),
                        TextUtils.TruncateAt.END);

                mTextPaint.getTextBounds(drawItem.tempFixedTitle, 0, drawItem.tempFixedTitle.length(), mTextBoundsRect);
                drawItem.bigTextWidth = mTextBoundsRect.right - mTextBoundsRect.left;
                // totalWidth is kept in step with the shortened title.
                drawItem.totalWidth = drawItem.bigTextWidth + drawItem.smallTextWidth + drawItem.textSpacing;
            }
        }

        int overlayHeight = (int)(Math.abs(mTextPaint.ascent()) + mTextPaint.descent() * 6);
        // Only the left edge of this rect is used below. It equals the cell's left bound and is
        // the x origin of both texts.
        mTransparencyRect.set(mThumbSquareRect.left, mThumbSquareRect.bottom - overlayHeight, mThumbSquareRect.right, mThumbSquareRect.bottom);

        // Texts are drawn below the thumbnail image
        float textYPos = (drawItem.imageBounds.bottom + drawItem.bigTextHeight);
        canvas.drawText(drawItem.tempFixedTitle != null ? drawItem.tempFixedTitle : "",
                mTransparencyRect.left + textPadding,
                textYPos,
                mTextPaint);

        // The count shares the title's baseline and starts after the title and textSpacing; an
        // empty cached count draws nothing.
        canvas.drawText(drawItem.tempNumItems,
                mTransparencyRect.left + textPadding + drawItem.bigTextWidth + drawItem.textSpacing,
                textYPos,
                mSmallTextPaint);
    }

    @Override
    public void recreateDrawItems(ArrayList<?> folderItems, int viewWidth, Context context) {

        // A new list replaces mDrawItems at the end, so any values cached on previous draw items
        // are discarded.
        ArrayList<DrawItem> drawItems = new ArrayList<>();

        int imageSize = getImageSize(viewWidth);
        int numColumns = getNumColumns();
        int padding = (int) getHorizontalSpacing();
        int size = folderItems.size();

        // The title paint is sized from the thumbnail size here. drawText later sizes it from the
        // cell width, which is the same value because each cell is imageSize wide.
        mTextPaint.setTextSize(imageSize / getFontSizeDivider());
        mTextPaint.getTextBounds("AČj", 0, "AČj".length(), mTextBoundsRect);
        // Height of the text area below each thumbnail
        int textAreaHeight = (int) (-mTextPaint.ascent() + mTextPaint.descent() * 4);

        int currentImageIndex = 0;
        int currentRow = 0;

        for (int i = 0; i < size; i++) {
            FolderAdapterItem item = (FolderAdapterItem) folderItems.get(i);

            FolderDrawItem drawItem = new FolderDrawItem(item);
            // The left operand is evaluated before the increment, so this is column*imageSize +
            // (column+1)*padding, and the increment moves on to the next column. For example,
            // imageSize 100, padding 8 and column index 2 give 224.
            drawItem.bounds.left = currentImageIndex * imageSize + (++currentImageIndex) * padding;
            drawItem.bounds.right = drawItem.bounds.left + imageSize;
            // Each row above takes imageSize plus the text strip, and each row including the first
            // adds one padding. For example, row 1 with padding 8 and a 30 px strip gives 100 + 16
            // + 30 = 146.
            drawItem.bounds.top = currentRow * imageSize + (currentRow + 1) * padding + textAreaHeight * currentRow;
            drawItem.bounds.bottom = drawItem.bounds.top  + imageSize + textAreaHeight;

            drawItem.imageBounds.set(drawItem.bounds);
            // imageBounds is the square part: the cell minus the text strip at its bottom.
            drawItem.imageBounds.bottom = drawItem.imageBounds.bottom - textAreaHeight;

            drawItem.fixedBoundsWhenReordering.set(drawItem.bounds); // Save initial bound

            drawItems.add(drawItem);

            // After numColumns cells the column restarts at 0 on the next row.
            if (currentImageIndex >= numColumns) {
                currentImageIndex = 0;
                currentRow++;
            }
        }

        // The finished list is passed to addTopImageDrawItem before it becomes mDrawItems.
        addTopImageDrawItem(drawItems, viewWidth);

        mDrawItems = drawItems;
    }

    @Override
    public void recalculateDrawItems(ArrayList<?> folderItems, int viewWidth, Context context) {

        int imageSize = getImageSize(viewWidth);
        int numColumns = getNumColumns();
        int padding = (int) getHorizontalSpacing();
        int size = folderItems.size();

        mTextPaint.setTextSize(imageSize / getFontSizeDivider());
        mTextPaint.getTextBounds("AČj", 0, "AČj".length(), mTextBoundsRect);

        // Height of the text area below each thumbnail
        int textAreaHeight = (int) (-mTextPaint.ascent() + mTextPaint.descent() * 4);

        int currentImageIndex = 0;
        int currentRow = 0;

        for (int i = 0; i < size; i++) {

            // The existing draw items are updated in place, so mDrawItems must hold at least as
            // many items as folderItems, in the same order. Their cached text is kept, since
            // tempValuesCalculated isn't cleared.
            DrawItem drawItem = mDrawItems.get(i);
            // These are the same layout formulas as in recreateDrawItems, so both give identical
            // bounds for the same input.
            drawItem.bounds.left = currentImageIndex * imageSize + (++currentImageIndex) * padding;
            drawItem.bounds.right = drawItem.bounds.left + imageSize;

            drawItem.bounds.top = currentRow * imageSize + (currentRow + 1) * padding + textAreaHeight * currentRow;
            drawItem.bounds.bottom = drawItem.bounds.top + imageSize + textAreaHeight;

            drawItem.imageBounds.set(drawItem.bounds);
            drawItem.imageBounds.bottom = drawItem.imageBounds.bottom - textAreaHeight;

            drawItem.fixedBoundsWhenReordering.set(drawItem.bounds); // Save initial bound

            if (currentImageIndex >= numColumns) {
                currentImageIndex = 0;
                currentRow++;
            }
        }
    }
}
