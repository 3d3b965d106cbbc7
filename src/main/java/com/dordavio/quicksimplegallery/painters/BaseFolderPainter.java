/*
 * Lays out folder tiles as a square grid and paints the visible ones, with status icons drawn over
 * each tile. recreateDrawItems builds one FolderDrawItem per adapter item, sized by getImageSize
 * and getNumColumns, and may then push every tile down to make room for a TopImageDrawItem at
 * index 0. recalculateDrawItems moves the existing items in place. draw holds Globals.drawMutex
 * while it finds the visible range of mDrawItems and paints a dragged folder last. The overlay
 * icon painters share two position cursors that drawOverlayIcons resets for each tile, and each
 * icon is loaded from SVG on first use and kept in a field.
 */
package com.dordavio.quicksimplegallery.painters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.SvgIconManager;
import com.dordavio.quicksimplegallery.drawing.DrawItem;
import com.dordavio.quicksimplegallery.drawing.FolderDrawItem;
import com.dordavio.quicksimplegallery.drawing.TopImageDrawItem;
import com.dordavio.quicksimplegallery.metadata.MetadataManager;
import com.dordavio.quicksimplegallery.views.ListOfFoldersAndImagesView;
import com.dordavio.quicksimplegallery.views.ListOfSomethingView;

import java.util.ArrayList;

public class BaseFolderPainter extends BasePainter {
	/**
	 * Scratch rectangle reused by drawFolder so no Rect is allocated per frame; the catch block
	 * there also reads it to report the failing size.
	 */
	private Rect mTempBoundsRect = new Rect();
	RectF mDestClipRectF = new RectF();
	Path mFillPath = new Path();
	/**
	 * Cached folder icon, created only once the view has a width; see getFolderButtonDrawable.
	 */
	private BitmapDrawable mFolderButtonBitmapDrawable;
	private BitmapDrawable mLockedFolderDrawable;
	/**
	 * X coordinate where the next right-side overlay icon ends. drawOverlayIcons resets it per
	 * tile, and each right-side icon drawn moves it left by its own width.
	 */
	private int mIconPositionRightSide = 0;
	private BitmapDrawable mNewFolderDrawable;
	private BitmapDrawable mPinDrawable;
	private BitmapDrawable mSdCardDrawable;
	private BitmapDrawable mHiddenFolderDrawable;
	private BitmapDrawable mRecycleBinDrawable;
	/**
	 * X coordinate where the next left-side overlay icon starts. In this class only
	 * drawFavoriteIcon uses it, moving it right after drawing.
	 */
	private int mIconPositionLeftSide = 0;
	private BitmapDrawable mCustomLocationDrawable;
	/**
	 * 5dp converted to pixels once, when the class is loaded.
	 */
	private static final int OVERLAY_ICON_HORIZONTAL_OFFSET = (int)CommonFunctions.getPixelsFromDip(5);
	private static final int OVERLAY_ICON_VERTICAL_OFFSET = (int)CommonFunctions.getPixelsFromDip(5);
	
	/**
	 * Stays 0 unless the Context constructor fills it from the theme. It becomes the tint of the
	 * cached folder icon.
	 */
	private int mFolderIconColor = 0;
	
	BaseFolderPainter(ListOfSomethingView view, Context context) {
		super(view);
		mFolderIconColor = Globals.mThemeItems.getFolderIconColor(context);
	}
	
	BaseFolderPainter(ListOfSomethingView view) {
		super(view);
	}
	
