package com.dordavio.quicksimplegallery.painters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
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

/**
 * Draws images in a mosaic grid
 *
 */
public class MosaicImagePainter extends BaseImagePainter
{
	private RectF mTempRectF = new RectF();
	
	
	/**
	 * Constructor
	 */
	public MosaicImagePainter(ListOfSomethingView view)
	{
		super(view);
	}
	

	@Override
	public void draw(Canvas canvas, int top, int bottom)
	{
		prepareTopImageItem();
		
		//	Find the first draw item that intersects with top
		int numDrawItems = mDrawItems.size();
		
		boolean done = false;
		
		for (int index = 0; (!done) && (index < numDrawItems); index++)
		{
			DrawItem drawItem = mDrawItems.get(index);
			if (drawItem.bounds.bottom >= top)
			{
				done = true;
			}
			else
			{
				index += 100;
			}				
		}
		
		boolean foundFirstDrawItem = false;
		
		DrawItem firstDrawItem = null;
		
		int numDrawn = 0;
		
		//	Also computes and stores the column count if it is not set yet
		getNumColumns();
		
		for (int index = 0; index < numDrawItems; index++)
		{
			DrawItem drawItem = mDrawItems.get(index);

			boolean topInBounds = (drawItem.bounds.top >= top);
			boolean topBottomInBounds = (drawItem.bounds.top <= bottom);
			boolean bottomInBounds = (drawItem.bounds.bottom >= top);
			boolean bottomBottomInBounds = (drawItem.bounds.bottom <= bottom);
			
			// Drawn when the top lies in [top, bottom], the bottom lies in it, or the item spans
			// the whole range (starts above top and ends below bottom).
			if ((topInBounds && topBottomInBounds) || (bottomInBounds && bottomBottomInBounds) || (!topInBounds && !bottomBottomInBounds))
			{
				numDrawn++;
				if (firstDrawItem == null) firstDrawItem = drawItem;
				
				if (drawItem instanceof ImageDrawItem)
				{
					drawItem(canvas, ((ImageDrawItem)drawItem));
				}
				else
				{
					// Headers draw themselves with the header paint and get the visible top.
					drawItem.draw(canvas, mHeaderPaint, top);
				}
				
				foundFirstDrawItem = true;
			}
			else if ((foundFirstDrawItem) && (numDrawn > 3))
			{		
				return;
			}
		}
	}


	@Override
	void setBitmapDestRectangle(Bitmap thumbnail, DrawItem drawItem)
	{
		//	All images in columns are the same width, so the source
		//	drawing bounds always holds for images
		mBitmapDestRect.set(drawItem.bounds);	
	}


	@Override
	void setBitmapSourceRectangle(Bitmap thumbnail, DrawItem drawItem)
	{
		//	Calling this method only makes sense if the draw item
		//	has an associated adapter item
		if ((drawItem.getAdapterItem() != null) && (drawItem.getAdapterItem() instanceof ImageAdapterItem))
		{
			ImageAdapterItem adapterItem = (ImageAdapterItem)drawItem.getAdapterItem();

			//	If a side length of the image is still unknown, the tile is
			//	square, so only the square center of the thumbnail is used
			if ((adapterItem.width == 0) || (adapterItem.height == 0))
			{
				//	Display the square center of the thumbnail
				if (thumbnail.getWidth() > thumbnail.getHeight())
				{
					int roomToHide = thumbnail.getWidth() - thumbnail.getHeight();
					// Example: a 400x300 thumbnail gives roomToHide 100 and a source of x 50..350,
					// y 0..300.
					mBitmapSourceRect.set(roomToHide / 2, 0, thumbnail.getHeight() + (roomToHide / 2), thumbnail.getHeight());
				}
				else
				{
					int roomToHide = thumbnail.getHeight() - thumbnail.getWidth();
					mBitmapSourceRect.set(0, roomToHide / 2, thumbnail.getWidth(), thumbnail.getWidth() + roomToHide / 2);
				}
			}
			else
			{
				// With known dimensions the tile height already follows the image ratio, so the
				// whole thumbnail fits without cropping.
				mBitmapSourceRect.set(0, 0, thumbnail.getWidth(), thumbnail.getHeight());			
			}
		}
	}
	

