/*
 * Lays out and paints images as a one-column list with optional header rows. Each row holds a
 * square thumbnail at its left and the file name to its right. recreateDrawItems positions the
 * rows, inserting any header that calculateHeader yields, and hands the list to
 * addTopImageDrawItem. draw paints only the rows within minY..maxY and stops at the first row
 * after the visible run. The file name layout is built once per row and cached on the draw item.
 */
package com.dordavio.quicksimplegallery.painters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.MyStaticLayout;
import com.dordavio.quicksimplegallery.database.DatabaseCreator;
import com.dordavio.quicksimplegallery.drawing.DrawItem;
import com.dordavio.quicksimplegallery.drawing.HeaderDrawItem;
import com.dordavio.quicksimplegallery.drawing.ImageDrawItem;
import com.dordavio.quicksimplegallery.views.ListOfSomethingView;

import java.util.ArrayList;

public class ListImagePainter extends BaseImagePainter {

	private RectF mTempRectF = new RectF();
	private Paint mTextPaint = new Paint();
	/**
	 * Lighter theme text colour, read once at construction, used for file names.
	 */
	private int mTextColor;

	public ListImagePainter(ListOfSomethingView view, Context context) {
		super(view);
		mTextColor = Globals.mThemeItems.getListViewTextLighterColor(context);
	}


	@Override
	public void draw(Canvas canvas, int minY, int maxY) {
		prepareTopImageItem();

		int size = mDrawItems.size();

		// Find the approximate range to draw, then draw always at least 1 item above it.
		// This is for avoiding draw loop to iterate over every item, when we can calculate
		// the closest.
		int startPos = 0;		
		// Samples every hundredth item for the first one whose bottom reaches minY; if none does,
		// startPos stays 0.
		for (int i = 0; i < size; i += 100) {
			if (mDrawItems.get(i).bounds.bottom >= minY) {
				startPos = i;
				break;
			}
		}
		// Backing off one sampling step plus one row guarantees the scan starts at or before the
		// first visible row; negative results clamp to 0.
		startPos -= 100;
		startPos -= getNumColumns();
		if (startPos < 0) {
			startPos = 0;
		}
		
		DrawItem lastDraw = null;
		boolean lastDrawed = false;
		// Rows are in layout order, so the first row failing the test after something was drawn
		// ends the loop.
		for (int i = startPos; i < size; i++) {
			DrawItem item = mDrawItems.get(i);

			boolean topAfterMin = item.bounds.top >= minY;
			boolean topBeforeMax = item.bounds.top <= maxY;
			boolean bottomAfterMin = item.bounds.bottom >= minY;
			boolean bottomBeforeMax = item.bounds.bottom <= maxY;

			// Visible if the top or the bottom is inside the range, or the item spans the whole range
			if ((topAfterMin && topBeforeMax) || (bottomAfterMin && bottomBeforeMax) || (!topAfterMin && !bottomBeforeMax)) {
				if (lastDraw == null) lastDraw = item;
				
				if (item instanceof ImageDrawItem) {
					drawItem(canvas, (ImageDrawItem)item);
				} else {
					item.draw(canvas, mHeaderPaint, minY);
				}
				lastDrawed = true;

			} else {
				if (lastDrawed == true) {
					break;
				}
			}
			
		}
		
	}