	@Override
	public void recreateDrawItems(ArrayList<?> items, int recyclerViewWidth, Context context) {
		ArrayList<DrawItem> newItems = new ArrayList<>();
		
		int imageSize = this.getImageSize(recyclerViewWidth);
		int numColumns = this.getNumColumns();
		int horizontalSpacing = (int)getHorizontalSpacing();
		// Vertical spacing also reads getHorizontalSpacing, so gaps between rows equal gaps
		// between columns.
		int verticalSpacing = (int)getHorizontalSpacing();
		
		int index = 0;
		int verticalSkips = 0;
		int size = items.size();
		for (int i = 0; i < size; i++) {
			FolderAdapterItem folderAdapterItem = (FolderAdapterItem)items.get(i);			
			FolderDrawItem item = new FolderDrawItem(folderAdapterItem);
			item.bounds.left = imageSize * index + (index + 1) * horizontalSpacing;
			item.bounds.right = item.bounds.left + imageSize;
			item.bounds.top = imageSize * verticalSkips + (verticalSkips + 1) * verticalSpacing;
			item.bounds.bottom = item.bounds.top + imageSize;
			// imageBounds and fixedBoundsWhenReordering both start as copies of the cell.
			item.imageBounds.set(item.bounds);
			item.fixedBoundsWhenReordering.set(item.bounds);
			
			newItems.add(item);
			
			index++;
			// When index reaches numColumns, the next item wraps to column 0 of the next row.
			if (index >= numColumns) {
				verticalSkips++;
				index = 0;
			}
		}
		
		// Runs after the grid is placed, because it shifts every tile already in the list down by
		// the header height.
		addTopImageDrawItem(newItems, recyclerViewWidth);
				
		// The whole list is replaced, so previous draw items are dropped.
		mDrawItems = newItems;
	}

  @Override
	public void recalculateDrawItems(ArrayList<?> items, int recyclerViewWidth, Context context) {
		ArrayList<DrawItem> newItems = new ArrayList<>();
		
		int imageSize = this.getImageSize(recyclerViewWidth);
		int numColumns = this.getNumColumns();
		int horizontalSpacing = (int)getHorizontalSpacing();
		int verticalSpacing = (int)getHorizontalSpacing();
		
		int currentItemIndex = 0;
		int verticalCount = 0;
		int size = mDrawItems.size();
		for (int i = 0; i < size; i++) {
			DrawItem item = mDrawItems.get(i);
			item.bounds.left = imageSize * currentItemIndex + (currentItemIndex + 1) * horizontalSpacing;
			item.bounds.right = item.bounds.left + imageSize;
			item.bounds.top = imageSize * verticalCount + (verticalCount + 1) * verticalSpacing;
			item.bounds.bottom = item.bounds.top + imageSize;
			item.imageBounds.set(item.bounds);
			item.fixedBoundsWhenReordering.set(item.bounds);
			
			currentItemIndex++;
			if (currentItemIndex >= numColumns) {
				verticalCount++;
				currentItemIndex = 0;
			}
		}
	}
	
	@Override
	public void draw(Canvas canvas, int screenTop, int screenBottom) {
		// Holding Globals.drawMutex keeps mDrawItems and item bounds from being read halfway
		// through a change made under the same lock.
		synchronized(Globals.drawMutex) {
			prepareTopImageItem();
			
			// A faster technique to skip too many images
			int numPasses = 100;
			int startingIndex = 0;
			int size = mDrawItems.size();
			for (int i = 0; i < size; i+= numPasses) {
				if (mDrawItems.get(i).bounds.bottom >= screenTop) {
					startingIndex = i - numPasses;
					break;
				}
			}
			
			// Backs up one more row so that tiles sharing a row with the first visible one are not
			// skipped.
			startingIndex -= this.getNumColumns();
			if (startingIndex < 0) {
				startingIndex = 0;
			}
			
			DrawItem draggedView = null;
			DrawItem firstVisibleItem = null;
	    boolean atLeastOneItemVisible = false;
	    
	    for (int i = startingIndex; i < size; i++) {
	    	DrawItem item = mDrawItems.get(i);
		    boolean isAtLeastPartiallyVisible = false;
		    	      
				// These four flags cover three cases: top inside the screen, bottom inside the
				// screen, or the item spanning the whole screen.
				boolean topIsAbove = item.bounds.top >= screenTop;
				boolean topIsBelow = item.bounds.top <= screenBottom;
				boolean bottomIsAbove = item.bounds.bottom >= screenTop;
				boolean bottomIsBelow = item.bounds.bottom <= screenBottom;
				// Items that stretch partially above or below -- AND ALSO
				// items that start above the screen and end below it
				if (((topIsAbove) && (topIsBelow))
					|| ((bottomIsAbove) && (bottomIsBelow))
					|| ((!topIsAbove) && (!bottomIsBelow))) {
					isAtLeastPartiallyVisible = true;
				}
	      
				if (isAtLeastPartiallyVisible) {
					atLeastOneItemVisible = true;
					if (firstVisibleItem == null) {
						firstVisibleItem = item;
					} 
					if (item.isDragged) {
						draggedView = item;
					}
					
					// Folder tiles go through drawItem and other items, such as the top image,
					// draw themselves. The dragged tile is skipped here because draggedView was
					// just set to it.
					if (item instanceof FolderDrawItem) {
						if (item != draggedView) {
							drawItem(canvas, (FolderDrawItem)item);
						}
					} else {
						item.draw(canvas, null, screenTop);
					}
				}
				else {
					// Items are laid out in row order, so the first invisible item after a visible
					// run is below the screen and the loop can stop.
					if (atLeastOneItemVisible) {
						break;
					}
				}
	    }
	    
  		// The dragged tile is drawn after all others so it appears on top of them.
  		if (draggedView != null) {
  			if (draggedView instanceof FolderDrawItem) {
  				drawItem(canvas, (FolderDrawItem)draggedView);
  			}
  		}
		}
	}
	