	/**
	 * Draws an item that belongs in the mosaic
	 */
	private void drawItem(Canvas canvas, ImageDrawItem drawItem)
	{
		if (drawItem == null) return;

		ImageAdapterItem adapterItem = drawItem.mImageItem;

		Bitmap thumbnail = Globals.mThumbnailsManager.getThumbnailForPath(adapterItem.imagePath, adapterItem, 1);
			
		// The animated thumbnail is requested at the longer side of the tile.
		Drawable animatedDrawable = adapterItem.getAnimatedThumbnail(mView, Math.max(drawItem.imageBounds.width(), drawItem.imageBounds.height()));
		
		boolean thumbnailIsAvailable = (thumbnail != null);
			
		mPaint.setColor(Color.WHITE);
		
		if (thumbnailIsAvailable)
		{
			mTempRectF.set(drawItem.bounds);
			
			setBitmapSourceRectangle(thumbnail, drawItem);
			setBitmapDestRectangle(thumbnail, drawItem);
			
			//	Draw the static thumbnail unless an animated one is available
			if (animatedDrawable == null)
			{
				canvas.drawBitmap(thumbnail, mBitmapSourceRect, mBitmapDestRect, mPaint);
			}
			else
			{
				// The animated thumbnail takes the same destination as the static one would.
				drawAnimatedThumbnail(canvas, animatedDrawable, mBitmapDestRect);
			}
		}
		else if (animatedDrawable != null)
		{
			// Without a static thumbnail the animated one is placed by the image bounds alone.
			drawAnimatedThumbnail(canvas, animatedDrawable, drawItem.imageBounds);
		}
		
		drawSelection(canvas, drawItem);
	
		drawFilename(canvas, drawItem);
		
		drawBottomRightBadges(canvas, drawItem);
		
		drawTopRightOverlayIcons(canvas, drawItem);
		
		drawTopLeftOverlayIcons(canvas, drawItem);
	}
	

	/**
	 * Get the spacing between mosaic tiles
	 */
	private float getSpacing()
	{
		// Three dips rounded down to whole pixels, so tile positions stay integral.
		return (int)CommonFunctions.getPixelsFromDip(3);
	}
	
	
	/**
	 * Get the number of columns of the mosaic
	 */
	private int getNumColumns()
	{
		int desiredNumColumns = 0;
		
		if (mView.getWidth() > mView.getHeight())
		{
			desiredNumColumns = Globals.mNumberOfImagesGridColumnsLandscape;
		}
		else
		{
			desiredNumColumns = Globals.mNumberOfImagesGridColumnsPortrait;
		}
		
		// -1 means no column count was chosen; one column per 120 dips is used, stored for this
		// orientation and saved, so later calls reuse it.
		if (desiredNumColumns == -1)
		{
			desiredNumColumns = (int)(mView.getWidth() / CommonFunctions.getPixelsFromDip(120));
			if (desiredNumColumns < 1) return 1;
			if (mView.getWidth() > mView.getHeight())
			{
				Globals.mNumberOfImagesGridColumnsLandscape = desiredNumColumns;
			}
			else
			{
				Globals.mNumberOfImagesGridColumnsPortrait = desiredNumColumns;
			}
			
			
			CommonFunctions.savePreferences(Globals.mApplicationContext);
		}
		
		return desiredNumColumns;
		
	}
	
	
	/**
	 * Get the side length of a mosaic tile
	 */
	private int getImageSize(int screenWidth)
	{
		// Example: width 1080, 3 columns and 9 px spacing give (1080 - 4*9) / 3 = 348.
		return (int)((screenWidth - ((getNumColumns() + 1) * getSpacing())) / getNumColumns());
	}
	
	
	@Override
	public void recreateDrawItems(ArrayList<?> rawData, int screenWidth, Context context)
	{
		recreateDrawItems(rawData, screenWidth, -1, null, context);
	}