	private void drawItem(Canvas canvas, ImageDrawItem drawItem) {
		if (drawItem == null) return;

		ImageAdapterItem imageItem = drawItem.mImageItem;
		Bitmap thumbnail = null;

		thumbnail = Globals.mThumbnailsManager.getThumbnailForPath(imageItem.imagePath, imageItem, 1);
		// The animated drawable is requested at the longer side of the image bounds and replaces
		// the static bitmap when present.
		Drawable thumbDrawable = imageItem.getAnimatedThumbnail(mView, Math.max(drawItem.imageBounds.width(), drawItem.imageBounds.height()));

		mPaint.setColor(Color.WHITE);

		// Draws into the rectangle computed from the bitmap; without a bitmap, the animated
		// drawable (if any) uses the image bounds, and with neither only overlays and text are
		// drawn.
		if (thumbnail != null) {
			mTempRectF.set(drawItem.bounds);

			setBitmapSourceRectangle(thumbnail, drawItem);
			setBitmapDestRectangle(thumbnail, drawItem);

			if (thumbDrawable == null) {
				canvas.drawBitmap(thumbnail, mBitmapSourceRect, mBitmapDestRect, mPaint);
			} else {
				drawAnimatedThumbnail(canvas, thumbDrawable, mBitmapDestRect);
			}

		} else {
			if (thumbDrawable != null) {
				drawAnimatedThumbnail(canvas, thumbDrawable, drawItem.imageBounds);
			}
		}

		// Draw the selection
		drawSelection(canvas, drawItem);

		// Draw the icons
		drawTopRightOverlayIcons(canvas, drawItem);
		
		// Draw the icons
		drawTopLeftOverlayIcons(canvas, drawItem);

		// Draw the badges on bottom
		drawBottomRightBadges(canvas, drawItem);

		// Draw the filename
		mTextPaint.setColor(mTextColor);
		// At least 14dp, and larger for wide image areas.
		int textSize = (int)Math.max((float)drawItem.imageBounds.width() / 10, CommonFunctions.getPixelsFromDip(14));
		mTextPaint.setTextSize(textSize);

		TextPaint textPaint = new TextPaint(mTextPaint);

		// Built once per row from the image name, with the width left after the image and four
		// spacings; later draws reuse it.
		if (drawItem.mStaticLayout == null) {
			drawItem.mStaticLayout = new MyStaticLayout(drawItem.mImageItem.imageName, textPaint, (int)(drawItem.bounds.width() - drawItem.imageBounds.width() - 4 * getSpacing()), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
		}

		canvas.save();
		// Clipping to the row keeps a long name from spilling into neighbouring rows.
		canvas.clipRect(drawItem.bounds);
		
		// Starts four spacings right of the image and centres the layout on the image's vertical
		// middle, e.g. image top 100, height 200 and layout height 60 give y 170.
		canvas.translate(drawItem.imageBounds.right +  4 * getSpacing(), drawItem.imageBounds.top + (drawItem.imageBounds.bottom - drawItem.imageBounds.top) / 2 - drawItem.mStaticLayout.getHeight() / 2);

		drawItem.mStaticLayout.draw(canvas);

		canvas.restore();
	}

	
	/**
	 * 3dp truncated to whole pixels, so row edges stay integral.
	 */
	private float getSpacing() {
		return (int)CommonFunctions.getPixelsFromDip(3);
	}


	@Override
	public void recreateDrawItems(ArrayList<?> items, int w, Context context) {
		// Uses view mode -1 and a null path for the view-properties lookup.
		recreateDrawItems(items, w, -1, null, context);
	}


	@Override
	public void recreateDrawItems(ArrayList<?> items, int w, int parentViewMode, String parentPath, Context context) {

		// These view properties are passed to calculateHeader for every item.
		DatabaseCreator.TableViewProperties tableItem = Globals.mDatabaseWrapper.loadViewProperties(parentViewMode, parentPath);

		mHeaderPaint.setTextSize(CommonFunctions.getPixelsFromDip(14));
		mHeaderPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		
		if (items == null) {
			mDrawItems.clear();
			return;
		}

		// The existing list is cleared and refilled in place.
		mDrawItems.clear();
		mDrawItems.ensureCapacity(items.size());
		
		ArrayList<DrawItem> drawItems = mDrawItems;

		int numColumns = getNumColumns();
		int imageSize = getListItemHeight();
		int spacing = (int)getSpacing();

		int curLeft = 0;
		int curTop = 0;
		int curColumn = 0;
		boolean lastHeader = false;

		int size = items.size();

		ImageAdapterItem lastImageItem = null;
		
		// With one column every image closes its row, so curTop moves down after each image and
		// lastHeader is true for every item except the first.
		for (int i = 0; i < size; i++) {
			ImageAdapterItem item = (ImageAdapterItem)items.get(i);
			ImageDrawItem drawItem = new ImageDrawItem(item, i + 1);
			
			HeaderDrawItem headerItem = calculateHeader(lastImageItem, item, spacing, imageSize, curTop, lastHeader, tableItem, context);
			// A header pushes the next row below itself and resets the row position.
			if (headerItem != null) {
				curTop = headerItem.bounds.bottom;
				drawItems.add(headerItem);
				curLeft = 0;
				curColumn = 0;
			}
			
			drawItem.bounds.left = curLeft + spacing;
			// Row width is w minus two spacings with one column, e.g. w 1080 and spacing 9 give
			// left 9 and right 1071.
			drawItem.bounds.right = drawItem.bounds.left + ((int) ((w - (numColumns + 1) * getSpacing()) / (float)numColumns));
			drawItem.bounds.top = curTop + spacing;
			drawItem.bounds.bottom = drawItem.bounds.top + imageSize;
			curLeft = drawItem.bounds.right;

			drawItem.imageBounds.set(drawItem.bounds);
			// The image area is a square of the row height at the row's left edge.
			drawItem.imageBounds.right = drawItem.imageBounds.left + imageSize;

			drawItems.add(drawItem);
			
			curColumn++;
			if (curColumn >= numColumns) {
				curTop = drawItem.bounds.bottom;
				curLeft = 0;
				curColumn = 0;
				lastHeader = true;
			} else {
				lastHeader = false;
			}			

			lastImageItem = item;
		}

		addTopImageDrawItem(drawItems, w);

		mDrawItems = drawItems;
	}


	@Override
	boolean useSquareThumbnails() {
		return Globals.useSquareThumbnailsForImages;
	}
	
	/**
	 * One column, which the row-width and row-advance logic above rely on.
	 */
	private int getNumColumns() {
		return 1;
	}

	@Override
	public boolean isGridPainter() {
		return false;
	}
}