	float getHorizontalSpacing() {
		// 3dp is truncated to whole pixels before being returned as a float.
		return (int)CommonFunctions.getPixelsFromDip(3);
	}
	
	/**
	 * Picks the nested or top-level column setting, and landscape when the view is wider than
	 * tall. A value of 0 or less means none is set yet: the count is derived as view width / 160dp
	 * (1080px at density 3 gives 1080/480 = 2), then stored in the matching Globals field and
	 * saved to preferences. A derived 0, for a view narrower than 160dp or not yet measured,
	 * returns 1 without saving.
	 */
	int getNumColumns() {
		int numColumnsPortrait = Globals.mNumberOfFolderGridColumnsPortrait;
		int numColumnsLandscape = Globals.mNumberOfFolderGridColumnsLandscape;
		
		if (mView instanceof ListOfFoldersAndImagesView) {
			numColumnsPortrait = Globals.mNumberOfNestedFolderGridColumnsPortrait;
			numColumnsLandscape= Globals.mNumberOfNestedFolderGridColumnsLandscape;
		}
		int numColumns = numColumnsPortrait;
		if (mView.getWidth() > mView.getHeight()) {
			numColumns = numColumnsLandscape;
		}
		
		if (numColumns <= 0) {
			numColumns = (int)(mView.getWidth() / CommonFunctions.getPixelsFromDip(160));
			if (numColumns <= 0) {
				return 1;
			}
			
			if (mView.getWidth() > mView.getHeight()) {
			  if (mView instanceof ListOfFoldersAndImagesView) {
			  	Globals.mNumberOfNestedFolderGridColumnsLandscape = numColumns;
			  } else {
			  	Globals.mNumberOfFolderGridColumnsLandscape = numColumns;
			  }
			} else {
			  if (mView instanceof ListOfFoldersAndImagesView) {
			  	Globals.mNumberOfNestedFolderGridColumnsPortrait = numColumns;
			  } else {
			  	Globals.mNumberOfFolderGridColumnsPortrait = numColumns;
			  }
			}
			CommonFunctions.savePreferences(Globals.mApplicationContext);
		}
		
		return numColumns;
	}
	
	int getImageSize(int recyclerViewWidth) {
		// Width minus (columns + 1) gaps, split evenly and truncated; the remainder of the
		// division is left unused at the right edge.
		return (int)((recyclerViewWidth - getHorizontalSpacing() * (getNumColumns() + 1)) / getNumColumns());
	}
	
	/**
	 * The following getters each build their white SVG icon on first call and return the cached
	 * instance after that.
	 */
	private BitmapDrawable getNewFolderDrawable() {
		if (mNewFolderDrawable == null) {
			mNewFolderDrawable = SvgIconManager.getSvgIcon(Globals.mApplicationContext, R.raw.svg_new_folder2, Color.WHITE);
		}
		return mNewFolderDrawable;
	}
	
	private BitmapDrawable getPinIcon() {
		if (mPinDrawable == null) {
			mPinDrawable = SvgIconManager.getSvgIcon(Globals.mApplicationContext, R.raw.svg_pin, Color.WHITE);
		}
		return mPinDrawable;
	}
	
	private BitmapDrawable getLockedFolderDrawable() {
		if (mLockedFolderDrawable == null) {
			// Unlike the other icons, the lock is tinted white or black by the dark-theme setting
			// and rendered at 40dp.
			mLockedFolderDrawable = SvgIconManager.getSvgIcon(Globals.mApplicationContext, R.raw.svg_lock_full, Globals.mThemeItems.getIsDarkTheme(Globals.mApplicationContext) ? Color.WHITE : Color.BLACK, (int)CommonFunctions.getPixelsFromDip(40f), false, true);
		}
		return mLockedFolderDrawable;
	}
	