	@SuppressWarnings("unchecked")
	@Override
	public void recreateDrawItems(ArrayList<?> rawData, int screenWidth, int parentViewMode, String parentPath,  Context context)
	{
		DatabaseCreator.TableViewProperties table = Globals.mDatabaseWrapper.loadViewProperties(parentViewMode, parentPath);

		//	Make the heading text a little bigger and bolder
		mHeaderPaint.setTextSize(CommonFunctions.getPixelsFromDip(14));
		mHeaderPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		
		ArrayList<DrawItem> newDrawItems = null;
		
		if (rawData == null)
		{
			mDrawItems.clear();
		}
		else
		{
			//	Remove the old draw items
			mDrawItems.clear();

			//	To make sure the array doesn't grow too big by default, initialize
			//	it to the size of the data
			mDrawItems.ensureCapacity(rawData.size());
			
			newDrawItems = mDrawItems;
			
			int imageSize = getImageSize(screenWidth);
					
			int numColumns = getNumColumns();
			
			float spacing = (int) getSpacing();
					
			int[] columnHeights = new int[numColumns];

			//	Set all columns heights to 0
			for (int index = 0; index < numColumns; index++)
			{
				columnHeights[index] = 0;
			}

			int rawDataSize = rawData.size();
			
			ImageAdapterItem oldRawItem = null;
			
			for (int rawDataIndex = 0; rawDataIndex < rawDataSize; rawDataIndex++)
			{
				ImageAdapterItem rawItem = (ImageAdapterItem)rawData.get(rawDataIndex);
				
				ImageDrawItem paddedDrawItem = new ImageDrawItem(rawItem, rawDataIndex + 1);
				
				float ratio = 1;
				
				//	If we know the image dimensions because it has gone through
				//	the code to verify all this, then we can compute the ratio
				//	of its height/width
				if ((rawItem.width != 0) && (rawItem.height != 0))
				{
					// Unknown dimensions keep ratio 1, a square tile, matching the square center
					// crop in setBitmapSourceRectangle.
					ratio = rawItem.height / (float)rawItem.width;
				}
				
				// A header goes below the tallest column so no tile overlaps it.
				int maxHeight = columnHeights[0];
				
				for (int columnIndex = 0; columnIndex < numColumns; columnIndex++)
				{
					if (columnHeights[columnIndex] > maxHeight)
					{
						maxHeight = columnHeights[columnIndex];
					}
				}
				
				//	Set the header just before here if it is needed
				HeaderDrawItem header = calculateHeader(oldRawItem, rawItem, (int)spacing, imageSize, maxHeight, true, table, context);

				if (header != null)
				{
					for (int columnIndex = 0; columnIndex < numColumns; columnIndex++)
					{
						// After a header all columns restart level at its bottom.
						columnHeights[columnIndex] = header.bounds.bottom;
					}

					newDrawItems.add(header);
				}
				
				// Ties go to the leftmost column because only a strictly smaller height replaces
				// it.
				int leastFullColumn = 0;
				
				//	Find the column with the smallest height
				for (int columnIndex = 0; columnIndex < numColumns; columnIndex++)
				{
					if (columnHeights[columnIndex] < columnHeights[leastFullColumn])
					{
						leastFullColumn = columnIndex;
					}
				}
				
				//	Compute the left drawing point from the spacing and the widths
				//	of all the previous columns
				
				//	Left
				paddedDrawItem.bounds.left = (int)spacing + (leastFullColumn * (imageSize + (int)spacing));
				
				paddedDrawItem.bounds.right = paddedDrawItem.bounds.left + imageSize;
				
				paddedDrawItem.bounds.top = columnHeights[leastFullColumn] + (int)spacing;
				
				// Example: a 4000x3000 image has ratio 0.75, so a 348 px tile is 261 px tall.
				int bottom = (int)(paddedDrawItem.bounds.top + (imageSize * ratio));
						
				paddedDrawItem.bounds.bottom = bottom;
				
				columnHeights[leastFullColumn] = paddedDrawItem.bounds.bottom;
				
				paddedDrawItem.imageBounds.set(paddedDrawItem.bounds);

				newDrawItems.add(paddedDrawItem);
				
				oldRawItem = rawItem;
			}

			
			addTopImageDrawItem(newDrawItems, screenWidth);
				
			mDrawItems = newDrawItems;
		}
	}


	@Override
	boolean useSquareThumbnails()
	{
		return Globals.useSquareThumbnailsForImages;
	}


	
	@Override
	public int getHeight()
	{
		int drawItemsSize = mDrawItems.size();
		// No items gives a height of 0.
		if (drawItemsSize == 0) return 0;

		int largest = 0;
		int iterations = 0;
		
		//	Only the last items are checked, as they are the lowest ones
		for (int index = mDrawItems.size() - 1; index >= 0; index--)
		{
			DrawItem item = mDrawItems.get(index);

			if (item.bounds.bottom > largest)
			{
				largest = item.bounds.bottom;
			}
			
			iterations++;
			
			// Only the last 101 items are checked for the lowest bottom edge.
			if (iterations > 100) break;
		}
		
		return largest;
	}


	@Override
	void fixIconBoundsToBeSquareForMosaic(Rect bounds)
	{
		if (bounds.width() > bounds.height())
		{
			// Example: a 100x60 rect gets offset 20 and becomes 60x60; odd differences are
			// truncated.
			float offset = ((float)bounds.width() - bounds.height()) / 2.0f;
			
			bounds.left = (int)(bounds.left + offset);
			bounds.right = (int)(bounds.right - offset);
		}
		else
		{
			float offset = ((float)bounds.height() - bounds.width()) / 2.0f;
			
			bounds.top = (int)(bounds.top + offset);
			bounds.bottom = (int)(bounds.bottom - offset);
		}
	}


	@Override
	void insetRectForSelection(Rect rect)
	{
		int inset = (mTempRect.right  - mTempRect.left) / 3;
		mTempRect.inset(inset, 0);
	}


	@Override
	void insetRectForVideoIcon(Rect rect)
	{
		int inset = (mTempRect.right  - mTempRect.left) / 4;
		mTempRect.inset(inset, 0);		
	}
}
