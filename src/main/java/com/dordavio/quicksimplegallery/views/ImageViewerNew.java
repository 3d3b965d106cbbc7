/*
 * Displays one gallery item at a time as a custom Android view, with its neighbours drawn beside
 * it, and turns touch input into swipes, pans, pinch zoom with rotation, one-finger
 * double-tap-drag zoom and swipe-down-to-close. Each touch event goes to GestureDetector2 first
 * for taps, double taps and flings; otherwise processActionDown, processActionMove and
 * processActionUp drive a state machine held in mGestureType. While a finger is down, the current
 * item's matrix is rebuilt on every move from its savedMatrix plus the gesture's offset, scale or
 * angle. On release, the matrix is animated toward a target built by one of the getImage*Matrix
 * methods, and mAnimationType records which animation is running. Drawing shares the same item
 * matrices, adding high-resolution tiles from mTileReader and GIF frames that a background
 * GifAnimatorThread decodes under mLockForGifAnimations.
 */
package com.dordavio.quicksimplegallery.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.Globals.AnimationType;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.activity.ViewImageActivityNew;
import com.dordavio.quicksimplegallery.classes.BitmapTilesManager;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.EdgeHolder;
import com.dordavio.quicksimplegallery.classes.GestureDetector2;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.ImageManagerNew;
import com.dordavio.quicksimplegallery.classes.TileReader;
import com.dordavio.quicksimplegallery.imageViewerAnimation.FromMatrixToMatrixAnimation;
import com.dordavio.quicksimplegallery.imageViewerAnimation.ImageViewerFlingAndSpringAnimator;
import com.dordavio.quicksimplegallery.imageViewerAnimation.MovingAnimation;
import com.dordavio.quicksimplegallery.interfaces.AnimatedImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import pl.droidsonroids.gif.GifDecoder;
import pl.droidsonroids.gif.GifOptions;
import pl.droidsonroids.gif.InputSource;

public class ImageViewerNew extends View implements AnimatedImageView
{
	/**
	 * Set in init by casting the constructing Context, so this view can only be created by a
	 * ViewImageActivityNew; any other context throws a ClassCastException.
	 */
	ViewImageActivityNew mActivity;


	/**
	 * processZoomSteps picks the double-tap target: from fit it goes to fill, from fill to full
	 * size, and from any other scale back to fit.
	 */
	public enum DoubleTapZoomType {FitToScreen, FillScreen, FullSize, None};
	/**
	 * Set by processActionMove and processActionPointerDown once a movement passes its threshold;
	 * ACTION_UP returns it to NONE.
	 */
	public enum GestureType {NONE, MOVE, PAN, ZOOM_AND_ROTATE, ONE_FINGER_ZOOM, ONE_FINGER_CLOSING_ACTIVITY};
	/**
	 * The fade-in runnable reads this: the two full-screen values keep the zoom indicator visible
	 * for 500 ms instead of 300 ms.
	 */
	public enum StatusType {FitToScreen, FillScreen, FullSize, Zooming, FullScreen, ExitFromFullScreen};


	private final int X_INSET = (int) CommonFunctions.getPixelsFromDip(15);
	private final int Y_INSET = (int) CommonFunctions.getPixelsFromDip(10);//how much space around each image?

	public static int TEXT_SIZE = 15;
	/**
	 * Cached in onSizeChanged. Until the first layout both are 0, and the fit and fill matrices
	 * divide by mHeight.
	 */
	public int mWidth, mHeight;

	/**
	 * Spring that slides the current image to a neighbour or back to centre; the locked-scale
	 * offset getters read its mSpringValue.
	 */
	public MovingAnimation mMovingAnimation;


	/**
	 * The matrix-to-matrix animation most recently started; each zoom, fit or snap replaces it,
	 * and ACTION_DOWN stops it.
	 */
	FromMatrixToMatrixAnimation mMatrixAnimation;


	/**
	 * Horizontal half of the fling-and-spring pair that animatePan creates; mAnimatorY handles the
	 * vertical half.
	 */
	ImageViewerFlingAndSpringAnimator mAnimatorX;

	/**
	 * Closing-gesture values computed in processActionMove: alpha is floored at 0.5, scale at
	 * 0.49, and translateY is the raw drag distance in pixels.
	 */
	float mClosingAlpha;
	float mClosingTranslateY;
	float mClosingScale;
	/**
	 * A finger held down after a double tap must move farther than this before one-finger zoom
	 * starts; init sets it to the system touch slop.
	 */
	int mOneFingerZoomSlop;
	BitmapDrawable mPlayButtonBitmapDrawable;
	/**
	 * Set true by onSingleTapUp when a tap near a side edge advanced the image, and reset on every
	 * other tap.
	 */
	boolean mSingleTapProcessed;

	//if true, we entered double tap on one finger up
	boolean mIsDoubleTapDown;


	/**
	 * Gap in pixels left between neighbouring images when they sit side by side, and added by the
	 * moved-to matrices so the slid-out image clears the view.
	 */
	public static int SPACE_BETWEEN_IMAGES = (int) CommonFunctions.getPixelsFromDip(10);


	/**
	 * Created on first use with a capacity of 1000 characters and reused afterwards.
	 */
	StringBuilder mLazyStringBuilder;

	private Rect mLazyZoomIndicatorRect;

	
	/**
	 * Recomputed by onDrawNormal after the current image is drawn. drawNextImageNormal and
	 * drawPreviousImageNormal place the neighbours from it, so they must run after it within the
	 * same draw.
	 */
	EdgeHolder mCurrentImageEdges;
	
	/**
	 * Supplies the current, previous and next items, their bitmaps and sizes; it is created with
	 * this view so it can call back into it.
	 */
	public ImageManagerNew  mImageManager;
	/**
	 * Shared by every bitmap draw; drawCheckeredBackground attaches a shader to it temporarily and
	 * removes it afterwards.
	 */
	Paint mPaint = new Paint();//used to draw bitmap
	/**
	 * False at the start of each pinch. It turns true once the finger angle moves more than 10
	 * degrees, and rotation then counts from the angle at that moment, so a slight twist while
	 * zooming does not rotate the image.
	 */
	boolean mMayRotate;


	/**
	 * Finger spacing when the pinch began; the pinch scale is the current spacing divided by this.
	 */
	double mStartDist;//before rotation
	float mStartDegrees;
	/**
	 * Origin of the current drag. It is moved to the crossing point when a MOVE or PAN starts and
	 * to the finger midpoint when a pinch starts, so offsets are measured from there.
	 */
	private PointF mStartDownPos = new PointF();
	private PointF mCurrentPos = new PointF();
	/**
	 * Pivot for scaling and rotation: the pinch's starting midpoint, or the point where one-finger
	 * zoom crossed its slop.
	 */
	private PointF mMidPoint = new PointF();
	private PointF mTempZoomMidPoint = new PointF();

	GestureType mGestureType = GestureType.NONE;
	/**
	 * animateToPreviousImage and animateToNextImage start only while this is NONE; other objects
	 * can change it through setAnimationType.
	 */
	public Globals.AnimationType mAnimationType = Globals.AnimationType.NONE;

	ImageViewerFlingAndSpringAnimator mAnimatorY = null;

	/**
	 * Filled by drawPreviousImageNormal with the previous item's bounds.
	 */
	EdgeHolder mPreviousImageEdges = new EdgeHolder();

	int mTouchSlop;
	/**
	 * Obtained on ACTION_DOWN, fed every move, and read then recycled on ACTION_UP, so it exists
	 * only between a down and its up.
	 */
	VelocityTracker mVelocityTracker;
	DoubleTapZoomType mDoubleTypeZoom = DoubleTapZoomType.None;


	/**
	 * Each of the three constructors hands the context to init after the superclass constructor
	 * runs.
	 */
	public ImageViewerNew(Context context)
	{
		super(context);
		init(context);
	}