	private BitmapDrawable getSdCardIcon() {
		if (mSdCardDrawable == null) {
			mSdCardDrawable = SvgIconManager.getSvgIcon(Globals.mApplicationContext, R.raw.svg_sd, Color.WHITE);
		}
		return mSdCardDrawable;
	}
	
	private BitmapDrawable getCustomLocationIcon() {
		if (mCustomLocationDrawable == null) {
			mCustomLocationDrawable = SvgIconManager.getSvgIcon(Globals.mApplicationContext, R.raw.svg_folder_gear, Color.WHITE);
		}
		return mCustomLocationDrawable;
	}
	
	private BitmapDrawable getHiddenStatusIcon() {
		if (mHiddenFolderDrawable == null) {
			mHiddenFolderDrawable = SvgIconManager.getSvgIcon(Globals.mApplicationContext, R.raw.svg_eye_off, Color.WHITE);
		}
		return mHiddenFolderDrawable;
	}
	
	private BitmapDrawable getRecycleBinIcon() {
		if (mRecycleBinDrawable == null) {
			mRecycleBinDrawable = SvgIconManager.getSvgIcon(Globals.mApplicationContext, R.raw.svg_delete_outline, Color.WHITE);
		}
		return mRecycleBinDrawable;
	}
	
	/**
	 * Overlay icons are 10% of the tile width wide.
	 */
	public float getOverlayIconWidthRatio() {
		return .1f;
	}
	
	void drawOverlayIcons(Canvas canvas, FolderDrawItem item) {
		// Both cursors start 5dp inside the tile edges. Right-side icons stack leftward in the
		// call order below, each touching the last, and the favorite icon goes on the left.
		mIconPositionRightSide = item.imageBounds.right - OVERLAY_ICON_HORIZONTAL_OFFSET;
		mIconPositionLeftSide = item.imageBounds.left + OVERLAY_ICON_HORIZONTAL_OFFSET;
		drawNewFolderIcon(canvas, item);
		drawPinnedIcon(canvas, item);
		drawSdCardIcon(canvas, item);
		drawHiddenStatusIcon(canvas, item);
		drawRecycleBinStatusIcon(canvas, item);
		drawFavoriteIcon(canvas, item);
		
	}	
	
	void drawFavoriteIcon(Canvas canvas, FolderDrawItem item) {
		boolean isFavoriteFolder = MetadataManager.isFavoriteFolder(item.mFolderItem.mFolderPath);
		if (isFavoriteFolder == false) {
			return;
		}
	
		BitmapDrawable drawable = this.getFavoriteDrawable();
		// The favorite icon is 1.3 times the normal overlay width; a 348px tile gives 348 * 0.1 *
		// 1.3 = 45.24, truncated to 45.
		int drawableWidth = (int)(item.imageBounds.width() * this.getOverlayIconWidthRatio() * 1.3);
		// The height keeps the bitmap's aspect ratio at the computed width.
		int drawableHeight = (int)(drawableWidth * ((float)drawable.getBitmap().getHeight() / drawable.getBitmap().getWidth()));
		drawable.setBounds(mIconPositionLeftSide, item.imageBounds.top + OVERLAY_ICON_VERTICAL_OFFSET, mIconPositionLeftSide + drawableWidth, item.imageBounds.top + drawableHeight + OVERLAY_ICON_VERTICAL_OFFSET);	  
		drawable.draw(canvas);
		mIconPositionLeftSide += drawableWidth;
	}
	
	private void drawNewFolderIcon(Canvas canvas, FolderDrawItem item) {
		boolean isNewFolder = item.mFolderItem.mIsNewFolder;
		if (isNewFolder == false) {
			return;
		}
	
		BitmapDrawable drawable = this.getNewFolderDrawable();
		// A 348px tile gives 34.8, truncated to 34px; the cursor then moves left by the same 34.
		int drawableWidth = (int)(item.imageBounds.width() * this.getOverlayIconWidthRatio());
		int drawableHeight = (int)(drawableWidth * ((float)drawable.getBitmap().getHeight() / drawable.getBitmap().getWidth()));
		drawable.setBounds(mIconPositionRightSide - drawableWidth, item.imageBounds.top + OVERLAY_ICON_VERTICAL_OFFSET, mIconPositionRightSide, item.imageBounds.top + drawableHeight + OVERLAY_ICON_VERTICAL_OFFSET);
		  
		drawable.draw(canvas);
		mIconPositionRightSide -= drawableWidth;
	}
	
