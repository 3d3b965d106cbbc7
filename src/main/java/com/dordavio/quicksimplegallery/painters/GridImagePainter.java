/*
 * Lays out and paints image thumbnails as a grid of square cells, with header rows placed between
 * groups wherever calculateHeader returns one. recreateDrawItems turns the adapter items into
 * positioned draw items and hands the finished list to addTopImageDrawItem. draw later scans that
 * list for the vertical window minY..maxY and paints only what falls inside it. The column count
 * comes from the per-orientation setting in Globals, which getNumColumns fills in and saves when
 * it is -1, and the cell size is derived from that count and the list width.
 */
package com.dordavio.quicksimplegallery.painters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.database.DatabaseCreator;
import com.dordavio.quicksimplegallery.drawing.DrawItem;
import com.dordavio.quicksimplegallery.drawing.HeaderDrawItem;
import com.dordavio.quicksimplegallery.drawing.ImageDrawItem;
import com.dordavio.quicksimplegallery.views.ListOfSomethingView;

import java.util.ArrayList;

public class GridImagePainter extends BaseImagePainter {

	private RectF mTempRectF = new RectF();

	public GridImagePainter(ListOfSomethingView view) {
		super(view);
	}
	
	@Override
	public void draw(Canvas canvas, int minY, int maxY) {
		prepareTopImageItem();

		int size = mDrawItems.size();
		
		// Find the approximate range to draw, then draw always at least 1 item above it.
		// This is for avoiding draw loop to iterate over every item, when we can calculate
		// the closest.
		int startPos = 0;		
		// Samples every hundredth item; the first sample whose bottom reaches minY lies at or past
		// the first visible item, because the previous sample ended above minY. If no sample
		// qualifies, startPos stays 0 and the scan starts from the top.
		for (int i = 0; i < size; i += 100) {
			if (mDrawItems.get(i).bounds.bottom >= minY) {
				startPos = i;
				break;
			}
		}
		// Backing off one sampling step plus one row lands at or before the first visible item,
		// e.g. a hit at index 300 with 3 columns starts at 197, and a hit at index 0 clamps to 0.
		startPos -= 100;
		startPos -= getNumColumns();
		if (startPos < 0) {
			startPos = 0;
		}
		
		DrawItem lastDraw = null;
		boolean lastDrawed = false;
		// Items are in layout order, so once something has been drawn, the first item that fails
		// the visibility test ends the loop.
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
					// Header items paint themselves with the shared header paint and also receive
					// minY.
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
	
	
	/**
	 * Paints one cell: the thumbnail, then selection, icons, file name and badges in that order,
	 * so each later layer covers the earlier ones.
	 */
	private void drawItem(Canvas canvas, ImageDrawItem drawItem) {
		if (drawItem == null) return;
		
		ImageAdapterItem imageItem = drawItem.mImageItem;
		Bitmap thumbnail = null;

		thumbnail = Globals.mThumbnailsManager.getThumbnailForPath(imageItem.imagePath, imageItem, 1);
		// The animated drawable is requested at the longer side of the image bounds and, when
		// present, is drawn instead of the static bitmap.
		Drawable thumbDrawable = imageItem.getAnimatedThumbnail(mView, Math.max(drawItem.imageBounds.width(), drawItem.imageBounds.height()));
				
		mPaint.setColor(Color.WHITE);
		
		if (thumbnail != null) {
			mTempRectF.set(drawItem.bounds);
			
			// Source and destination rectangles come from the bitmap size and the cell; an
			// animated drawable uses that same destination.
			setBitmapSourceRectangle(thumbnail, drawItem);
			setBitmapDestRectangle(thumbnail, drawItem);
			
			if (thumbDrawable == null) {
				canvas.drawBitmap(thumbnail, mBitmapSourceRect, mBitmapDestRect, mPaint);
			} else {
				drawAnimatedThumbnail(canvas, thumbDrawable, mBitmapDestRect);
			}
			
		} else {
			// Without a bitmap, the animated drawable (if any) fills the whole image bounds; with
			// neither, the cell gets only the overlays.
			if (thumbDrawable != null) {
				drawAnimatedThumbnail(canvas, thumbDrawable, drawItem.imageBounds);
			}
		}

		// Draw the selection
		drawSelection(canvas, drawItem);

		// Draw the icons
		drawTopRightOverlayIcons(canvas, drawItem);
		drawTopLeftOverlayIcons(canvas, drawItem);
		
		// Draw the filename
		drawFilename(canvas, drawItem);
		
		// Draw the badges on bottom
		drawBottomRightBadges(canvas, drawItem);
	}
	

	/**
	 * 3dp truncated to whole pixels, so cell edges computed from it stay integral.
	 */
	private float getSpacing() {
		return (int)CommonFunctions.getPixelsFromDip(3);
	}

	
	private int getNumColumns() {
		int numColumns = 0;
		if (mView.getWidth() > mView.getHeight()) {
			numColumns = Globals.mNumberOfImagesGridColumnsLandscape;
		} else {
			numColumns = Globals.mNumberOfImagesGridColumnsPortrait;
		}
		
		// -1 means automatic: as many 120dp columns as fit the width, e.g. 1080px at density 3
		// gives 1080 / 360 = 3. The result is written into the setting for the current orientation
		// and preferences are saved, so later calls read it directly; a result below 1 returns 1
		// without saving.
		if (numColumns == -1) {
			numColumns = (int)(((float)mView.getWidth()) / CommonFunctions.getPixelsFromDip(120));
			if (numColumns < 1) {
				return 1;
			}
			if (mView.getWidth() > mView.getHeight()) {
				Globals.mNumberOfImagesGridColumnsLandscape = numColumns; 
			} else {
				Globals.mNumberOfImagesGridColumnsPortrait = numColumns; 
			}
			CommonFunctions.savePreferences(Globals.mApplicationContext);
		}
		
		return numColumns;
	}
	

	/**
	 * Cell side after removing numColumns + 1 gaps, e.g. width 1080, spacing 9 and 3 columns give
	 * (1080 - 36) / 3 = 348.
	 */
	private int getImageSize(int listWidth) {
		return (int)(((float)listWidth - (getNumColumns() + 1) * getSpacing()) / (float)getNumColumns());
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
		
		// The existing list is cleared and refilled in place rather than replaced.
		mDrawItems.clear();
		mDrawItems.ensureCapacity(items.size());

		ArrayList<DrawItem> drawItems = mDrawItems;
		
		int imageSize = getImageSize(w);
		int numColumns = getNumColumns();
		
		int spacing = (int)getSpacing();

		int curLeft = 0;
		int curTop = 0;
		int curColumn = 0;
		boolean lastHeader = false;

		int size = items.size();
		
		ImageAdapterItem lastImageItem = null;
		
		// curLeft and curTop hold the right and bottom edges of the last placed cell; lastHeader
		// is true exactly when the previous image closed a row.
		for (int i = 0; i < size; i++) {
			ImageAdapterItem item = (ImageAdapterItem)items.get(i);
			ImageDrawItem drawItem = new ImageDrawItem(item, i + 1);
			
			HeaderDrawItem headerItem = calculateHeader(lastImageItem, item, spacing, imageSize, curTop, lastHeader, tableItem, context);
			// A header starts a fresh row below itself, so the column and left offset reset.
			if (headerItem != null) {
				curTop = headerItem.bounds.bottom;
				drawItems.add(headerItem);
				curLeft = 0;
				curColumn = 0;
			}
			
			// Each cell is square and sits one spacing right of and below the previous edge, e.g.
			// with spacing 9 and size 348 a row's cells start at x 9, 366 and 723.
			drawItem.bounds.left = curLeft + spacing;
			drawItem.bounds.right = drawItem.bounds.left + imageSize;
			
			drawItem.bounds.top = curTop + spacing;
			drawItem.bounds.bottom = drawItem.bounds.top + imageSize;

			curLeft = drawItem.bounds.right;

			drawItem.imageBounds.set(drawItem.bounds);

			drawItems.add(drawItem);
			
			curColumn++;
			// After the last column, the next row starts under this cell's bottom.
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
}