	public ImageViewerNew(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public ImageViewerNew(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}


	/**
	 * Snapshot of how the image looked when scale was locked; setUpMatrixForLockedScale rebuilds
	 * neighbour matrices from it.
	 */
	LockedScaleInfo mLockedScaleInfo = new LockedScaleInfo();


	/**
	 * Reused clip rectangle for the locked-scale neighbour drawing, so onDraw allocates nothing
	 * for it.
	 */
	Rect mTempRect = new Rect();

	/**
	 * Built lazily and reused. onSingleTapUp posts it with a 200 ms delay and onDoubleTapEvent
	 * removes it, so a double tap does not also count as a click.
	 */
	Runnable mSingleTapRunnable = null;

	/**
	 * Builds the gesture detector and image manager before any touch or draw can reach them, and
	 * sets both slops from the platform's scaled touch slop.
	 */
	public void init(Context context)
	{
		mCurrentImageEdges = new EdgeHolder();
		
		mActivity = (ViewImageActivityNew) context;

		mGestureDetector = new GestureDetector2(new MyGestureListener());


        mImageManager = new ImageManagerNew(mActivity, this);

		mOneFingerZoomSlop = mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

	}

	/**
	 * Hook of AnimatedImageView that lets animation objects request a redraw.
	 */
	@Override
	public void invalidateView()
	{
		invalidate();
	}

	@Override
	public void centerOnIndex(int index)
	{
	}

	/**
	 * Interface setter through which other objects change mAnimationType, the value that gates the
	 * animateTo methods.
	 */
	@Override
	public void setAnimationType(Globals.AnimationType type)
	{
		mAnimationType = type;
	}

	/**
	 * Bound to the looper of the thread that builds the view; it carries size-change runnables,
	 * the delayed single-tap click and slideshow steps.
	 */
	Handler mHandler = new Handler();
	
	/**
	 * Queued runnables are posted rather than run here, so they execute after this callback with
	 * mWidth and mHeight already updated. The list is copied to the handler and cleared while
	 * holding its monitor, so a writer synchronizing on the same list cannot add an entry that is
	 * then lost by the clear.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		this.mWidth = w;
		this.mHeight = h;
		synchronized (mImageManager.mListOfRunnablesToRunOnSizeChanged) 
		{
			for(Runnable runnable : mImageManager.mListOfRunnablesToRunOnSizeChanged)
			{
				mHandler.post(runnable);
			}
			
			mImageManager.mListOfRunnablesToRunOnSizeChanged.clear();
		}
		
		invalidate();
	}

	


	/**
	 * Rebuilds an item's matrix so it shows the same zoom and the same relative centre as the
	 * locked snapshot. It resets the matrix, rotates by the item's orientation plus 90 degrees per
	 * locked quarter turn, and applies the locked scale. fixMatrices then adapts for the loaded
	 * width, and the rotated image is moved to the origin, centred on screen, and shifted by the
	 * snapshot's centre offset scaled to the new size.
	 */
	public void setUpMatrixForLockedScale(ImageAdapterItem imageAdapterItem, int loadedBitmapWidth, int realWidth)
	{


		imageAdapterItem.matrix.reset();
		float rotationDifference = 90 * mLockedScaleInfo.mRotationDifference;

		int degrees =  CommonFunctions.getDegreesFromOrientation(imageAdapterItem.originalOrientation) + (int)rotationDifference;
		int rotationInDegrees = CommonFunctions.getRotationInDegrees(degrees);
		imageAdapterItem.matrix.postRotate(degrees);
		imageAdapterItem.matrix.postScale(mLockedScaleInfo.mScale, mLockedScaleInfo.mScale);

		mImageManager.fixMatrices(imageAdapterItem, loadedBitmapWidth, realWidth);

		float xTrans = CommonFunctions.getXTransFixedAfterRotation(rotationInDegrees, imageAdapterItem.matrix,  mImageManager.getBitmapDisplayWidth(imageAdapterItem, rotationInDegrees));
		float yTrans = CommonFunctions.getYTransFixedAfterRotation(rotationInDegrees, imageAdapterItem.matrix, mImageManager.getBitmapDisplayHeight(imageAdapterItem, rotationInDegrees));
		imageAdapterItem.matrix.postTranslate(-xTrans, -yTrans);

		//check where middle of image is located now, and what is the corresponding middle of the loaded image
		float xMiddleOfLoadedImage = mLockedScaleInfo.mTransX + mLockedScaleInfo.mDisplayImageWidth /2f - mWidth/2f;
		// Example: locked display width 2000, mTransX -800, mWidth 1000 gives -800 + 1000 - 500 =
		// -300 px, meaning the screen centre sat 300 px off the image centre.
		float yMiddleOfLoadedImage = mLockedScaleInfo.mTransY + mLockedScaleInfo.mDisplayImageHeight/2f - mHeight/2f;

		// Dividing by the display size makes the offset relative (-300 / 2000 = -0.15), so it can
		// be reapplied to an image of another size: -0.15 of a 3000 px wide image is -450 px.
		float xRatio = xMiddleOfLoadedImage / mLockedScaleInfo.mDisplayImageWidth;
		float yRatio = yMiddleOfLoadedImage / mLockedScaleInfo.mDisplayImageHeight;

		float newXMiddle = mImageManager.getBitmapDisplayWidth(imageAdapterItem, rotationInDegrees) * xRatio;
		float newYMiddle = mImageManager.getBitmapDisplayHeight(imageAdapterItem, rotationInDegrees) * yRatio;

		imageAdapterItem.matrix.postTranslate(mWidth/2f - mImageManager.getBitmapDisplayWidth(imageAdapterItem, rotationInDegrees)/2f, mHeight/2f - mImageManager.getBitmapDisplayHeight(imageAdapterItem, rotationInDegrees)/2f);

		imageAdapterItem.matrix.postTranslate(newXMiddle, newYMiddle);
	}


	/**
	 * Skips drawing when there is no activity or it is finishing, so nothing is drawn while the
	 * screen is being torn down.
	 */
	@Override
	public void onDraw(Canvas canvas)
	{
		if(mActivity == null)
			return;
			
		if(canvas == null)
			return;

        if(mActivity.isFinishing())
        	return;
        
        onDrawNormal(canvas);
	}
	
	



	
	/**
	 * Draws the latest decoded GIF frame with the current item's matrix. The matrix is first
	 * adapted from the static bitmap's width to the frame's width, because the frame may have
	 * another size. The lock keeps the decoder thread from writing into mCurrentBitmap while it is
	 * being drawn.
	 */
	protected void onDrawGif(Canvas canvas)
	{
		if(mGifAnimatorThread == null)
			return;
		
		mLockForGifAnimations.lock();
		if(mGifAnimatorThread.mCurrentBitmap != null)
		{
			mGifPlayMatrix.set(mImageManager.getCurrentImage().matrix);

			Bitmap bitmap = mImageManager.getCurrentImageBitmap();
			if(bitmap != null)
				CommonFunctions.fixMatrix(bitmap.getWidth(), mGifAnimatorThread.mCurrentBitmap.getWidth(), mGifPlayMatrix);
			
			canvas.drawBitmap(mGifAnimatorThread.mCurrentBitmap, mGifPlayMatrix, mPaint);
		}
		mLockForGifAnimations.unlock();
	}
	




	
	/**
	 * Draw order matters: the current image comes first, with either its GIF frame or its bitmap,
	 * checkered background, tiles and video icon. Its bounds are then stored in
	 * mCurrentImageEdges, and only after that are the neighbours placed relative to those bounds.
	 * Nothing is drawn, neighbours included, unless the current item has a bitmap.
	 */
	protected void onDrawNormal(Canvas canvas)
	{
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Filtering smooths bitmaps drawn at scales other than 1.
		mPaint.setFilterBitmap(true);
		
		if(mImageManager.getCurrentImage() != null && mImageManager.getCurrentImageBitmap() != null)
		{
			if(mGifAnimatorThread != null && mGifAnimatorThread.mCurrentBitmap != null)
			{
				onDrawGif(canvas);
			}
			else
			{
				if(mImageManager.getCurrentImage() != null)
				{
					Bitmap bitmap  = mImageManager.getCurrentImageBitmap();
					if(bitmap != null)
					{
						// Drawn before the bitmap so transparent areas show the checker pattern.
						drawCheckeredBackground(mPaint, canvas, mImageManager.getCurrentImage().matrix, bitmap.getWidth(), bitmap.getHeight());
						CommonFunctions.getYTrans(mImageManager.getCurrentImage().matrix);
						canvas.drawBitmap(bitmap, mImageManager.getCurrentImage().matrix, mPaint);
					}
					// Tiles are drawn after the base bitmap so their higher-resolution pixels
					// cover it.
					drawTiles(canvas, mImageManager.getCurrentImage().matrix);
					drawVideoIcon(canvas, mImageManager.getCurrentImage(), bitmap, mImageManager.getCurrentImage().matrix);
				}
			}
				
			// Must precede the neighbour drawing, which reads these edges.
			CommonFunctions.setImageBounds(mImageManager.getCurrentImage(), mCurrentImageEdges, mImageManager);

			if(mImageManager.getPreviousImage() != null)
				drawPreviousImageNormal(canvas);
				
			if(mImageManager.getNextImage() != null)
				drawNextImageNormal(canvas);
		}		
	}



	/**
	 * Draws the next item at the locked scale, one screen width plus the gap to the left of the
	 * current image's box, clipped to that screen-sized slot. The item's matrix is borrowed for
	 * the draw and restored from mNextImageTempMatrix, so the item keeps its own matrix
	 * afterwards.
	 */
	public void drawNextImageInScaleLockedMode(Canvas canvas)
	{
		ImageAdapterItem nextImage = mImageManager.getNextImage();

		final Bitmap bitmap = mImageManager.getImageBitmap(nextImage);
		if(bitmap == null)
			return;

		mNextImageTempMatrix.reset();
		mNextImageTempMatrix.set(nextImage.matrix);

		float currentImageRightEdge = getLeftEdgeOfCurrentImageBoxInLockedScaleMode();

		// Example: drag offset 300, mWidth 1080 and gap 10 give a clip from -790 to 290, so only
		// the slot's last 290 px are visible.
		mTempRect.set((int)currentImageRightEdge - SPACE_BETWEEN_IMAGES - mWidth, 0, (int)currentImageRightEdge - SPACE_BETWEEN_IMAGES, getHeight());
		setUpMatrixForLockedScale(nextImage, mLockedScaleInfo.mLoadedImageWidth, bitmap.getWidth());
		nextImage.matrix.postTranslate(getMovingOffsetInLockedScaleMode(), 0f);
		nextImage.matrix.postTranslate(-mWidth - SPACE_BETWEEN_IMAGES, 0f);


		canvas.save();
		canvas.clipRect(mTempRect, Region.Op.INTERSECT);
		canvas.drawBitmap(bitmap, nextImage.matrix, mPaint);
		canvas.restore();

		nextImage.matrix.set(mNextImageTempMatrix);
	}





	/**
	 * Mirror of drawNextImageInScaleLockedMode: the previous item is placed one screen width plus
	 * the gap to the right of the current box and clipped to that slot, then its matrix is
	 * restored.
	 */
	public void drawPreviousImageInScaleLockedMode(Canvas canvas)
	{
		ImageAdapterItem previousImage = mImageManager.getPreviousImage();

		final Bitmap bitmap = mImageManager.getImageBitmap(previousImage);
		if(bitmap == null)
			return;

		mPreviousImageTempMatrix.reset();
		mPreviousImageTempMatrix.set(previousImage.matrix);

		float currentImageRightEdge = getRightEdgeOfCurrentImageBoxInLockedScaleMode();

		mTempRect.set((int)currentImageRightEdge + SPACE_BETWEEN_IMAGES, 0, (int)currentImageRightEdge + SPACE_BETWEEN_IMAGES + mWidth, getHeight());
		setUpMatrixForLockedScale(previousImage, mLockedScaleInfo.mLoadedImageWidth, bitmap.getWidth());
		previousImage.matrix.postTranslate(getMovingOffsetInLockedScaleMode(), 0f);
		previousImage.matrix.postTranslate(+mWidth + SPACE_BETWEEN_IMAGES, 0f);


		canvas.save();
		canvas.clipRect(mTempRect, Region.Op.INTERSECT);
		canvas.drawBitmap(bitmap, previousImage.matrix, mPaint);
		canvas.restore();

		previousImage.matrix.set(mPreviousImageTempMatrix);
	}
	
	
	/**
	 * Hold the neighbours' own matrices while those are overwritten for drawing.
	 */
	Matrix mPreviousImageTempMatrix = new Matrix();
	Matrix mNextImageTempMatrix = new Matrix();


	/**
	 * Draws the next item to the left of the current one, as if both sat in screen-wide boxes
	 * separated by the gap. The box edge is the current image's left edge when it is wider than
	 * the screen; otherwise it is that edge minus half the empty margin. Only a copy of the matrix
	 * is shifted.
	 */
	public void drawNextImageNormal(Canvas canvas)
	{	
		final ImageAdapterItem nextImage = mImageManager.getNextImage();
		
		final Bitmap bitmap = mImageManager.getImageBitmap(nextImage);


		if(bitmap != null)
		{
			 mNextImageTempMatrix.set(nextImage.matrix);
			 
			 	float currentImageWidth = mCurrentImageEdges.width();
				float imageBoxPositionX = mCurrentImageEdges.rightEdge;
			
				// Example: a 600 px image centred in 1080 px has left edge 240 and margin 240, so
				// the box edge is 0, becoming -10 after the gap, and nothing is drawn. Dragged 300
				// px right, the edge is 290 and the next image is moved by 290 - 1080 = -790.
				imageBoxPositionX = mCurrentImageEdges.rightEdge - mCurrentImageEdges.leftEdge > mWidth ? mCurrentImageEdges.leftEdge : mCurrentImageEdges.leftEdge - (mWidth - currentImageWidth)/2;
			
				imageBoxPositionX -= SPACE_BETWEEN_IMAGES;
				 
				mNextImageTempMatrix.postTranslate(-mWidth, 0);
				mNextImageTempMatrix.postTranslate(imageBoxPositionX, 0);
			 	
			 	// A box edge at or left of 0 means the neighbour is fully off screen.
			 	if(imageBoxPositionX > 0)
			 		canvas.drawBitmap(bitmap, mNextImageTempMatrix, mPaint);
			
			 	drawVideoIcon(canvas, nextImage, bitmap, mNextImageTempMatrix);

		}
	}

	/**
	 * Mirror of drawNextImageNormal for the item on the right. The item's own matrix is shifted by
	 * the box position for the draw and restored from mPreviousImageTempMatrix afterwards.
	 */
	public void  drawPreviousImageNormal(Canvas canvas)
	{

		CommonFunctions.setImageBounds(mImageManager.getPreviousImage(), mPreviousImageEdges, mImageManager);
		ImageAdapterItem previousImage = mImageManager.getPreviousImage();
		
		Bitmap bitmap = mImageManager.getImageBitmap(previousImage);

		if(bitmap != null)
		{
			mPreviousImageTempMatrix.set(previousImage.matrix);
			
			float currentImageWidth = mCurrentImageEdges.width();
			float imageBoxPositionX = mCurrentImageEdges.leftEdge;
			

			// Example: a 600 px image centred in 1080 px has right edge 840, so the box edge is
			// 840 + 240 = 1080, plus the gap 1090, and nothing shows. Dragged 300 px left, the
			// edge becomes 790 and the image is drawn from there.
			imageBoxPositionX = 	mCurrentImageEdges.rightEdge - mCurrentImageEdges.leftEdge > mWidth ? mCurrentImageEdges.rightEdge : mCurrentImageEdges.rightEdge + (mWidth - currentImageWidth)/2;
			
			imageBoxPositionX += SPACE_BETWEEN_IMAGES;

			// The two translations add up to a net shift of imageBoxPositionX.
			previousImage.matrix.postTranslate(mWidth, 0);
			previousImage.matrix.postTranslate(-(mWidth  - imageBoxPositionX), 0);
			 
			if(imageBoxPositionX < mWidth)
			{
				float scale = CommonFunctions.getScale(previousImage.matrix);
				canvas.drawBitmap(bitmap, previousImage.matrix, mPaint);
			}

			
			drawVideoIcon(canvas, previousImage, bitmap, previousImage.matrix);
			previousImage.matrix.set(mPreviousImageTempMatrix);
		}
	}
	
	
	
	/**
	 * While true, pinch and one-finger zoom do not start, and the moved-to matrices slide by a
	 * screen width instead of by image size.
	 */
	boolean mIsScaleLocked = false;


	Rect mClippingRect = new Rect();
	private GestureDetector2 mGestureDetector;

	/**
	 * The gesture detector sees each event first; when it reports the event handled, the manual
	 * switch is skipped for that event. Exceptions are printed instead of propagated, and true is
	 * returned so the view keeps receiving the rest of the stream. ACTION_POINTER_UP is not
	 * handled, so a pinch lasts until the last finger lifts.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		try
		{
			if (mGestureDetector.onTouchEvent(event))
				return true;

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					processActionDown(event);
					mIsTouchingScreen = true;
					break;

				case MotionEvent.ACTION_UP:
					processActionUp(event);
					mGestureType = GestureType.NONE;
					mIsTouchingScreen = false;
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					mIsTouchingScreen = true;
					return processActionPointerDown(event);

				case MotionEvent.ACTION_MOVE:
					processActionMove(event);
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return true;
	}

	

	/**
	 * Swipe-down-to-close may start only while the whole image fits on screen.
	 */
	public boolean mayStartOneFingerClosing()
	{
		if(isImageInsideScreen())
		{
			return true;
		}
		
		return false;
	}

	
	/**
	 * Compares the current item's displayed size with the view; an exact match still counts as
	 * inside.
	 */
	public boolean isImageInsideScreen()
	{
		int imageWidth = mImageManager.getCurrentBitmapDisplayWidth();
		int imageHeight = mImageManager.getCurrentBitmapDisplayHeight();
		
		return mWidth >= imageWidth && mHeight >= imageHeight;
	}
	
		

	


	/**
	 * Resolves the gesture on finger lift. Velocity is taken in pixels per second. A PAN that has
	 * not been dragged past an edge springs back in place. A MOVE, or a PAN past an edge, slides
	 * to a neighbour or recentres. The closing gesture either finishes the activity or animates
	 * back to fit. Zoom gestures snap into a valid position and fade out the zoom indicator.
	 */
	public void processActionUp(MotionEvent event)
	{
		mIsDoubleTapDown = false;
		float xVelocity = 0f;

		if(mVelocityTracker != null)
		{
			mVelocityTracker.addMovement(event);
			mVelocityTracker.computeCurrentVelocity(1000);
			xVelocity = mVelocityTracker.getXVelocity();
			mVelocityTracker.getYVelocity();
		}

		if(getCurrentImage() == null) {
			mGestureType = GestureType.NONE;
		}

		// True when a panned, zoomed image has been pulled past either edge by more than the swipe
		// length.
		boolean shouldPan = shouldGoToNextImageForPan() || shouldGoToPreviousImageForPan();
		
		if(mGestureType == ImageViewerNew.GestureType.PAN && shouldPan == false) {
			animatePan(0, 0);
		}
		
		
		if(mGestureType == ImageViewerNew.GestureType.MOVE || (mGestureType == ImageViewerNew.GestureType.PAN && shouldPan))
		{
			Matrix matrix = null;
			Integer nextIndex =  null;
			// A neighbour is chosen by distance or by speed. Example with a 216 px swipe length: a
			// 100 px drag to the right at 1500 px/s goes to the next item, while the same drag at
			// 500 px/s recentres.
			if(mCurrentPos.x > mStartDownPos.x + getSwipeGestureLength() || (mCurrentPos.x > mStartDownPos.x && xVelocity > 1000))//push image to the right
			{
				matrix = getImageMovedToNextMatrix(getCurrentImage());
				// Pushing the image right reveals the item at the lower index.
				nextIndex = mImageManager.getCurrentIndex()-1;
			}
			else
			if((mCurrentPos.x < mStartDownPos.x - getSwipeGestureLength()) || (mCurrentPos.x < mStartDownPos.x && xVelocity < -1000))//push image to the left
			{
				matrix = getImageMovedToPreviousMatrix(getCurrentImage());
				nextIndex = mImageManager.getCurrentIndex()+1;
			}

			// With at most one item, or no direction chosen, the image springs back to centre and
			// the index stays unchanged.
			if(mImageManager.mImageItems.size() <= 1 || matrix == null)
			{
				matrix = getImageCenteredMatrix(getCurrentImage());//start from the beginning

				nextIndex = null;
			}
			else
			{
				// Outside endless mode the ends of the list are walls; in endless mode the
				// out-of-range index is passed on as it is.
				if(!Globals.isImageViewerEndless && (nextIndex < 0 || nextIndex >= mImageManager.mImageItems.size()))
				{
					matrix = getImageCenteredMatrix(getCurrentImage());
					nextIndex = null;
				}
			}

			animateMovingAnimation(getCurrentImage().matrix, matrix, getCurrentImage(), nextIndex, xVelocity);
			mAnimationType = AnimationType.BACK_FROM_MOVE;
		}
		
		if(mGestureType == GestureType.ONE_FINGER_CLOSING_ACTIVITY)
		{
			// The scale falls to 0.5 or below once the drag reaches 0.5 × 2.5 × 255 = 318.75 px,
			// and only then does the activity close.
			if(mClosingScale <= .5f)
			{
				mActivity.finish();
				return;
			}
			Matrix fitMatrix = getImageFitMatrix(getCurrentImage());
			mMatrixAnimation = new FromMatrixToMatrixAnimation(getCurrentImage().matrix, fitMatrix, getCurrentImage(), this, -1);
			mMatrixAnimation.setAdditionalAnimationUpdatedListener(new FromMatrixToMatrixAnimation.AdditionalAnimationUpdatedListener() 
			{
				@Override
				public void animationUpdated(float animationValue)//alpha from applying to alpha back
				{
					animationValue = mClosingAlpha + (1 - animationValue) * (1 - mClosingAlpha);
				}
			});
			
			mMatrixAnimation.animate();
			invalidate();
			
			mAnimationType = Globals.AnimationType.BACK_FROM_CLOSING_ACTIVITY;
		}
	
	
		if(mGestureType == GestureType.ONE_FINGER_ZOOM)
		{
			fixImagePosition(AnimationType.BACK_FROM_ONE_FINGER_ZOOM);
			// The indicator is set fully visible, then the fade-out runnable lowers it by 10 every
			// 10 ms, about 260 ms in total.
			mAnimationsHandler.removeCallbacks(getZoomIndicatorAlphaFadeIn());
			mAnimationsHandler.removeCallbacks(mZoomIndicatorAlphaFadeOut);
			mZoomIndicatorAlpha = 255;
			mAnimationsHandler.postDelayed(mZoomIndicatorAlphaFadeOut, 10);

		}
	
		if(mGestureType == GestureType.ZOOM_AND_ROTATE)
		{
			// The angle is snapped to an orientation code before fixImagePosition, whose corrected
			// matrix then rotates to that snapped angle.
			int fixedOrientation = getFixedOrientation(getCurrentImage().matrix);
			getCurrentImage().setRotationInImageViewer(fixedOrientation);
			
			fixImagePosition(AnimationType.BACK_FROM_ROTATE_ZOOM);
			mAnimationsHandler.removeCallbacks(getZoomIndicatorAlphaFadeIn());
			mAnimationsHandler.removeCallbacks(mZoomIndicatorAlphaFadeOut);
			mZoomIndicatorAlpha = 255;
			mAnimationsHandler.postDelayed(mZoomIndicatorAlphaFadeOut, 10);
			
			
			// Zoom changed the scale, so tiles are re-prepared, without forcing, for the new
			// scale-down level.
			initializeTileManager(false);
		}
		
		mGestureType = GestureType.NONE;
		// Recycled here; the next ACTION_DOWN obtains a fresh tracker.
		if(mVelocityTracker != null)
		{
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}


	}


	/**
	 * Animates the current image either to fit-to-screen, when it is smaller than the view, or to
	 * its corrected position with snapped rotation and edges pulled in. The chosen animation type
	 * is recorded, and the animation is returned so callers can act on it.
	 */
	public FromMatrixToMatrixAnimation fixImagePosition(final Globals.AnimationType animationType)
	{
		if(isImageSmallerThanScreen(getCurrentImage()))
		{
			Matrix fitMatrix = getImageFitMatrix(getCurrentImage());
			mMatrixAnimation = new FromMatrixToMatrixAnimation(getCurrentImage().matrix, fitMatrix, getCurrentImage(), this, -1);
			mMatrixAnimation.animate();
			invalidate();
			
			mAnimationType = animationType;
		}
		else
		{
			Matrix matrix = getImageCorrectedPositionMatrix(getCurrentImage());
			mMatrixAnimation = new FromMatrixToMatrixAnimation(getCurrentImage().matrix, matrix, getCurrentImage(), this, -1);
			mMatrixAnimation.animate();
			invalidate();
			
			mAnimationType = animationType;
		}
		
		return mMatrixAnimation;

	}

	/**
	 * Animates to the fit matrix, which is built from the item's stored rotation; callers set that
	 * rotation just before. Returns null when the item has no bitmap.
	 */
	public FromMatrixToMatrixAnimation rotateImage(AnimationType animationType)
	{
		Matrix matrix = getImageFitMatrix(getCurrentImage());
		if(matrix == null)
			return null;
		
		mMatrixAnimation = new FromMatrixToMatrixAnimation(getCurrentImage().matrix, matrix, getCurrentImage(), this, -1);
		mMatrixAnimation.animate();
		invalidate();
		
		mAnimationType = animationType;
	
		return mMatrixAnimation;
	}
	
	/**
	 * Drag offset captured when a moving animation starts.
	 */
	float mStartMovingOffsetForLockedScale;

	/**
	 * Springs the image from startingMatrix toward endingMatrix using the release velocity; a null
	 * nextImageIndex means no item change is requested.
	 */
	public void animateMovingAnimation(Matrix startingMatrix, Matrix endingMatrix, ImageAdapterItem imageAdapterItem, Integer nextImageIndex, float velocity)
	{
		mStartMovingOffsetForLockedScale = mCurrentPos.x - mStartDownPos.x;

		mMovingAnimation = new MovingAnimation(startingMatrix, endingMatrix, imageAdapterItem, this, nextImageIndex);
		mMovingAnimation.spring(velocity);
		
		mAnimationType = AnimationType.BACK_FROM_MOVE;
	}

	public void cancelMovingAnimation()
	{
		if(mMovingAnimation != null) {
			mMovingAnimation.stopAnimation();
			mMovingAnimation = null;
		}
	}


	/**
	 * Stops every running animation so the finger takes over from the frame currently shown, then
	 * copies the current matrix into savedMatrix. Move handling rebuilds the matrix from
	 * savedMatrix plus the total offset on every event, instead of adding up small steps. With no
	 * current item it returns before obtaining a velocity tracker.
	 */
	public void processActionDown(MotionEvent event)
	{
		
		mStartDownPos.set(event.getX(), event.getY());
		mCurrentPos.set(event.getX(), event.getY());

		
		if(mAnimatorX != null)
			mAnimatorX.stopAnimation();
		
		if(mAnimatorY != null)
			mAnimatorY.stopAnimation();
		
		if(mMatrixAnimation != null)
			mMatrixAnimation.stopAnimation();
		
		if(mMovingAnimation != null)
			mMovingAnimation.stopAnimation();
		
		if(mImageManager.getCurrentImage() == null)
			return;
		
		if(mImageManager.getCurrentImage() != null)
		{
			Matrix matrix = getDefaultTransformationMatrixForImage(mImageManager.getCurrentImage(), true);			
			if(matrix != null) 
			{
				mImageManager.getCurrentImage().matrix.set(matrix);
				mImageManager.getCurrentImage().savedMatrix.set(matrix);
			}
		}
		
		if(mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		
		if(mVelocityTracker != null)
			mVelocityTracker.addMovement(event);
	}

	/**
	 * A pinch starts only when no other gesture is active; a second finger that lands during a
	 * MOVE or PAN is ignored. It also needs finger spacing beyond the slop, a bitmap, unlocked
	 * scale and an item that is not a video. The drag origin moves to the finger midpoint so the
	 * pinch's translation follows that midpoint.
	 */
	public boolean processActionPointerDown(MotionEvent event) 
	{
		if(mGestureType != GestureType.NONE)
			return true;

		mStartDist = getTwoFingerSpacing(event);
		if (mStartDist > mTouchSlop && mImageManager.mCurrentImage != null && mImageManager.getCurrentImageBitmap() != null && mIsScaleLocked == false
				&& mImageManager.getCurrentImage().isVideo != 1)
		{
			midPoint(mMidPoint, event);
			mStartDownPos.set(mMidPoint);

			mStartDegrees = getAngleBetweenTwoFingers(event);

			mGestureType = GestureType.ZOOM_AND_ROTATE;
			mMayRotate = false;
		}
		
		return true;
	}
	
	/**
	 * Updates the matrix for the active gesture, or decides which gesture starts once a slop is
	 * crossed. The velocity tracker is fed before the null check, so velocity data keeps building
	 * even without an item.
	 */
	public void processActionMove(MotionEvent event)
	{		


		if (mVelocityTracker != null)
			mVelocityTracker.addMovement(event);

		
		if(mImageManager.getCurrentImage() == null)
			return;
		
		// When a double tap is still held, moving past the slop turns into one-finger zoom,
		// anchored where the threshold was crossed.
		if(mGestureType == GestureType.NONE && mIsDoubleTapDown && mIsScaleLocked == false)
		{
			double startDist = CommonFunctions.getSpacing(mStartDownPos.x, mStartDownPos.y, event.getX(), event.getY());

			if(startDist > mOneFingerZoomSlop)
			{
				mGestureType = GestureType.ONE_FINGER_ZOOM;
				mMidPoint.set(event.getX(), event.getY());
			}
		}
		else
		if(mGestureType == GestureType.NONE)//start panning?
		{
			//screen was touched
			double startDist = CommonFunctions.getSpacing(mStartDownPos.x, mStartDownPos.y, event.getX(), event.getY());
			if(startDist > mTouchSlop)
			{
				mCurrentPos.x = event.getX();
				mCurrentPos.y = event.getY();
				
				// Horizontal-dominant drags, images larger than the view, and a disabled close
				// setting start a move or pan. A vertical drag on a fitting image can only start
				// closing, and only if it goes downward; an upward drag leaves the state at NONE
				// and is checked again on the next event.
				if(Math.abs(mCurrentPos.y - mStartDownPos.y) < Math.abs(mCurrentPos.x - mStartDownPos.x)  || isImageSmallerThanScreen(getCurrentImage()) == false || Globals.enableSwipeDownToCloseImageViewer == false)
				{
					// Resetting the origin here keeps the slop distance from appearing as a sudden
					// jump.
					mStartDownPos.x = event.getX();//change starting x pos
					mStartDownPos.y = event.getY();

					
					// Fitting images, or items without a bitmap, only slide horizontally (MOVE);
					// larger images can move on both axes (PAN).
					if(currentImageHasBitmap() == false || isImageSmallerThanScreen(getCurrentImage()))
					{
						mGestureType = GestureType.MOVE;
					}
					else
					{
						mGestureType = GestureType.PAN;
					}
				}
				else//can start one finger closing animation (down)?
				{
					if(mCurrentPos.y > mStartDownPos.y && mayStartOneFingerClosing())
						mGestureType = GestureType.ONE_FINGER_CLOSING_ACTIVITY;
				}
			}
		}
		else
		if(mGestureType == GestureType.ONE_FINGER_CLOSING_ACTIVITY)
		{
			if(getCurrentImage() == null)
				return;

			double startDist = CommonFunctions.getSpacing(mStartDownPos.x, mStartDownPos.y, event.getX(), event.getY());
			// Scale is 1 - d/637.5, floored at 0.49, and alpha is 1 - d/1020, floored at 0.5.
			// Example: d = 255 px gives scale 0.6 and alpha 0.75.
			mClosingScale = 1 - (float)(startDist / 2.5 / 255);
			mClosingScale = Math.max(mClosingScale, .49f);
			
			mClosingTranslateY = (float) startDist;
			
			// Rebuilt from savedMatrix each event, so scale and translation never build up across
			// events.
			getCurrentImage().matrix.set(getCurrentImage().savedMatrix);
			getCurrentImage().matrix.postScale(mClosingScale, mClosingScale, mWidth/2f, mHeight/2f);
			getCurrentImage().matrix.postTranslate(0, (mClosingTranslateY));
						
			mClosingAlpha = (255 - mClosingTranslateY/4)/255; 
			
			if(mClosingAlpha < .5)
				mClosingAlpha = .5f;
			invalidate();
		}
		else
		if(mGestureType == GestureType.MOVE || mGestureType == GestureType.PAN)
		{

			mCurrentPos.x = event.getX();
			mCurrentPos.y = event.getY();

			
			float transOffsetX = mCurrentPos.x - mStartDownPos.x;


            float transOffsetY = mCurrentPos.y - mStartDownPos.y;
				
			mImageManager.getCurrentImage().matrix.set(mImageManager.getCurrentImage().savedMatrix);
			// MOVE ignores vertical motion; PAN follows both axes.
			mImageManager.getCurrentImage().matrix.postTranslate(transOffsetX, mGestureType == GestureType.PAN ? transOffsetY : 0);
			
			invalidate();
		}
		else
		if(mGestureType == GestureType.ONE_FINGER_ZOOM)
		{
			// Both branches give 1 + dist/500: 500 px of vertical travel changes the scale by 1,
			// downward zooms in and upward zooms out. Example: +250 px gives 1.5, -250 px gives
			// 0.5, and -600 px gives -0.2, which is floored to 0.01.
			final float multiplier = 500;

			float dist = event.getY(0) - mStartDownPos.y;



			//make sure to make it 1 in the beginning instead of 0

			float zoomBegin = 0f;
			if(dist <= 0)
				zoomBegin = 1f - Math.abs(dist)/multiplier;
			else
				zoomBegin = 1f + Math.abs(dist)/multiplier;




			double scale = Math.max(zoomBegin, .01);
			
			mImageManager.getCurrentImage().matrix.reset();
			
			mImageManager.getCurrentImage().matrix.set(mImageManager.getCurrentImage().savedMatrix);
			mImageManager.getCurrentImage().matrix.postScale((float) scale, (float) scale, mMidPoint.x, mMidPoint.y);
			
			invalidate();
			
			
			mCurrentStatusType = StatusType.Zooming;
			
			// Each move cancels pending fades and restarts the fade-in, so the indicator stays
			// visible while zooming.
			mAnimationsHandler.removeCallbacks(getZoomIndicatorAlphaFadeIn());
			mAnimationsHandler.removeCallbacks(mZoomIndicatorAlphaFadeOut);
			
			mAnimationsHandler.postDelayed(getZoomIndicatorAlphaFadeIn(), 10);
		}
		else
		if(mGestureType == GestureType.ZOOM_AND_ROTATE)
		{
			

			// Scale is the current spacing over the starting spacing, about the starting midpoint;
			// translation follows the midpoint's drift. Example: spacing 200 px at start and 300
			// px now gives 1.5.
			if(event.getPointerCount() > 1 && mImageManager.mCurrentImage != null && mImageManager.getCurrentImageBitmap() != null)
			{
				double d = getTwoFingerSpacing(event);
				if (d > mTouchSlop)
				{

					midPoint(mTempZoomMidPoint, event);
					mCurrentPos.set(mTempZoomMidPoint);
					
					double scale = (double) d / mStartDist;
					
					float rotation = getAngleBetweenTwoFingers(event);
					
					float transOffsetX = mCurrentPos.x - mStartDownPos.x;
					
					float transOffsetY = mCurrentPos.y - mStartDownPos.y;;
					
					mImageManager.getCurrentImage().matrix.reset();
					
					mImageManager.getCurrentImage().matrix.set(mImageManager.getCurrentImage().savedMatrix);
					mImageManager.getCurrentImage().matrix.postScale((float) scale, (float) scale, mMidPoint.x, mMidPoint.y);
					mImageManager.getCurrentImage().matrix.postTranslate(transOffsetX, transOffsetY);
					
									
					
					// Rotation is held back until the angle has changed by more than 10 degrees.
					// The start angle is then reset, so the image turns from 0 rather than jumping
					// by 10.
					if(Math.abs(rotation - mStartDegrees) > 10)
					{
						if(!mMayRotate)
						{
							mStartDegrees = rotation;
							mMayRotate = true;
						}
					}
					

					if (mMayRotate)
					{
						mImageManager.getCurrentImage().matrix.postRotate(rotation - mStartDegrees, mMidPoint.x, mMidPoint.y);
					}

					
					mCurrentStatusType = StatusType.Zooming;
					
					mAnimationsHandler.removeCallbacks(getZoomIndicatorAlphaFadeIn());
					mAnimationsHandler.removeCallbacks(mZoomIndicatorAlphaFadeOut);
					
					
					mAnimationsHandler.postDelayed(getZoomIndicatorAlphaFadeIn(), 10);
									
					invalidate();				
				}
			}
		}		
	}	
	

	
	/**
	 * Returns the item's own live matrix object, so changes made through the result change the
	 * item.
	 */
	public Matrix getDefaultTransformationMatrixForImage(ImageAdapterItem imageAdapterItem, boolean allowScale)
	{
		return imageAdapterItem.matrix;
	}

	


	public ImageAdapterItem getCurrentImage()
	{
		return mImageManager.getCurrentImage();
	}

	public boolean currentImageHasBitmap()
	{
		return mImageManager.currentImageHasBitmap();
	}
	
	
	/**
	 * Distance between pointers 0 and 1; 0 with fewer than two pointers, which never passes the
	 * slop check.
	 */
	private double getTwoFingerSpacing(MotionEvent event) 
	{
		if(event.getPointerCount() < 2)
			return 0;
		
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (double) (Math.sqrt(x * x + y * y));
	}
	
	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) 
	{
		// With one pointer the point is left unchanged.
		if(event.getPointerCount() > 1)
		{
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}
	}
	
	
	/**
	 * True when the item's bitmap, at the scale of the current image's matrix, fits within the
	 * view on both axes after rounding. Without a bitmap it reports false.
	 */
	public boolean isImageSmallerThanScreen(ImageAdapterItem imageAdapterItem)
	{
		Bitmap imageBitmap = mImageManager.getImageBitmap(imageAdapterItem);
		if(imageBitmap == null)
			return false;

		double scale = CommonFunctions.getScale(getCurrentImage().matrix);
		
		if(mWidth < Math.round(mImageManager.getBitmapWidth(imageAdapterItem) * scale))
			return false;
	
		
		if(mHeight < Math.round(mImageManager.getBitmapHeight(imageAdapterItem) * scale))
			return false;
		
		return true;
	}
	

	

	public Matrix calculateDefaultMatrixForCurrentImage()
	{
		return calculateDefaultMatrixForImage(getCurrentImage());
	}
	
	/**
	 * Returns the centred matrix only when the image fits on screen, and null otherwise or when
	 * there is no item or bitmap.
	 */
	public Matrix calculateDefaultMatrixForImage(ImageAdapterItem imageAdapterItem)
	{
		if(imageAdapterItem == null)
			return null;
		Bitmap imageBitmap = mImageManager.getImageBitmap(imageAdapterItem);
		if(imageBitmap == null)
			return null;
		
		if(isImageSmallerThanScreen(imageAdapterItem))
		{
			return getImageCenteredMatrix(imageAdapterItem);
		}
		
		return null;
	}
	
	/**
	 * Target matrix that slides the current image off to the left, revealing the item at the next
	 * higher index. When unlocked, the shift is the displayed width plus the left offset, the gap
	 * and half the empty margin. Example: a 600 px image centred in 1080 px (offset 240, margin
	 * 240) moves by -1090, so its screen-wide box ends 10 px left of the view. When locked, it
	 * moves one screen plus the gap, minus the drag already applied.
	 */
	public Matrix getImageMovedToPreviousMatrix(ImageAdapterItem imageAdapterItem)
	{
		if(imageAdapterItem == null)
			return null;

		if(!mIsScaleLocked)
		{
			Matrix matrix = new Matrix();

			matrix.set(imageAdapterItem.matrix);

			int additionalSpace = 0;
			if(mImageManager.getCurrentBitmapDisplayWidth() < getWidth())
				additionalSpace =  (getWidth() - mImageManager.getCurrentBitmapDisplayWidth())/2;

			int xTrans = (int) CommonFunctions.getXTransFixedAfterRotation(imageAdapterItem.getRotationInImageViewer(), imageAdapterItem.matrix, mImageManager.getBitmapDisplayWidth(imageAdapterItem));
			matrix.postTranslate(-mImageManager.getBitmapDisplayWidth(imageAdapterItem) - xTrans - SPACE_BETWEEN_IMAGES - additionalSpace , 0);

			return matrix;
		}
		else
		{
			Matrix matrix = new Matrix();
			matrix.set(imageAdapterItem.matrix);

			float xTrans = - mWidth - (SPACE_BETWEEN_IMAGES) + (mStartDownPos.x - mCurrentPos.x);
			matrix.postTranslate(xTrans, 0);

			return matrix;
		}
	}

	/**
	 * Mirror of getImageMovedToPreviousMatrix, sliding the image off to the right. Example: the
	 * same centred 600 px image moves by 1080 - 240 + 10 + 240 = 1090, so its box starts one
	 * screen width plus the gap from the view's left edge.
	 */
	public Matrix getImageMovedToNextMatrix(ImageAdapterItem imageAdapterItem)
	{
		if(imageAdapterItem == null)
			return null;

		if(!mIsScaleLocked)
		{
			Matrix matrix = new Matrix();
			matrix.set(imageAdapterItem.matrix);

			int additionalSpace = 0;
			if(mImageManager.getCurrentBitmapDisplayWidth() < getWidth())
				additionalSpace = (getWidth() -  mImageManager.getCurrentBitmapDisplayWidth())/2;

			int xTrans = (int) CommonFunctions.getXTransFixedAfterRotation(imageAdapterItem.getRotationInImageViewer(), imageAdapterItem.matrix, mImageManager.getBitmapDisplayWidth(imageAdapterItem));
			matrix.postTranslate(mWidth - xTrans + SPACE_BETWEEN_IMAGES + additionalSpace, 0);

			return matrix;
		}
		else
		{
			Matrix matrix = new Matrix();
			matrix.set(imageAdapterItem.matrix);

			float xTrans = mWidth + SPACE_BETWEEN_IMAGES + (mStartDownPos.x - mCurrentPos.x);
			matrix.postTranslate(xTrans, 0);

			return matrix;
		}
	}
	
	
	
	/**
	 * Keeps the current image's scale, reapplies the item's rotation and centres it. Example: an
	 * 800×600 bitmap at scale 0.5 in a 1080×1920 view gives 400×300, placed at (340, 810).
	 */
	public Matrix getImageCenteredMatrix(ImageAdapterItem imageAdapterItem)
	{
		if(imageAdapterItem == null)
			return null;
		
		Bitmap imageBitmap = mImageManager.getImageBitmap(imageAdapterItem);
		if(imageBitmap == null)
			return null;
		
		Matrix matrix = new Matrix(); 
		
		float scale;

		scale = CommonFunctions.getScale(getCurrentImage().matrix);
		
		float xLength = mImageManager.getBitmapWidth(imageAdapterItem) * scale;
		float yLength = mImageManager.getBitmapHeight(imageAdapterItem) * scale;
		
		
		float x = mWidth/2 - xLength/2;
		float y = mHeight/2 - yLength/2;
	
		matrix.reset();

		rotateMatrix(imageAdapterItem, matrix, imageBitmap);
		matrix.postScale(scale, scale);
		matrix.postTranslate(x, y);

		return matrix;
	}
	
	/**
	 * Scale is the item's original width over the loaded bitmap width, so one original pixel maps
	 * to one screen pixel. Example: 4000 original over 1000 loaded gives scale 4. It returns an
	 * empty matrix for a null item but null when there is no bitmap.
	 */
	public Matrix getImageFullSizeMatrix(ImageAdapterItem imageAdapterItem)//same size as in original picture
	{
		Matrix matrix = new Matrix();

		if(imageAdapterItem == null)
			return matrix;

		Bitmap imageBitmap = mImageManager.getImageBitmap(imageAdapterItem);
		if(imageBitmap == null)
			return null;


		int bitmapWidth = imageBitmap.getWidth();
		float scale = ((float)imageAdapterItem.width / bitmapWidth);
		
		rotateMatrix(imageAdapterItem, matrix, imageBitmap);
		matrix.postScale(scale, scale);


		int width = mImageManager.getBitmapWidth(getCurrentImage());
		int height = mImageManager.getBitmapHeight(getCurrentImage());
		matrix.postTranslate(-(width * scale / 2 - getWidth() / 2f), - (height * scale / 2 - getHeight() / 2f));

		return matrix;
	}
	
	/**
	 * Scales the bitmap to cover the whole view and centres the overflow. Example: a 1000×2000
	 * bitmap (ratio 0.5) in 1080×1920 (0.5625) is scaled by width to 1.08, giving 2160 px height
	 * and dy = -120.
	 */
	public Matrix getImageFillMatrix(ImageAdapterItem imageAdapterItem)//fill the screen
	{
		Matrix matrix = new Matrix();
		
		if(imageAdapterItem == null)
			return matrix;
		
		Bitmap imageBitmap = mImageManager.getImageBitmap(imageAdapterItem);
		if(imageBitmap == null)
			return null;

		int width = mImageManager.getBitmapWidth(imageAdapterItem);
		int height = mImageManager.getBitmapHeight(imageAdapterItem);

		float scale;
		float dx = 0, dy = 0;
		
		
		float bitmapProportion = width / (float) height;
		float screenProportion = mWidth / (float) mHeight;
		
		if (bitmapProportion < screenProportion) 
		{
			scale = (float) mWidth / (float) width;
			
			float newHeight = mWidth / bitmapProportion;
			
			dx = 0;
			dy = (mHeight - newHeight)/2;
		} 
		else 
		{
			scale = (float) mHeight / (float) height;
			float newWidth = mHeight * bitmapProportion;
			dx = (mWidth - newWidth)/2;
			dy = 0;			
		}

		rotateMatrix(imageAdapterItem, matrix, imageBitmap);
		matrix.postScale(scale, scale);
		matrix.postTranslate(dx, dy);
		
		return matrix;
	}
	
	/**
	 * Scales the bitmap to fit entirely inside the view and centres the leftover space. Example: a
	 * 4000×3000 bitmap (1.33) in 1080×1920 (0.5625) is wider than the view, so the scale is 0.27,
	 * the height 810 and dy 555. The rotation is applied first, then the scale, then the
	 * screen-space shift.
	 */
	public Matrix getImageFitMatrix(ImageAdapterItem imageAdapterItem)//fit to screen
	{
		Matrix matrix = new Matrix();
		
		if(imageAdapterItem == null)
			return matrix;
		
		Bitmap bitmap = mImageManager.getImageBitmapWithoutFixingMatrices(imageAdapterItem);
		if(bitmap == null)
			return null;
	
		float scale;
		float dx = 0, dy = 0;
		
		float bitmapProportion = mImageManager.getBitmapWidth(imageAdapterItem) / (float) mImageManager.getBitmapHeight(imageAdapterItem);
		float screenProportion = mWidth / (float) mHeight;

		if (bitmapProportion > screenProportion) 
		{
			scale = (float) mWidth / (float) mImageManager.getBitmapWidth(imageAdapterItem);
			float newHeight = mWidth / bitmapProportion;
			
			dx = 0;
			dy = (mHeight - newHeight)/2;
		}
		else
		{
			scale = (float) mHeight / (float) mImageManager.getBitmapHeight(imageAdapterItem);
			float newWidth = mHeight * bitmapProportion;
			
			dx = (mWidth - newWidth)/2;
			dy = 0;			
		}
		
		rotateMatrix(imageAdapterItem, matrix, bitmap);
		matrix.postScale(scale, scale);
		matrix.postTranslate(dx, dy);

		return matrix;
	}
	
	/**
	 * Images larger than the view keep their scale. Rotation is snapped to the nearest quarter
	 * turn about the view centre, and the snapped orientation is stored on the item as a side
	 * effect. Then, per axis, a dimension smaller than the view is centred, a leading edge inside
	 * the view is pulled back to 0, and a trailing edge inside the view is pushed out to the
	 * view's edge.
	 */
	public Matrix getImageCorrectedPositionMatrix(ImageAdapterItem imageAdapterItem)
	{
		if(imageAdapterItem == null)
			return null;

		if(mImageManager.getImageBitmap(imageAdapterItem) == null)
			return null;
		
		if(isImageSmallerThanScreen(imageAdapterItem))
		{
			return getImageCenteredMatrix(imageAdapterItem);
		}
		else
		{
			Matrix matrix = new Matrix();
			
			matrix.set(imageAdapterItem.matrix);
			
			
			//fix rotation
			int ortientation = getFixedOrientation(imageAdapterItem.matrix);
			
			matrix.postRotate(getFixedAngle(imageAdapterItem.matrix) - CommonFunctions.getRotation(imageAdapterItem.matrix), mWidth/2, mHeight/2);
			
			imageAdapterItem.setRotationInImageViewer(ortientation);
			
			
			float scale = CommonFunctions.getScale(matrix);
			

			float width = mImageManager.getBitmapWidth(imageAdapterItem);
			float height = mImageManager.getBitmapHeight(imageAdapterItem);
			
			float widthScaled = width * scale;
			float heightScaled = height * scale;


			float dx = 0, dy = 0;

			float newXTrans = CommonFunctions.getXTransFixedAfterRotation(imageAdapterItem.getRotationInImageViewer(), matrix, widthScaled);
			float newYTrans = CommonFunctions.getYTransFixedAfterRotation(imageAdapterItem.getRotationInImageViewer(), matrix, heightScaled);


			
			if(widthScaled < mWidth)//make image  x trans to be center
			{
				float middleDx = (mWidth - widthScaled)/2;
				
				dx = middleDx - newXTrans;
			}
			else//check if image is in proper posiiton x wise
			{
				float offsetX = newXTrans;
				
				if(offsetX > 0)
					dx = -offsetX;
				
				offsetX = newXTrans + widthScaled;
				
				// Example: a 2000 px wide image at x = -1000 ends at 1000, short of 1080, so dx =
				// 1080 - 2000 + 1000 = 80 and the right edge lands on the view edge.
				if(offsetX < mWidth)
					dx = mWidth - widthScaled + (-newXTrans);
			}
			
			if(heightScaled < mHeight)
			{
				float middleDy = (mHeight - heightScaled)/2;
				
				dy = middleDy - newYTrans;
			}
			else//check if image is in proper posiiton y wise
			{
				float offsetY = newYTrans;
				
				if(offsetY > 0)
					dy = -offsetY;
				
				offsetY = newYTrans + heightScaled;
				
				if(offsetY < mHeight)
					dy = mHeight - heightScaled + (-newYTrans);
			}
			
			matrix.postTranslate(dx, dy);

			return matrix;
		}
	}


	/**
	 * Angle of the line from finger 1 to finger 0, in degrees from -180 to 180; 0 unless exactly
	 * two pointers are down.
	 */
	public float getAngleBetweenTwoFingers(MotionEvent event) 
	{
		if(event.getPointerCount() == 2)
		{
			double deltaX = (event.getX(0) - event.getX(1));
			 double deltaY = (event.getY(0) - event.getY(1));
		
			 double radians = Math.atan2(deltaY, deltaX);
			 return (float) (radians * 180 / Math.PI);
		}
		return 0;
	}

	

	/**
	 * Adds an offset to the matrix angle before snapping; the rotate actions use it, so 0 + 90
	 * gives code 6.
	 */
	public int getFixedOrientation(Matrix matrix, int offset)
	{
		float rotation = CommonFunctions.getRotation(matrix);
		float newRotation = rotation + offset;
		return getFixedOrientation((float) newRotation);
	}
	
	public int getFixedOrientation(Matrix matrix)
	{
		float rotation = CommonFunctions.getRotation(matrix);
		
		return getFixedOrientation((float) rotation);
	}
	
	
	/**
	 * Snaps the matrix angle to 0, 90, -90 or 180; anything outside the three open ranges,
	 * including exactly ±45 or ±135, gives 180.
	 */
	public int getFixedAngle(Matrix matrix)
	{
		float rotation = CommonFunctions.getRotation(matrix);
		
		if(rotation > -45 && rotation < 45)
		{
			return 0;
		}
		else
		if(rotation > 45 && rotation < 135)
		{
			return 90;
		}
		else
		if(rotation < -45 && rotation > -135)
		{
			return -90;
		}

		return 180;
	}
	
	

	/**
	 * Applies the rotation that the item's orientation code stands for (6 = 90, 8 = -90, 3 = 180)
	 * and shifts the result back so the rotated bitmap starts at (0,0). Example for 6: a 90-degree
	 * turn sends x into [-height, 0], and translating by height restores [0, height]. Other codes
	 * leave the matrix unchanged.
	 */
	public void rotateMatrix(ImageAdapterItem imageAdapterItem, Matrix matrix, Bitmap bitmap)
	{
		if(imageAdapterItem.getRotationInImageViewer() == 6)
		{
			matrix.postRotate(90);
			matrix.postTranslate(bitmap.getHeight(), 0);
		}

		if(imageAdapterItem.getRotationInImageViewer() == 8)
		{
			matrix.postRotate(-90);
			matrix.postTranslate(0, bitmap.getWidth());
		}

		if(imageAdapterItem.getRotationInImageViewer() == 3)
		{
			matrix.postRotate(180);
			matrix.postTranslate(bitmap.getWidth(), bitmap.getHeight());
		}
	}

	


	/**
	 * True when the image's left edge, less half of any empty margin, has been dragged right by
	 * more than the swipe length. Example: a wide image at x = 250 with a 216 px swipe length
	 * qualifies.
	 */
	public boolean shouldGoToNextImageForPan()
	{
		ImageAdapterItem imageAdapterItem = mImageManager.getCurrentImage();
		
		if(imageAdapterItem == null)
			return false;

		int xTrans = (int) CommonFunctions.getXTransFixedAfterRotation(imageAdapterItem.getRotationInImageViewer(), imageAdapterItem.matrix,  mImageManager.getCurrentBitmapDisplayWidth());
		
		int additionalSpace = mImageManager.getCurrentBitmapDisplayWidth() < getWidth() ? (getWidth() - mImageManager.getCurrentBitmapDisplayWidth())/2 : 0;
		xTrans -= additionalSpace;
		
		if(xTrans > getSwipeGestureLength())
			return true;
		
		return false;

	}
	
	/**
	 * True when the image's right edge has come more than the swipe length inside the view's right
	 * edge.
	 */
	public boolean shouldGoToPreviousImageForPan()
	{
		ImageAdapterItem imageAdapterItem = mImageManager.getCurrentImage();
		
		if(imageAdapterItem == null)
			return false;

		int xTrans = (int) CommonFunctions.getXTransFixedAfterRotation(imageAdapterItem.getRotationInImageViewer(), imageAdapterItem.matrix, mImageManager.getCurrentBitmapDisplayWidth());
		
		int additionalSpace = mImageManager.getCurrentBitmapDisplayWidth() < getWidth() ? (getWidth() - mImageManager.getCurrentBitmapDisplayWidth())/2 : 0;
		
		if(xTrans + mImageManager.getCurrentBitmapDisplayWidth() + getSwipeGestureLength() < getWidth())
			return true;
		
		return false;
	}
	
	

	
	public int getXTransOffset()
	{
		ImageAdapterItem imageAdapterItem = mImageManager.getCurrentImage();

		if(imageAdapterItem != null) {
			int xTrans = (int) CommonFunctions.getXTransFixedAfterRotation(imageAdapterItem.getRotationInImageViewer(), imageAdapterItem.matrix, mImageManager.getCurrentBitmapDisplayWidth());
			return xTrans;
		}
		
		return 0;
	}
	




	
	/**
	 * Setting 1 gives half the width capped at 500 dp, 2 a third capped at 300 dp, 3 a fifth
	 * capped at 150 dp and 4 a tenth capped at 50 dp; other values give a fifth with no cap.
	 * Example: a 1080 px view with setting 3 at density 3 gives min(216, 450) = 216.
	 */
	public float getSwipeGestureLength()//in pixels
	{
		int setting = Globals.imageViewerSwipeLength;
		switch(setting)
		{
		case 1:
			return Math.min(mWidth/2, CommonFunctions.getPixelsFromDip(500));
		case 2:
			return Math.min(mWidth/3, CommonFunctions.getPixelsFromDip(300));
		case 3:
			return Math.min(mWidth/5, CommonFunctions.getPixelsFromDip(150));
		case 4:
			return Math.min(mWidth/10, CommonFunctions.getPixelsFromDip(50));
		default:
			return mWidth/5;
		}


	}


	
	
	/**
	 * Builds one animator per axis, links each to the other, and starts both with the given
	 * velocities; processActionUp passes zeros to spring back without a fling.
	 */
	public void animatePan(float xVelocity, float yVelocity)
	{		
		mAnimatorX = null;
		mAnimatorY = null;
		
		mAnimatorX = new ImageViewerFlingAndSpringAnimator(this, getWidth(), getHeight(), true, this.getCurrentImage());
		mAnimatorY = new ImageViewerFlingAndSpringAnimator(this, getWidth(), getHeight(), false, this.getCurrentImage());
		
		mAnimatorX.setOrthogonalAnimator(mAnimatorY);
		mAnimatorY.setOrthogonalAnimator(mAnimatorX);
		
		mAnimatorX.animateWithFlingAndSpring(xVelocity);
		mAnimatorY.animateWithFlingAndSpring(yVelocity);
		
		mGestureType = GestureType.NONE;
		mAnimationType = AnimationType.BACK_FROM_FLING;
	}

	/**
	 * Passes the same degrees and source width to each animation that currently exists, so running
	 * animations get the same matrix adjustment.
	 */
	public void fixAnimationMatrices(int degrees, int sourceWidth)
	{
		if(mMatrixAnimation != null)
			mMatrixAnimation.fixMatrices(degrees, sourceWidth);
		
		if(mAnimatorX != null)
			mAnimatorX.fixMatrix(degrees, sourceWidth);
		
		if(mAnimatorY != null)
			mAnimatorY.fixMatrix(degrees, sourceWidth);
		
		if(mMovingAnimation != null)
			mMovingAnimation.fixMatrices(degrees, sourceWidth);
	}




	/**
	 * Hands both maps to the image manager by reference, so later changes by either side are seen
	 * by both.
	 */
	public void setImageManagerCacheObjects(HashMap<String, Bitmap> hiRes, HashMap<String, Bitmap> lowRes)
	{
		mImageManager.mCachedHiResBitmaps = hiRes;
		mImageManager.mCachedLowResBitmaps = lowRes;
	}

	/**
	 * Horizontal offset of the current image's box in locked mode: the drag offset during a MOVE,
	 * plus the spring's value while sliding back, and 0 when idle.
	 */
	public float getLeftEdgeOfCurrentImageBoxInLockedScaleMode()
	{
		if(getCurrentImage() == null)
			return 0;

		if(mGestureType == GestureType.MOVE)
		{
			float offset = mCurrentPos.x - mStartDownPos.x;
			return offset;
		}
		if(mAnimationType == AnimationType.BACK_FROM_MOVE)
		{
			float offset = mCurrentPos.x - mStartDownPos.x;;
			if(mMovingAnimation != null)
				offset += mMovingAnimation.mSpringValue;
			return offset;
		}

		return 0;
	}

	/**
	 * The left offset plus one view width, except when idle, where it returns 0 rather than
	 * mWidth.
	 */
	public float getRightEdgeOfCurrentImageBoxInLockedScaleMode()
	{
		if(getCurrentImage() == null)
			return 0;

		if(mGestureType == GestureType.MOVE)
		{
			float offset = mCurrentPos.x - mStartDownPos.x;;
			return offset + mWidth;
		}
		if(mAnimationType == AnimationType.BACK_FROM_MOVE)
		{
			float offset = mCurrentPos.x - mStartDownPos.x;;
			if(mMovingAnimation != null)
				offset += mMovingAnimation.mSpringValue;
			return offset + mWidth;
		}

		return  0;

	}

	/**
	 * Same offset as the left edge; the locked-mode neighbour drawing adds it to their matrices.
	 */
	public float getMovingOffsetInLockedScaleMode()
	{
		if(getCurrentImage() == null)
			return 0;

		if(mGestureType == GestureType.MOVE)
		{
			float offset =mCurrentPos.x - mStartDownPos.x;
			return offset;
		}
		else
		if(mAnimationType == AnimationType.BACK_FROM_MOVE)
		{
			float offset = mCurrentPos.x - mStartDownPos.x;
			if(mMovingAnimation != null)
				offset += mMovingAnimation.mSpringValue;
			return offset;
		}

		return 0;
	}



	/**
	 * Values read by setUpMatrixForLockedScale; mRotationDifference counts quarter turns,
	 * multiplied by 90 there.
	 */
	class LockedScaleInfo
	{
		int mDisplayImageWidth;
		int mDisplayImageHeight;

		int mRotationDifference;

		int mRealImageWidth;
		int mLoadedImageWidth;

		float mTransX;
		float mTransY;

		float mScale;

		Matrix mLockedScaleMatrix = new Matrix();
	}



	/**
	 * Zoom as a percentage of original pixels. Example: 1000 loaded out of 4000 real is 0.25, and
	 * a matrix scale of 2 gives 50.
	 */
	private float getCurrentZoom(ImageAdapterItem imageAdapterItem)
	{
		return  Math.round(getImageZoom(imageAdapterItem) * CommonFunctions.getScale(imageAdapterItem.matrix) * 100);
	}

	/**
	 * Loaded width over original width; a zero original width gives Infinity, or NaN when the
	 * loaded width is also 0.
	 */
	private float getImageZoom(ImageAdapterItem imageAdapterItem)
	{
		int loadedWidth = mImageManager.getBitmapWidthRaw(imageAdapterItem);
		int realWidth = imageAdapterItem.bitmapRealSize.x;

		return (float) loadedWidth/(float)realWidth;
	}

	private StringBuilder getLazyStringBuilder()
	{
		if(mLazyStringBuilder == null)
		{
			mLazyStringBuilder = new StringBuilder(1000);
		}
		
		return mLazyStringBuilder;
	}
	
	
	private Rect getLazyZoomIndicatorRect()
	{
		if(mLazyZoomIndicatorRect == null)
			mLazyZoomIndicatorRect = new Rect();
		
		return mLazyZoomIndicatorRect;
	}
	
	
	
	/**
	 * One cached instance, so removeCallbacks with the same object can cancel a pending click.
	 */
	public Runnable getSingleTapRunnable()
	{
		if(mSingleTapRunnable == null)
		{
			mSingleTapRunnable = new Runnable() 
			{
				@Override
				public void run() 
				{
					mActivity.onClickOnImage();					
				}
			};
		}
		
		return mSingleTapRunnable;
	}
	
	


	//zoom indicatiors is shown after gestures finish. It fades out slowly using a handler
	
	private int mZoomIndicatorAlpha = 0;
	private StatusType mCurrentStatusType = StatusType.Zooming;
	
	/**
	 * Lowers alpha by 10 every 10 ms and stops reposting at 0; from 255 that takes 26 runs.
	 */
	Runnable mZoomIndicatorAlphaFadeOut = new Runnable() 
	{
		@Override
		public void run() 
		{
			mZoomIndicatorAlpha -= 10;
			if(mZoomIndicatorAlpha < 0)
				mZoomIndicatorAlpha = 0;
			
			
			if(mZoomIndicatorAlpha !=0)
				mAnimationsHandler.postDelayed(mZoomIndicatorAlphaFadeOut, 10);
			
			invalidate();
		}
	};
	

	
	Runnable mLazyZoomIndicatorAlphaFadeIn = null;
	Handler mAnimationsHandler = new Handler();
	
	/**
	 * Raises alpha by 10 every 10 ms up to 255, reposting the same cached instance so
	 * removeCallbacks can cancel it. At full alpha it schedules the fade-out only when no zoom
	 * gesture is active; during a zoom, ACTION_UP posts the fade-out instead.
	 */
	private Runnable getZoomIndicatorAlphaFadeIn()
	{
		if(mLazyZoomIndicatorAlphaFadeIn == null)
		{
			mLazyZoomIndicatorAlphaFadeIn = new Runnable() 
			{
				@Override
				public void run() 
				{
					mZoomIndicatorAlpha += 10;
					if(mZoomIndicatorAlpha > 255)
						mZoomIndicatorAlpha = 255;
					
					if(mZoomIndicatorAlpha != 255)
						mAnimationsHandler.postDelayed(getZoomIndicatorAlphaFadeIn(), 10);
					else
					{
						if(mGestureType != GestureType.ZOOM_AND_ROTATE && mGestureType != GestureType.ONE_FINGER_ZOOM)
						{
							int delay = 300;
							if(mCurrentStatusType == StatusType.FullScreen || mCurrentStatusType == StatusType.ExitFromFullScreen)
								delay = 500;
							mAnimationsHandler.postDelayed(mZoomIndicatorAlphaFadeOut, delay);
						}
					}
						
					
				
					invalidate();	
				}
			};
		}
		
		
		return mLazyZoomIndicatorAlphaFadeIn;
		
	}
	



	
	/**
	 * Redraws so a tile that has just loaded appears.
	 */
	public void onTileLoaded()
	{
		invalidate();
	}

	
	/**
	 * Draws the high-resolution tiles over the base bitmap. An uninitialized tile manager is
	 * force-initialized and this frame's tiles are skipped. Tiles are walked column by column,
	 * each one offset by the screen size of the tiles before it. Visible tiles are fetched again
	 * with the flag set to true and drawn. Tiles that are off screen have their bitmaps handed to
	 * recycleBitmapIfNeeded. A missing tile ends the whole pass.
	 */
	void drawTiles(Canvas canvas, Matrix matrix)
	{
		int scaleDown = mTileReader.mTilesManager.getScaleDown();
		
		if(!mTileReader.mTilesManager.isInitialized())
		{
			initializeTileManager(true);
			return;
		}
		
		float xTrans = CommonFunctions.getXTrans(matrix);
		float yTrans = CommonFunctions.getYTrans(matrix);
		float imageRotation = CommonFunctions.getRotation(matrix);


		mFullScreenRect.set(0, 0, getWidth(), getHeight());
		int tilesInX = mTileReader.mTilesManager.mXSize;
		int tilesInY = mTileReader.mTilesManager.mYSize;
		
		float xOffset = 0;
		float yOffset = 0;
		
		Matrix tempMatrix = new Matrix();
		
		BitmapTilesManager.Tile tile = null;
		
		float currentScale = CommonFunctions.getScale(mImageManager.getCurrentImage().matrix);
		float scaleFromOriginalSizeToLoadedSize = getScaleFromOriginalSizeToLoadedSize(mImageManager.getCurrentImage());
		// Converts tile pixels to screen pixels. Example: 4000 real over 1000 loaded is a ratio of
		// 4; with matrix scale 2 and scaleDown 2, the scale is 2 × 2 / 4 = 1.
		float scale = currentScale * scaleDown/scaleFromOriginalSizeToLoadedSize;

		
		for(int i=0;i<=tilesInX-1;i++)
		{
			// Rows restart at the top for each column.
			yOffset = 0;
			for(int k=0;k<=tilesInY-1;k++)
			{
				tile = mTileReader.mTilesManager.getTile(false, i, k, null, mTileReader, getCurrentImage());
				if(tile == null || tile.mDrawingRect == null)
					return;


				mTilesSourceRect.set(tile.mDrawingRect);

				boolean isTileOnScreen = isTileVisibleOnScreen(tile, tempMatrix, scale, xTrans, yTrans, xOffset, yOffset, imageRotation, canvas);
				
				if(isTileOnScreen)
				{
					tile = mTileReader.mTilesManager.getTile(true, i, k, null, mTileReader, getCurrentImage());
					if(tile == null || tile.mDrawingRect == null)
						return;
					
					if(tile.mBitmap != null)
					{
						setupMatrix(tempMatrix, scale, xTrans, yTrans, xOffset, yOffset, imageRotation);

						canvas.drawBitmap(tile.mBitmap, tempMatrix, mPaint);
						tile.mDrawnOnce = true;
					}
				}
				else//delete this bitmap only if it falls outside the screen
				{
					if(tile.mBitmap != null)
						mTileReader.mTilesManager.recycleBitmapIfNeeded(i, k);
				}
				
				
				yOffset += tile.mRealDataLoadingRect.height()* scale / scaleDown;

			}
			xOffset += tile.mRealDataLoadingRect.width()* scale/ scaleDown;
		}
	}
	


	



	/**
	 * Original width over loaded width, for example 4000 / 1000 = 4.
	 */
	private float getScaleFromOriginalSizeToLoadedSize(ImageAdapterItem imageAdapterItem)
	{
		int realWidth = imageAdapterItem.bitmapRealSize.x;
		int loadedWidth = mImageManager.getBitmapWidthRaw(imageAdapterItem);
		
		float scale = (float)realWidth/(float)loadedWidth;
		
		return scale;
	}


	private Rect mTilesSourceRect = new Rect();
	private RectF mTilesDestRect = new RectF();
	private RectF mFullScreenRect = new RectF();

	/**
	 * Maps the tile's four corners through the same matrix used for drawing and takes their
	 * bounding box, so rotated tiles are tested correctly. It then intersects that box with the
	 * view.
	 */
	boolean isTileVisibleOnScreen(BitmapTilesManager.Tile tile, Matrix tempMatrix, float scale, float xTrans, float yTrans, float xOffset, float yOffset, float imageRotation, Canvas canvas)	
	{

		// RectF.intersect overwrites mFullScreenRect with the intersection, so it is reset to the
		// full view on each call.
		mFullScreenRect.set(0, 0, mWidth, mHeight);
		
		float[] coords = new float[8];
		coords[0] = 0;
		coords[1] = 0;

		coords[2] = tile.mLoadingRect.width();
		coords[3] = tile.mLoadingRect.height();

		coords[4] = 0;
		coords[5] = tile.mLoadingRect.height();

		coords[6] = tile.mLoadingRect.width();
		coords[7] = 0;

		setupMatrix(tempMatrix, scale, xTrans, yTrans, xOffset, yOffset, imageRotation);
		tempMatrix.mapPoints(coords);

		float leftX = Math.min(Math.min(Math.min(coords[0], coords[2]), coords[4]), coords[6]);
		float rightX = Math.max(Math.max(Math.max(coords[0], coords[2]), coords[4]), coords[6]);

		float topY = Math.min(Math.min(Math.min(coords[1], coords[3]), coords[5]), coords[7]);
		float bottomY = Math.max(Math.max(Math.max(coords[1], coords[3]), coords[5]), coords[7]);

		mTilesDestRect.set(leftX, topY, rightX, bottomY);


		boolean result = mFullScreenRect.intersect(mTilesDestRect);
		return result;
	}
		

	/**
	 * Offsets are applied before rotating about the image origin, so all tiles turn together with
	 * the image.
	 */
	void setupMatrix(Matrix tempMatrix, float scale, float xTrans, float yTrans, float xOffset, float yOffset, float imageRotation)
	{
		tempMatrix.reset();

		tempMatrix.postScale(scale, scale);
		tempMatrix.postTranslate(xTrans, yTrans);
		tempMatrix.postTranslate(xOffset, yOffset);

		tempMatrix.postRotate(imageRotation, xTrans, yTrans);
	}
	

	
	/**
	 * Prepares tiles for the current image at the scale-down level for its current zoom; does
	 * nothing when that level is -1.
	 */
	public void initializeTileManager(boolean forceInitialize)
	{
		int scaleDownTo = getScaleDownForTiles(getCurrentImage());
		
		if(scaleDownTo == -1)
			return;
		
		if(mTileReader != null)
		{
			if(mTileReader.mTilesManager != null)
			{
				mTileReader.mTilesManager.initialize(getCurrentImage().imagePath, getCurrentImage().bitmapRealSize.x, getCurrentImage().bitmapRealSize.y, mTileReader, scaleDownTo, forceInitialize);
			}
		}
	}
	

	/**
	 * Finds, per axis, the largest power of two by which the original can be divided while staying
	 * larger than the displayed size, and takes the smaller of the two. If the loaded bitmap
	 * already has that much detail, tiles are reset and -1 returned. Example: 4000 px original,
	 * 1000 px loaded, matrix scale 2, so 2000 displayed, gives 1 and tiles at full detail. At
	 * scale 0.5 (500 displayed) it gives 4, and since 4000/1000 = 4 ≤ 4, the result is -1.
	 */
	private int getScaleDownForTiles(ImageAdapterItem imageAdapterItem)
	{
		if(imageAdapterItem == null)
			return -1;
		
		
		Bitmap bitmap = mImageManager.getCurrentImageBitmap();
		if(bitmap == null)
			return -1;
		
		float scale = CommonFunctions.getScale(imageAdapterItem.matrix);
		
		
		
		
		if(scale <= 0)
			return -1;
		
		float resizedWidth = bitmap.getWidth() * scale;
		float resizedHeight = bitmap.getHeight() * scale;
		
		int scaleDownXTo = 1;
		int scaleDownYTo = 1;
		
		try
		{
			
			while(((float)imageAdapterItem.bitmapRealSize.x/(scaleDownXTo*2)) > resizedWidth && imageAdapterItem.bitmapRealSize.x > 0)
			{
				scaleDownXTo *= 2;
			}
			
			 
			while(((float)imageAdapterItem.bitmapRealSize.y/(scaleDownYTo*2)) > resizedHeight && imageAdapterItem.bitmapRealSize.y > 0)
			{
				scaleDownYTo *= 2;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		float sizeFromOriginalToGivenBitmap = (float)imageAdapterItem.bitmapRealSize.x/(float)bitmap.getWidth();
		
		int scaleDown = Math.min(scaleDownXTo, scaleDownYTo);
		
		
		if(sizeFromOriginalToGivenBitmap <= scaleDown)
		{
			mTileReader.mTilesManager.reset();
			return -1;
		}
		
		
		return scaleDown;
	}
	
	/**
	 * drawTiles uses this without a null check, so it must be assigned before the first draw of an
	 * image with a bitmap.
	 */
	public TileReader mTileReader;

	
	/**
	 * Guards mGifAnimatorThread and the frame bitmap across the decoder thread, onDrawGif, playGif
	 * and killGifAnimationThread.
	 */
	private final ReentrantLock mLockForGifAnimations = new ReentrantLock();
	
	

	private GifAnimatorThread mGifAnimatorThread = null;

	/**
	 * Incremented by every kill; a starter thread that captured an older value exits without
	 * creating an animator.
	 */
	private int mGifGeneration = 0;

	Matrix mGifPlayMatrix = new Matrix();
	


	/**
	 * Stops any running GIF first, waiting for it, then starts a short thread that creates and
	 * starts the animator under the lock. The animator is not created if another kill happened in
	 * between.
	 */
	public void playGif(final String path, final int sampleSize)
	{
		killGifAnimationThread();
		final int generation = mGifGeneration;

		new Thread(	
				() -> {
					mLockForGifAnimations.lock();
					try
					{
						if(generation != mGifGeneration)
							return;
						mGifAnimatorThread = new GifAnimatorThread(path, sampleSize);
						mGifAnimatorThread.start();
					}
					finally
					{
						mLockForGifAnimations.unlock();		
					}
				}).start();
	}
	




	/**
	 * Holds the lock while waiting, in 10 ms sleeps, for the thread to finish. The animator's
	 * tryLock gives up after 1 s, finds the stop flag and exits, so the wait ends; it can last up
	 * to about a second. Its frame delay checks the flag about every 50 ms.
	 */
	public void killGifAnimationThread()
	{
		mLockForGifAnimations.lock();
		
		try
		{
			mGifGeneration++;
			if(mGifAnimatorThread != null)
			{
				mGifAnimatorThread.mStopThread = true;
				
				while(mGifAnimatorThread.mThreadFinished == false)
				{
					try 
					{
						Thread.sleep(10);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}
						
				mGifAnimatorThread = null;
			}
		}
		finally
		{
			mLockForGifAnimations.unlock();		
		}
	}
	
	public boolean mIsSlideshow = false;

	private Runnable mSlideshowRunnable = null;
	
	/**
	 * The runnable is built once and reposts itself every mSlideshowDelay. Each step moves to the
	 * next higher index unless a finger is down. mIsSlideshow is not set here, and the runnable
	 * stops at the first run where it is false.
	 */
	public void startSlideshow() 
	{
		if(mSlideshowRunnable == null)
		{
			mSlideshowRunnable = () -> {

				if(!mIsSlideshow)//this is set to false when slideshow is stopped
					return;

				if(!mIsTouchingScreen)
				{
					animateToPreviousImage();
				}

				mHandler.postDelayed(mSlideshowRunnable, Globals.mSlideshowDelay);
			};
		}
		
		
		mHandler.postDelayed(mSlideshowRunnable, Globals.mSlideshowDelay);
	}


	private boolean mIsTouchingScreen = false;

	/**
	 * Ignored while any animation type is active; it slides toward the next higher index.
	 * End-of-list checks are left to callers such as onSingleTapUp.
	 */
	public void animateToPreviousImage()
	{
		if(mAnimationType != AnimationType.NONE)
			return;

		Matrix matrix = getImageMovedToPreviousMatrix(getCurrentImage());
		if(matrix == null)
			return;

		int nextIndex = mImageManager.getCurrentIndex() + 1;

		animateMovingAnimation(getCurrentImage().matrix, matrix, getCurrentImage(), nextIndex, 0);
		mAnimationType = AnimationType.BACK_FROM_MOVE;
	}

	/**
	 * Mirror of animateToPreviousImage, sliding toward the next lower index.
	 */
	public void animateToNextImage()
	{
		if(mAnimationType != AnimationType.NONE)
			return;

		Matrix matrix = getImageMovedToNextMatrix(getCurrentImage());
		if(matrix == null)
			return;

		int nextIndex = mImageManager.getCurrentIndex() - 1 ;

		animateMovingAnimation(getCurrentImage().matrix, matrix, getCurrentImage(), nextIndex, 0);
		mAnimationType = AnimationType.BACK_FROM_MOVE;
	}

	/**
	 * Snaps the current angle plus 90 to an orientation code (0 becomes 6) and stores it on the
	 * item. Animating to the fit matrix then applies it. Videos are refused with a toast.
	 */
	public void rotateClockwise()
	{
		ImageAdapterItem imageAdapterItem = getCurrentImage();
		if(imageAdapterItem == null)
			return;

		int orientation = getFixedOrientation(imageAdapterItem.matrix, 90);

		if (imageAdapterItem.isVideo == 1)
		{
			Toast.makeText(mActivity, R.string.imageViewer_cantRotateVideos, Toast.LENGTH_LONG).show();
			return;
		}
		
		imageAdapterItem.setRotationInImageViewer(orientation);

		rotateImage(AnimationType.BACK_FROM_ROTATE_ZOOM);
	}

	public void rotateCounterClockwise()
	{
		ImageAdapterItem imageAdapterItem = getCurrentImage();
		if(imageAdapterItem == null)
			return;

		int orientation = getFixedOrientation(imageAdapterItem.matrix, -90);

		if(imageAdapterItem.isVideo == 1)
		{
			Toast.makeText(mActivity, R.string.imageViewer_cantRotateVideos, Toast.LENGTH_LONG).show();
			return;
		}

		imageAdapterItem.setRotationInImageViewer(orientation);

		rotateImage(AnimationType.BACK_FROM_ROTATE_ZOOM);
	}

	public void rotate180()
	{
		ImageAdapterItem imageAdapterItem = getCurrentImage();
		if(imageAdapterItem == null)
			return;

		int orientation = getFixedOrientation(imageAdapterItem.matrix, 180);

		if(imageAdapterItem.isVideo == 1)
		{
			Toast.makeText(mActivity, R.string.imageViewer_cantRotateVideos, Toast.LENGTH_LONG).show();
			return;
		}

		imageAdapterItem.setRotationInImageViewer(orientation);

		rotateImage(AnimationType.BACK_FROM_ROTATE_ZOOM);
	}

	/**
	 * Maps an angle to an orientation code: near 0 gives 1, near 90 or near -270 gives 6, near -90
	 * or near 270 gives 8, and near ±180 gives 3. Anything outside the listed open ranges,
	 * boundaries included, falls to 3. Example: 100 gives 6, 280 gives 8, -170 gives 3.
	 */
	public int getFixedOrientation(float rotation)
	{
		if(rotation > -45 && rotation < 45)
		{
			return 1;
		}
		else
		if(rotation > 45 && rotation < 135)
		{
			return 6;
		}
		else
		if(rotation < -45 && rotation > -135)
		{
			return 8;
		}
		else
		if(rotation < -135 && rotation > -225)
		{
			return 3;
		}
		else
		if(rotation > 225 && rotation < 315)
		{
			return 8;
		}
		else
		if(rotation < -225 && rotation > -305)
		{
			return 6;
		}
		else
			return 3;

	}

	/**
	 * Zooms by 1.8 about the view centre over 500 ms; no upper limit is applied here.
	 */
	public void processZoomIn()
	{
		ImageAdapterItem imageAdapterItem = mImageManager.getCurrentImage();
		if(imageAdapterItem == null)
			return;

		Matrix scaledMatrix = new Matrix(imageAdapterItem.matrix);
		scaledMatrix.postScale(1.8f, 1.8f, mWidth/2, mHeight/2);

		mMatrixAnimation = new FromMatrixToMatrixAnimation(imageAdapterItem.matrix, scaledMatrix, imageAdapterItem, this, -1);
		mMatrixAnimation.setInterpolator(new FastOutSlowInInterpolator());
		mMatrixAnimation.setDuration(500);
		mMatrixAnimation.animate();

		invalidate();
	}

	/**
	 * Halves the scale about the view centre, but if the result would fit inside the view on both
	 * axes it animates to the fit matrix instead. Example: with a fit scale of 0.27 and a current
	 * scale of 0.4, halving gives 0.2, which fits, so the target is the fit scale.
	 */
	public void processZoomOut()
	{
		ImageAdapterItem imageAdapterItem = mImageManager.getCurrentImage();
		if(imageAdapterItem == null)
			return;

		Matrix scaledMatrix = new Matrix(imageAdapterItem.matrix);
		scaledMatrix.postScale(.5f, .5f, mWidth/2f, mHeight/2f);

		float scale = CommonFunctions.getScale(scaledMatrix);

		Bitmap bitmap = mImageManager.getCurrentImageBitmap();

		if(bitmap != null && bitmap.getWidth() * scale < mWidth && bitmap.getHeight() * scale < mHeight)
			scaledMatrix = getImageFitMatrix(getCurrentImage());

		mMatrixAnimation = new FromMatrixToMatrixAnimation(imageAdapterItem.matrix, scaledMatrix, imageAdapterItem, this, -1);
		mMatrixAnimation.setInterpolator(new FastOutSlowInInterpolator());
		mMatrixAnimation.setDuration(500);

		mMatrixAnimation.animate();

		invalidate();
	}

	BitmapShader mCheckeredBitmapShader = null;
	private Bitmap mCheckeredBitmap = null;
	public BitmapShader getCheckeredBitmapShader()
	{
		if(mCheckeredBitmapShader == null)
		{
			// Repeating in both directions, so any rectangle filled with it shows a continuous
			// checker pattern.
			mCheckeredBitmapShader = new BitmapShader(getBitmapTemplate(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}

		return mCheckeredBitmapShader;
	}

	/**
	 * Builds, once, a 20 dp square split into four quarters: white in two opposite corners and
	 * light grey in the other two.
	 */
	public Bitmap getBitmapTemplate()
	{
		float size = CommonFunctions.getPixelsFromDip(20);
		size /= 4f;
		size *= 4f;
		int bitmapSize = (int) size;

		if(mCheckeredBitmap == null)
		{
			mCheckeredBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mCheckeredBitmap);

			float half = bitmapSize / 2;

			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			canvas.drawRect(0, 0, half, half, paint);
			canvas.drawRect(half, half, bitmapSize, bitmapSize, paint);

			paint.setColor(0xffdfdfdf);
			canvas.drawRect(half, 0, bitmapSize, half, paint);
			canvas.drawRect(0, half, half, bitmapSize, paint);
		}


		return mCheckeredBitmap;
	}

	/**
	 * Fills a rectangle the size of the bitmap under the image's matrix, so the checkers move,
	 * scale and rotate with the image. setMatrix replaces the canvas matrix outright, which is why
	 * it is wrapped in save and restore. The shader is removed afterwards so later draws with the
	 * shared paint are not affected.
	 */
	public void drawCheckeredBackground(Paint paint, Canvas canvas, Matrix matrix, int width, int height)
	{
		if(!Globals.showCheckeredBackground)
			return;

		paint.setShader(getCheckeredBitmapShader());

		canvas.save();

		canvas.setMatrix(matrix);
		canvas.drawRect(0, 0, width, height, paint);

		canvas.restore();

		paint.setShader(null);
	}


	Matrix mCheckeredBitmapShaderMatrix = null;
	public Matrix getCheckeredBitmapShaderMatrix()
	{
		if(mCheckeredBitmapShaderMatrix == null)
		{
			mCheckeredBitmapShaderMatrix = new Matrix();
		}

		return mCheckeredBitmapShaderMatrix;
	}


	Rect mPlayButtonRectangle = new Rect();


	/**
	 * Only items marked as videos that have a bitmap get the play icon.
	 */
	void drawVideoIcon(Canvas canvas, ImageAdapterItem imageAdapterItem, Bitmap bitmap, Matrix matrix)
	{
		if(imageAdapterItem.isVideo == 1 && bitmap != null)
		{
			setPlayButtonRectangle(matrix, bitmap);
			BitmapDrawable bitmapDrawable = getPlayButtonDrawable();
			bitmapDrawable.setBounds(mPlayButtonRectangle);
			bitmapDrawable.draw(canvas);
		}
	}

	/**
	 * The icon is 70 dp, but no more than a third of the bitmap's smaller displayed side, and is
	 * centred on the displayed bitmap. Example: a 900×600 display allows 200, and 70 dp at density
	 * 3 is 210, so the icon is 200. onSingleTapUp hit-tests with the same rectangle.
	 */
	public void setPlayButtonRectangle(Matrix matrix, Bitmap bitmap)
	{
		float xTrans = CommonFunctions.getXTrans(matrix);
		float yTrans = CommonFunctions.getYTrans(matrix);

		if(bitmap != null)
		{
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			float scale = CommonFunctions.getScale(matrix);

			BitmapDrawable bitmapDrawable = getPlayButtonDrawable();

			float displayBitmapWidth = bitmapWidth * scale;
			float displayBitmapHeight = bitmapHeight * scale;

			float maxAllowedSize = Math.min(displayBitmapWidth, displayBitmapHeight)/3;

			float realSize = Math.min(CommonFunctions.getPixelsFromDip(70), maxAllowedSize);

			int xOffset = (int)(xTrans + displayBitmapWidth/2 - realSize/2);
			int yOffset = (int)(yTrans + displayBitmapHeight/2 - realSize/2);



			mPlayButtonRectangle.set(xOffset, yOffset, xOffset + (int)(realSize), yOffset +  (int)(realSize));
		}
	}

	/**
	 * Loaded once from the application's resources and reused.
	 */
	BitmapDrawable getPlayButtonDrawable()
	{
		if(mPlayButtonBitmapDrawable == null)
			mPlayButtonBitmapDrawable = (BitmapDrawable) Globals.mApplicationContext.getResources().getDrawable(R.drawable.media_play_blue);

		return mPlayButtonBitmapDrawable;
	}

	class MyGestureListener extends GestureDetector2.SimpleOnGestureListener
	{
		public boolean onDoubleTap(MotionEvent e)
		{
			return false;
		}

		/**
		 * Runs for the down, moves and up of a second tap. It marks the double tap as held, so
		 * processActionMove can start one-finger zoom, and cancels the pending single-tap click.
		 * On the up event, unless a one-finger zoom took place, it moves to the next zoom step and
		 * shows the indicator.
		 */
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			mIsDoubleTapDown = true;

			mHandler.removeCallbacks(getSingleTapRunnable());
			if(mSingleTapRunnable != null)
				mHandler.removeCallbacks(getSingleTapRunnable());


			if(e.getAction() == MotionEvent.ACTION_UP)
			{
				if(mGestureType == GestureType.ONE_FINGER_ZOOM)
					return false;

				processZoomSteps(e);

				mAnimationsHandler.removeCallbacks(getZoomIndicatorAlphaFadeIn());
				mAnimationsHandler.removeCallbacks(mZoomIndicatorAlphaFadeOut);

				mAnimationsHandler.postDelayed(getZoomIndicatorAlphaFadeIn(), 10);


			}
			return false;
		}

		/**
		 * Compares the current scale with the fit and fill scales within 0.01 to find the next
		 * step. Example: a scale equal to fit goes to fill, one equal to fill goes to full size,
		 * and any other scale returns to fit.
		 */
		public boolean processZoomSteps(MotionEvent motionEvent)
		{
			ImageAdapterItem imageAdapterItem = mImageManager.getCurrentImage();

			if(imageAdapterItem == null)
				return true;

			Matrix fitMatrix = getImageFitMatrix(imageAdapterItem);
			Matrix fillMatrix = getImageFillMatrix(imageAdapterItem);
			Matrix realSizeMatrix = getImageFullSizeMatrix(imageAdapterItem);

			float currentScale = CommonFunctions.getScale(imageAdapterItem.matrix);
			float fitScale = CommonFunctions.getScale(fitMatrix);
			float fillScale = CommonFunctions.getScale(fillMatrix);
			float fullSize = CommonFunctions.getScale(realSizeMatrix);

			mDoubleTypeZoom = DoubleTapZoomType.FitToScreen;
			mCurrentStatusType = StatusType.FitToScreen;

			if(Math.abs(currentScale - fitScale) < .01)
			{
				mDoubleTypeZoom = DoubleTapZoomType.FillScreen;
				mCurrentStatusType = StatusType.FillScreen;
			}
			else
			if(Math.abs(currentScale - fillScale) < .01)
			{
				mDoubleTypeZoom = DoubleTapZoomType.FullSize;
				mCurrentStatusType = StatusType.FullSize;
			}


			switch(mDoubleTypeZoom)
			{
				case FitToScreen:
					return processFitZoom(motionEvent);

				case FillScreen:
					return processFillZoom(motionEvent);

				case FullSize:
					return processFullSizeZoom(motionEvent);
			}

			return false;
		}

		/**
		 * Fit recentres the whole image, so the tap position is not used.
		 */
		boolean processFitZoom(MotionEvent motionEvent)
		{
			ImageAdapterItem imageAdapterItem = mImageManager.getCurrentImage();
			if(imageAdapterItem == null)
				return true;

			Matrix fitMatrix = getImageFitMatrix(imageAdapterItem);



			mMatrixAnimation = new FromMatrixToMatrixAnimation(imageAdapterItem.matrix, fitMatrix, imageAdapterItem, ImageViewerNew.this, -1);
			mMatrixAnimation.setInterpolator(new FastOutSlowInInterpolator());
			mMatrixAnimation.setDuration(500);
			mMatrixAnimation.animate();




			invalidate();

			return false;
		}

		/**
		 * Animates to fill, after setClickOffset moves the target so the tapped area ends up near
		 * the view centre.
		 */
		boolean processFillZoom(MotionEvent motionEvent)
		{
			ImageAdapterItem imageAdapterItem = mImageManager.getCurrentImage();
			if(imageAdapterItem == null)
				return true;

			Matrix fillMatrix = getImageFillMatrix(imageAdapterItem);

			setClickOffset(motionEvent, imageAdapterItem.matrix, fillMatrix);

			mMatrixAnimation = new FromMatrixToMatrixAnimation(imageAdapterItem.matrix, fillMatrix, imageAdapterItem, ImageViewerNew.this, -1);
			mMatrixAnimation.setInterpolator(new FastOutSlowInInterpolator());
			mMatrixAnimation.setDuration(500);
			mMatrixAnimation.animate();


			invalidate();

			return false;
		}

		/**
		 * Animates to one original pixel per screen pixel, centred on the tapped area.
		 */
		public boolean processFullSizeZoom(MotionEvent motionEvent)
		{
			ImageAdapterItem imageAdapterItem = mImageManager.getCurrentImage();
			if(imageAdapterItem == null)
				return true;

			Matrix fullZoomFactorMatrix = getImageFullSizeMatrix(imageAdapterItem);


			setClickOffset(motionEvent, imageAdapterItem.matrix, fullZoomFactorMatrix);


			mMatrixAnimation = new FromMatrixToMatrixAnimation(imageAdapterItem.matrix, fullZoomFactorMatrix, imageAdapterItem, ImageViewerNew.this, -1);
			mMatrixAnimation.setInterpolator(new FastOutSlowInInterpolator());
			mMatrixAnimation.setDuration(500);
			mMatrixAnimation.animate();

			invalidate();

			return false;
		}




		/**
		 * Per axis, it finds the tap's fraction across the current image, converts it to a pixel
		 * offset in the target, and places that point at the view centre; a target smaller than
		 * the view is centred instead. It then clamps the target so no empty margin shows at
		 * either edge. Example: a current image 1000 px wide at x = 40, tapped at 290, gives 0.25;
		 * in a 4000 px target that is 1000, so the left edge goes to 540 - 1000 = -460.
		 */
		public void setClickOffset(MotionEvent motionEvent, Matrix currentMatrix, Matrix requestedMatrix)
		{
			ImageAdapterItem imageAdapterItem = mImageManager.getCurrentImage();
			if(imageAdapterItem == null)
				return;
			if(mImageManager.getCurrentImageBitmap() == null)
				return;


			float xFraction, yFraction;
			int xOffset, yOffset;

			int currentWidth = (int) (mImageManager.getBitmapWidth(imageAdapterItem) * CommonFunctions.getScale(currentMatrix));
			xFraction = (int)(motionEvent.getX() - CommonFunctions.getXTransFixedAfterRotation(imageAdapterItem.getRotationInImageViewer(), currentMatrix, currentWidth))/(float)currentWidth;

			int requestedWidth = (int) (mImageManager.getBitmapWidth(imageAdapterItem) * CommonFunctions.getScale(requestedMatrix));
			xOffset = (int)(xFraction * requestedWidth);


			requestedMatrix.postTranslate(-CommonFunctions.getXTransFixedAfterRotation(getCurrentImage().getRotationInImageViewer(), requestedMatrix, requestedWidth), 0);


			if(requestedWidth <= getWidth())
			{
				requestedMatrix.postTranslate(getWidth()/2 - requestedWidth/2, 0);
			}
			else
			{
				requestedMatrix.postTranslate(getWidth() / 2 - xOffset, 0);
			}


			if(requestedWidth > getWidth())
			{
				int offsetX = (int) CommonFunctions.getXTransFixedAfterRotation(getCurrentImage().getRotationInImageViewer(), requestedMatrix, requestedWidth);
				if(offsetX > 0)
				{
					requestedMatrix.postTranslate(-offsetX, 0);
				}
				else
				{
					offsetX += requestedWidth;
					if(offsetX < getWidth())
						requestedMatrix.postTranslate(getWidth() - offsetX, 0);
				}
			}

			int currentHeight = (int) (mImageManager.getBitmapHeight(imageAdapterItem) * CommonFunctions.getScale(currentMatrix));
			yFraction = (int)(motionEvent.getY() - CommonFunctions.getYTransFixedAfterRotation(getCurrentImage().getRotationInImageViewer(), currentMatrix, currentHeight))/(float)currentHeight;

			int requestedHeight = (int) (mImageManager.getBitmapHeight(imageAdapterItem) * CommonFunctions.getScale(requestedMatrix));
			yOffset = (int)(yFraction * requestedHeight);


			requestedMatrix.postTranslate(0, -CommonFunctions.getYTransFixedAfterRotation(getCurrentImage().getRotationInImageViewer(), requestedMatrix, requestedHeight));
			if(requestedHeight <= getHeight())
			{
				requestedMatrix.postTranslate(0, getHeight()/2 - requestedHeight/2);
			}
			else
			{
				requestedMatrix.postTranslate(0, getHeight() / 2 - yOffset);
			}


			if(requestedHeight > getHeight())
			{
				int offsetY = (int) CommonFunctions.getYTransFixedAfterRotation(getCurrentImage().getRotationInImageViewer(), requestedMatrix, requestedHeight);


				if(offsetY > 0)
				{
					requestedMatrix.postTranslate(0, -offsetY);
				}
				else
				{
					offsetY += requestedHeight;
					if(offsetY < getHeight())
						requestedMatrix.postTranslate(0, getHeight() - offsetY);
				}
			}


		}



		/**
		 * Taps stop a slideshow, open a video when they land on its play icon, and advance when
		 * they land in the left or right quarter of the view; in non-endless mode nothing happens
		 * at the list's ends. Any other tap posts the click 200 ms later, which a following double
		 * tap cancels.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			if(mIsSlideshow)
			{
				Toast.makeText(mActivity, "Slideshow has been stopped", Toast.LENGTH_SHORT).show();
				mIsSlideshow = false;
			}
			ImageAdapterItem imageAdapterItem = mImageManager.getCurrentImage();

			if(imageAdapterItem != null && imageAdapterItem.isVideo == 1)
			{
				Bitmap bitmap = mImageManager.getCurrentImageBitmap();
				if(bitmap != null)
				{
					setPlayButtonRectangle(imageAdapterItem.matrix, bitmap);
					if (mPlayButtonRectangle.left <= e.getX() && mPlayButtonRectangle.right >= e.getX() &&
							mPlayButtonRectangle.top <= e.getY() && mPlayButtonRectangle.bottom >= e.getY()	)
					{
						CommonFunctions.openLocalVideo(mActivity, imageAdapterItem);
						return true;
					}
				}
			}

			mSingleTapProcessed = false;

			if(Globals.mediaViewerTapOnLeftRightSideAdvancesImage)
			{
				if (e.getX() < getWidth() / 4f)
				{
					if (!Globals.isImageViewerEndless && mImageManager.getCurrentIndex() == 0)
						return true;

					animateToNextImage();
					mSingleTapProcessed = true;
					return true;
				}
				else
				if (e.getX() > getWidth() * .75)
				{
					if (!Globals.isImageViewerEndless && mImageManager.getCurrentIndex() == mImageManager.mImageItems.size() -1)
						return true;

					animateToPreviousImage();
					mSingleTapProcessed = true;
					return true;
				}
			}



			mHandler.postDelayed(getSingleTapRunnable(), 200);
			
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
		}

		/**
		 * Acts only for a PAN that stays within the image's edges. Per axis, velocities under 1200
		 * px/s are cut to a tenth (800 becomes 80), so slow releases barely drift.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean shouldPan = shouldGoToNextImageForPan() || shouldGoToPreviousImageForPan();

			if(mGestureType == ImageViewerNew.GestureType.PAN && shouldPan == false) {
				if(Math.abs(velocityX) < 1200)
					velocityX *= .1f;

				if(Math.abs(velocityY) < 1200)
					velocityY *= .1f;

				animatePan(velocityX, velocityY);
				return true;
			}

			return false;
		}
	}




	/**
	 * Decodes GIF frames into one reused bitmap, posts a redraw and waits for each frame's
	 * duration, until mStopThread is set. It sets mThreadFinished last, and killGifAnimationThread
	 * waits for that flag.
	 */
	public class GifAnimatorThread extends Thread
	{
		GifDecoder mGifDecoder;
		/**
		 * Volatile because the UI thread writes these flags and this thread reads them, or the
		 * other way round.
		 */
		volatile boolean mStopThread = false;
		String mPath = null;
		volatile boolean mThreadFinished = false;
		int mSampleSize = 1;
		int mDoubleBufferIndex = 0;
		/**
		 * Created at the decoder's size on the first frame; onDrawGif reads it under the shared
		 * lock.
		 */
		private Bitmap mCurrentBitmap;


		
		GifAnimatorThread(String fullPath, final int sampleSize)
		{
			mPath = fullPath;
			mSampleSize = sampleSize;
		}
		
		/**
		 * Sleeps for what remains of the frame's duration in slices of at most 50 ms, checking the
		 * stop flag after each. A duration of 0 or less counts as 100 ms. Example: 120 ms with 30
		 * already passed sleeps 50 and then 40.
		 */
		private void delay(int duration, long startingTime)
		{
			if(duration <= 0)
				duration = 100;
	
			long passedTime =  (System.currentTimeMillis() - startingTime);
			
			long durationLeft = duration - passedTime;
			
			if(durationLeft <= 0)
				durationLeft = 0;
			
			long delay = durationLeft;

    		if(delay > 0)
    		{
    			long softDelay = 0;
    			while(softDelay < delay)
    			{
    				long sleepTime = 50;
    				if(softDelay + sleepTime >= delay)
    					sleepTime = delay - softDelay;
    					
    				try 
    				{
    					Thread.sleep(sleepTime);
    					softDelay += sleepTime;
    					
    					if(mStopThread)
    						break;
    				} 
    				catch (InterruptedException e) 
    				{
    					break;
    				}
    			}
    		}
		}
		
		@Override
		public void run()
		{
			// Marks when the previous frame was posted, so decoding time counts against the
			// frame's duration.
			long startTime = System.currentTimeMillis();
			
			int duration = 0;
			
			while(!mStopThread)
			{

				
				try
				{
					if(mGifDecoder == null)
					{
						try 
						{
							GifOptions gifOptions = new GifOptions();
							gifOptions.setInSampleSize(mSampleSize);
							mGifDecoder = new GifDecoder(new InputSource.FileSource(mPath), gifOptions );
						} 
						catch (IOException e) 
						{
							e.printStackTrace();
							// A file that cannot be opened ends the outer loop, which leads to
							// cleanup and the finished flag.
							break;
						}
					}
					
					int numberOfFrames = mGifDecoder.getNumberOfFrames();
					int width = mGifDecoder.getWidth();
					int height = mGifDecoder.getHeight();
					
					int frameIndex = 0;
				
					
					// Single-frame GIFs never enter this loop, so no frames are produced for them.
					while(numberOfFrames > 1)//only gifs with more than one frame are animated
					{	
						if(mCurrentBitmap == null)
						{
							mCurrentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
						}
						
						if(mStopThread)
							break;
						
						// A timed tryLock means a killer holding the lock cannot block this thread
						// forever. If the lock is not obtained, the frame is skipped, but the
						// index still advances and the previous duration is reused.
						if(mLockForGifAnimations.tryLock(1, TimeUnit.SECONDS))
						{
							try
							{
								mGifDecoder.seekToFrame(frameIndex, mCurrentBitmap);


								duration = mGifDecoder.getFrameDuration(frameIndex);
							}
							finally 
							{
								mLockForGifAnimations.unlock();
							}
						}
						
						if(mStopThread)
							break;
						
						postInvalidate();//UI thread will take it from here
						
						Thread.sleep(1);
										
						delay(duration, startTime);
						
						startTime = System.currentTimeMillis();
						frameIndex++;
						if(frameIndex > numberOfFrames - 1)
							frameIndex = 0;
						
						if(mStopThread)
							break;
					}
					
					startTime = 0;
					
				}
				catch (Exception e) 
				{
					// Sets the finished flag, so a waiting killGifAnimationThread can return; the
					// outer loop then tries again unless stopped.
					mThreadFinished = true;
				}
			}
			
			// Resources are released before mThreadFinished is set, so when the killer stops
			// waiting, the decoder has already been recycled.
			if(mGifDecoder != null)
				mGifDecoder.recycle();
			mCurrentBitmap = null;
			
			mThreadFinished = true;

		}
	}
}