	private void drawPinnedIcon(Canvas canvas, FolderDrawItem item) {
		String folderPath = item.mFolderItem.mFolderPath;
		boolean isPinnedFolder = Globals.mPinnedFolders.contains(folderPath);
		if (isPinnedFolder == false) {
			return;
		}
		
		BitmapDrawable drawable = this.getPinIcon();
		int drawableWidth = (int)(item.imageBounds.width() * this.getOverlayIconWidthRatio());
		int drawableHeight = (int)(drawableWidth * ((float)drawable.getBitmap().getHeight() / drawable.getBitmap().getWidth()));
		drawable.setBounds(mIconPositionRightSide - drawableWidth, item.imageBounds.top + OVERLAY_ICON_VERTICAL_OFFSET, mIconPositionRightSide, item.imageBounds.top + drawableHeight + OVERLAY_ICON_VERTICAL_OFFSET);		  
		drawable.draw(canvas);
		mIconPositionRightSide -= drawableWidth;
	}
	
	private void drawSdCardIcon(Canvas canvas, FolderDrawItem item) {
		// Internal storage gets no icon, SD card gets the SD icon, and every other location type
		// gets the custom-location icon.
		if (((FolderAdapterItem)item.getAdapterItem()).mStorageLocationType == Globals.StorageLocationType.INTERNAL_STORAGE) {
			return;
		}
		
		BitmapDrawable drawable = null;
		if (((FolderAdapterItem)item.getAdapterItem()).mStorageLocationType == Globals.StorageLocationType.SD_CARD) {
			drawable = this.getSdCardIcon();
		} else {
			drawable = this.getCustomLocationIcon();
		}
		int drawableWidth = (int)(item.imageBounds.width() * this.getOverlayIconWidthRatio());
		int drawableHeight = (int)(drawableWidth * ((float)drawable.getBitmap().getHeight() / drawable.getBitmap().getWidth()));
		drawable.setBounds(mIconPositionRightSide - drawableWidth, item.imageBounds.top + OVERLAY_ICON_VERTICAL_OFFSET, mIconPositionRightSide, item.imageBounds.top + drawableHeight + OVERLAY_ICON_VERTICAL_OFFSET);
		  
		drawable.draw(canvas);
		mIconPositionRightSide -= drawableWidth;
	}
	
	private void drawHiddenStatusIcon(Canvas canvas, FolderDrawItem item) {
		boolean isHidden = ((FolderAdapterItem)item.getAdapterItem()).mIsHidden;
		if (isHidden == false) {
			return;
		}
		
		BitmapDrawable drawable = this.getHiddenStatusIcon();
		int drawableWidth = (int)(item.imageBounds.width() * this.getOverlayIconWidthRatio());
		int drawableHeight = (int)(drawableWidth * ((float)drawable.getBitmap().getHeight() / drawable.getBitmap().getWidth()));
		drawable.setBounds(mIconPositionRightSide - drawableWidth, item.imageBounds.top + OVERLAY_ICON_VERTICAL_OFFSET, mIconPositionRightSide, item.imageBounds.top + drawableHeight + OVERLAY_ICON_VERTICAL_OFFSET);
		  
		drawable.draw(canvas);
		mIconPositionRightSide -= drawableWidth;
	}
	
	private void drawRecycleBinStatusIcon(Canvas canvas, FolderDrawItem item) {
		boolean isRecycleBin = item.mFolderItem.mIsRecycleBin;
		if (isRecycleBin == false) {
			return;
		}
		
		BitmapDrawable drawable = this.getRecycleBinIcon();
		int drawableWidth = (int)(item.imageBounds.width() * this.getOverlayIconWidthRatio());
		int drawableHeight = (int)(drawableWidth * ((float)drawable.getBitmap().getHeight() / drawable.getBitmap().getWidth()));
		drawable.setBounds(mIconPositionRightSide - drawableWidth, item.imageBounds.top + OVERLAY_ICON_VERTICAL_OFFSET, mIconPositionRightSide, item.imageBounds.top + drawableHeight + OVERLAY_ICON_VERTICAL_OFFSET);
		  
		drawable.draw(canvas);
		mIconPositionRightSide -= drawableWidth;
	}
	
