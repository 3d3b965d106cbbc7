/*
 * Lays out and paints folders as a one-column list. Each row shows a square thumbnail of the
 * folder's first image, or a folder graphic when it has none, and to its right the folder name,
 * image count and path. recreateDrawItems builds a fresh list of rows. recalculateDrawItems
 * rewrites the bounds of the existing rows in place, so mDrawItems must already hold rows for the
 * given items in the same order. drawItem paints one row.
 */
package com.dordavio.quicksimplegallery.painters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.MyStaticLayout;
import com.dordavio.quicksimplegallery.classes.Spanny;
import com.dordavio.quicksimplegallery.drawing.DrawItem;
import com.dordavio.quicksimplegallery.drawing.FolderDrawItem;
import com.dordavio.quicksimplegallery.views.ListOfSomethingView;

import java.util.ArrayList;

public class ListFolderPainter extends BaseFolderPainter {

	private RectF mTempRectF = new RectF();
	/**
	 * Shared paint reconfigured on every draw and copied into a TextPaint for layout.
	 */
	private Paint mTextPaint = new Paint();
	/**
	 * Theme text colours read once at construction: the darker one for the name, the lighter one
	 * for the count and path.
	 */
	private int mLighterTextColor;
	private int mDarkerTextColor;

	public ListFolderPainter(ListOfSomethingView view, Context context) {
		super(view, context);
		mLighterTextColor = Globals.mThemeItems.getListViewTextLighterColor(context);
		mDarkerTextColor = Globals.mThemeItems.getListViewTextDarkerColor(context);
	}

	@Override
	public void recreateDrawItems(ArrayList<?> items, int w, Context context) {

		if (items == null) {
			mDrawItems.clear();
			return;
		}

		// A new list is built and only swapped into mDrawItems at the end.
		ArrayList<DrawItem> drawItems = new ArrayList<DrawItem>();

		int numColumns = getNumColumns();

		int imageSize = getListItemHeight();
		int spacing = (int)getHorizontalSpacing();

		int curColumn = 0;
		int curRow = 0;
		
		int size = items.size();

		for (int i = 0; i < size; i++) {
			FolderAdapterItem item = (FolderAdapterItem) items.get(i);
			FolderDrawItem drawItem = new FolderDrawItem(item);

			// Row width removes numColumns + 1 gaps; with one column that is w minus two spacings.
			int imageSizeW = (int) ((w - (numColumns + 1)
					* getHorizontalSpacing()) / numColumns);
			
			// Rows stack with a spacing above each: row r starts at r * height + (r + 1) *
			// spacing, e.g. height 200 and spacing 8 put row 2 at 424.
			drawItem.bounds.left = (curColumn * imageSizeW) + ((curColumn + 1) * spacing);
			drawItem.bounds.right = drawItem.bounds.left + imageSizeW;

			drawItem.bounds.top = (curRow * imageSize) + ((curRow + 1) * spacing);
			drawItem.bounds.bottom = drawItem.bounds.top + imageSize;

			// The image area is a square of the row height at the row's left edge, and the text
			// goes to its right.
			drawItem.imageBounds.set(drawItem.bounds);
			drawItem.imageBounds.right = drawItem.imageBounds.left + imageSize;

			// The computed bounds are also stored as the fixed bounds used during reordering.
			drawItem.fixedBoundsWhenReordering.set(drawItem.bounds);

			drawItems.add(drawItem);

			curColumn++;
			if (curColumn >= numColumns) {
				curRow++;
				curColumn = 0;
			}
		}
		
		addTopImageDrawItem(drawItems, w);

		mDrawItems = drawItems;
	}

	
	
	
	
	/**
	 * Applies the same geometry as recreateDrawItems to the draw items already in mDrawItems,
	 * matched by index, so those objects and their cached layouts are kept.
	 */
	@Override
	public void recalculateDrawItems(ArrayList<?> items, int w, Context context) {

		if (items == null) {
			mDrawItems.clear();
			return;
		}

		int numColumns = getNumColumns();

		int imageSize = getListItemHeight();
		int spacing = (int)getHorizontalSpacing();

		int curColumn = 0;
		int curRow = 0;
		
		int size = items.size();

		for (int i = 0; i < size; i++) {
			// Reads by index, so mDrawItems needs at least items.size() entries or this throws.
			DrawItem drawItem = mDrawItems.get(i);

			int imageSizeW = (int) ((w - (numColumns + 1)
					* getHorizontalSpacing()) / numColumns);
			
			drawItem.bounds.left = (curColumn * imageSizeW) + ((curColumn + 1) * spacing);
			drawItem.bounds.right = drawItem.bounds.left + imageSizeW;

			drawItem.bounds.top = (curRow * imageSize) + ((curRow + 1) * spacing);
			drawItem.bounds.bottom = drawItem.bounds.top + imageSize;

			drawItem.imageBounds.set(drawItem.bounds);
			drawItem.imageBounds.right = drawItem.imageBounds.left + imageSize;

			drawItem.fixedBoundsWhenReordering.set(drawItem.bounds);

			curColumn++;
			if (curColumn >= numColumns) {
				curRow++;
				curColumn = 0;
			}
		}
	}
	
	
	