	@Override
	boolean useSquareThumbnails() {
		return Globals.useSquareThumbnailsForFolders;
	}
	
	/**
	 * Scales the drawable through the canvas rather than its bounds, centred on the tile and
	 * clipped to it.
	 */
	void drawAnimatedThumbnail(Canvas canvas, Drawable thumbnailDrawable, Rect imageBounds) {
		int drawableWidth = thumbnailDrawable.getIntrinsicWidth();
		int drawableHeight = thumbnailDrawable.getIntrinsicHeight();
		
		// Drawables with no intrinsic size (reported as zero or negative) cannot be scaled, so
		// nothing is drawn.
		if ((drawableWidth <= 0)  || (drawableHeight <= 0)) {
			return;
		}
		
		float scale = 0f;		
		boolean fillTile = this.useSquareThumbnails();
		// The larger scale fills the tile and crops, and the smaller one fits inside it. Example:
		// a 200x100 drawable in a 348x348 tile gives scaleX 1.74 and scaleY 3.48; filling uses
		// 3.48 for a 696x348 image cropped at the sides, and fitting uses 1.74 for 348x174 centred
		// vertically.
		if (fillTile) {
			float scaleX = imageBounds.width() / (float)drawableWidth;
			float scaleY = imageBounds.height() / (float)drawableHeight;
			scale = Math.max(scaleX, scaleY);
		}
		else {
			float scaleX = imageBounds.width() / (float)drawableWidth;
			float scaleY = imageBounds.height() / (float)drawableHeight;
			scale = Math.min(scaleX, scaleY);
		}
		
		int scaledWidth = Math.round(drawableWidth * scale);
		int scaledHeight = Math.round(drawableHeight * scale);
		
		int left = imageBounds.centerX() - (scaledWidth / 2);
		int top = imageBounds.centerY() - (scaledHeight / 2);

		// save and restore bracket the clip, translate and scale so later drawing on this canvas
		// is unaffected.
		canvas.save();
		canvas.clipRect(imageBounds);
		
		// The canvas is scaled, so the drawable keeps its intrinsic size
		canvas.translate(left, top);
		canvas.scale(scale, scale);
		thumbnailDrawable.setBounds(0, 0, drawableWidth, drawableHeight);
		thumbnailDrawable.draw(canvas);

		canvas.restore();		
	}
	
	/**
	 * Draws the folder symbol only inside ListOfFoldersAndImagesView, inset by a fifth of the tile
	 * width on every side. A 348px tile is inset by 69, leaving a 210px square.
	 */
	void drawFolder(Canvas canvas, DrawItem item) {
		try {		
			if (mView instanceof ListOfFoldersAndImagesView) {
				Drawable folder = getFolderButtonDrawable();
				if (folder == null) {
					return;
				}
				
				mTempBoundsRect.set(item.imageBounds);
				mTempBoundsRect.inset(item.imageBounds.width() / 5, item.imageBounds.width() / 5);
				
				folder.setBounds(mTempBoundsRect);
				try {
					// A RuntimeException thrown while drawing the icon is swallowed, so one failed
					// tile does not stop the frame.
					folder.draw(canvas);
				} catch (java.lang.RuntimeException e) {
					
				}
			}
		} catch (Exception e) {
			// Any other exception stores the scratch rectangle and icon sizes in
			// Globals.mExtendedDebugData before being rethrown.
			Drawable folder = getFolderButtonDrawable();
			Globals.mExtendedDebugData = "mTempBoundsRect.width=" + mTempBoundsRect.width() + ", height=" + mTempBoundsRect.height() + ", " + folder.getIntrinsicWidth() + ", " + folder.getIntrinsicHeight();
			throw e;
		}
	}
	
	private Drawable getFolderButtonDrawable() {
		// Returning null while the view has no width keeps a zero-sized icon from being cached.
		// The icon is sized to half the view width at first creation and is not resized later.
		if (mView.getWidth() == 0) {
			return null;
		}
		if (mFolderButtonBitmapDrawable == null) {
			mFolderButtonBitmapDrawable = SvgIconManager.getSvgIcon(Globals.mApplicationContext, R.raw.svg_folder, mFolderIconColor, mView.getWidth() / 2);
		}
		return mFolderButtonBitmapDrawable;
	}
	