	@Override
	public void drawItem(Canvas canvas, FolderDrawItem drawItem) {
		
		if (drawItem == null) {
			return;
		}

		FolderAdapterItem folderItem = drawItem.mFolderItem;
		ImageAdapterItem imageItem = null;

		// The folder's first image serves as its thumbnail; an empty folder falls through to
		// drawFolder.
		if (folderItem.mImages.size() > 0) {
			imageItem = folderItem.mImages.get(0);
		}

		if (imageItem != null) {

			Bitmap thumbnail = getBitmap(drawItem, imageItem);

			Drawable thumbDrawable = getAnimatedThumbnail(drawItem, imageItem);

			mPaint.setColor(Color.WHITE);

			// Draws the bitmap into its computed destination, or the animated drawable there
			// instead; without a bitmap, the drawable alone fills the image bounds.
			if (thumbnail != null) {
				mTempRectF.set(drawItem.bounds);

				setBitmapSourceRectangle(thumbnail, drawItem);
				setBitmapDestRectangle(thumbnail, drawItem);

				if (thumbDrawable == null) {
					canvas.drawBitmap(thumbnail, mBitmapSourceRect,
							mBitmapDestRect, mPaint);
				} else {
					drawAnimatedThumbnail(canvas, thumbDrawable, mBitmapDestRect);
				}

			} else {
				if (thumbDrawable != null) {
					drawAnimatedThumbnail(canvas, thumbDrawable, drawItem.imageBounds);
				}
			}

		} else {

			drawFolder(canvas, drawItem);

		}

		// Draw the selection
		drawSelection(canvas, drawItem);

		// Draw the overlay icons
		drawOverlayIcons(canvas, drawItem);

		// Draw the reorder icons
		drawCustomReordering(canvas, drawItem);
		
		// Draw folder name and children amount
		mTextPaint.setColor(mDarkerTextColor);
		// Text size grows with the image width but never drops below 15dp.
		int textSize = (int) Math.max(drawItem.imageBounds.width() / 10.0f,
				CommonFunctions.getPixelsFromDip(15));
		mTextPaint.setTextSize(textSize);

		TextPaint textPaint = new TextPaint(mTextPaint);

		// The text layout is built once per draw item and reused on later draws; its width is what
		// remains of the row after the image and five spacings.
		if (drawItem.mStaticLayout == null) {
			
			Spanny nameSpanny = new Spanny();
			nameSpanny.append(drawItem.mFolderItem.mFolderName);

			// The count and line break use the lighter colour, then a 5dp-tall empty line leaves a
			// small gap before the 11dp path.
			nameSpanny.append(" (" + drawItem.mFolderItem.mImages.size() + ")\n", new ForegroundColorSpan(mLighterTextColor));
			
			nameSpanny.append("\n", new ForegroundColorSpan(mLighterTextColor), new AbsoluteSizeSpan((int)CommonFunctions.getPixelsFromDip(5)));

			nameSpanny.append(drawItem.mFolderItem.mFolderPath, new ForegroundColorSpan(mLighterTextColor), new AbsoluteSizeSpan((int)CommonFunctions.getPixelsFromDip(11)));

			drawItem.mStaticLayout = new MyStaticLayout(nameSpanny, textPaint,
					(int)(drawItem.bounds.width() - drawItem.imageBounds.width() - 5 * getHorizontalSpacing()),
					Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);

		}

		canvas.save();

		// Centres the text block vertically in the row, e.g. row height 200 and layout height 120
		// give an offset of 40; horizontally it starts four spacings right of the image.
		int offsetY = (drawItem.bounds.height() - drawItem.mStaticLayout.getHeight()) / 2;
		canvas.translate(drawItem.imageBounds.right +  4 * getHorizontalSpacing(), drawItem.imageBounds.top
				+ offsetY);
		
		drawItem.mStaticLayout.draw(canvas);

		canvas.restore();
		
		
	}

	/**
	 * A single column, which the row-width formulas above depend on.
	 */
	@Override
	public int getNumColumns() {
		return 1;
	}

	@Override
	public float getOverlayIconWidthRatio() {
		return 0.2f;
	}

	@Override
	public boolean isGridPainter() {
		return false;
	}
	
}