	Bitmap getBitmap(FolderDrawItem drawItem, ImageAdapterItem coverImageAdapterItem) {
		Bitmap b;
		// A cover path chosen through mCoverImageManager comes first. Without one, a locked folder
		// shows the lock icon's bitmap, and any other folder uses the thumbnail of the supplied
		// cover image item.
		String cachedThumbnail = Globals.mCoverImageManager.getCoverImageForPath(drawItem.mFolderItem.mFolderPath); 
		if (cachedThumbnail != null) {
			b = Globals.mThumbnailsManager.getThumbnailForPath(cachedThumbnail, null, 1);
		} else {
			if (Globals.mLockedFolders.contains(drawItem.mFolderItem.mFolderPath)) {
				b = getLockedFolderDrawable().getBitmap();
			}
			else {
				b = Globals.mThumbnailsManager.getThumbnailForPath(coverImageAdapterItem.imagePath, coverImageAdapterItem, 1);
			}
		}
		return b;
	}
	
	Drawable getAnimatedThumbnail(FolderDrawItem drawItem, ImageAdapterItem coverImageAdapterItem) {
		String imagePath = null;
		String cachedThumbnail = Globals.mCoverImageManager.getCoverImageForPath(drawItem.mFolderItem.mFolderPath); 
		if (cachedThumbnail != null) {
			imagePath = cachedThumbnail;
		} else {
			// Same order as getBitmap, except that a locked folder without a chosen cover passes a
			// null path.
			if (Globals.mLockedFolders.contains(drawItem.mFolderItem.mFolderPath)) {
			}
			else {
				imagePath = coverImageAdapterItem.imagePath;
			}
		}
		
		// The larger side of the tile is passed as the size for the animated thumbnail.
		return drawItem.mFolderItem.getAnimatedThumbnail(imagePath, mView, Math.max(drawItem.imageBounds.width(), drawItem.imageBounds.height()));
	}
	
	void addTopImageDrawItem(ArrayList<DrawItem> items, int recyclerViewWidth) {
		// Each early return leaves the list unchanged: the feature is off, no processor or view is
		// set, the view lacks a grandparent, or that grandparent is wider than tall.
		if (Globals.showTopHereImage == false) {
			return;
		}

		if (mTopImagePainterProcessor == null) {
			return;
		}
		
		if (mTopImagePainterProcessor.useTopCoverImageForFolders() == false) {
			return;
		}
		
		if (mView == null) {
			return;
		}
		if (mView.getParent() == null) {
			return;
		}
		if (mView.getParent().getParent() == null) {
			return;
		}
		
		// The shape test uses the measured size of the view's grandparent, which must be a View
		// for this cast.
		int height = ((View)mView.getParent().getParent()).getMeasuredHeight();
		int width = ((View)mView.getParent().getParent()).getMeasuredWidth();
		if (height < width) {
			return;
		}
		
		TopImageDrawItem item = new TopImageDrawItem();
		item.setTitle(mTopImagePainterProcessor.getTopCoverImageTitle());
		item.setFolderPath(mTopImagePainterProcessor.getTopCoverImageFolderPath());
		item.setNumPhotosVideos(mTopImagePainterProcessor.getVideosPhotosLine());
		
		// The header is one fifth of the usable screen height, so 2000px gives 400px, and it spans
		// the full grid width.
		int topImageHeight = (int)(CommonFunctions.getAppUsableScreenSize(mView.getContext()).y / 5.0f);
		item.bounds.set(0, 0, recyclerViewWidth, topImageHeight);
		
		// Change the top + bottom values for all items
		for (DrawItem eachDrawItem : items) {
			// Only bounds and imageBounds are shifted down; fixedBoundsWhenReordering keeps the
			// unshifted grid position.
			eachDrawItem.bounds.top += topImageHeight;
			eachDrawItem.bounds.bottom += topImageHeight;
			eachDrawItem.imageBounds.top += topImageHeight;
			eachDrawItem.imageBounds.bottom += topImageHeight;
		}
		
		// Inserted at index 0 so draw reaches it first, as it sits above every tile.
		items.add(0, item);
	}
}
