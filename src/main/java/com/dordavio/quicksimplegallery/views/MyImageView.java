/*
 * A single-image Android View for a gallery viewer. It draws one ImageAdapterItem through that
 * item's own transform matrix and handles touch gestures: pan, pinch zoom with rotation,
 * double-tap zoom steps, one-finger zoom, swipe-down closing and a brightness drag. Touch handling
 * copies the current matrix into the item's saved matrix on ACTION_DOWN, and each move rebuilds
 * the current matrix from that saved copy plus the gesture delta. onDraw then picks an animated
 * WebP drawable, a GIF frame from a worker thread, or the cached bitmap with high-resolution tiles
 * on top. Work that needs the view size is queued until onSizeChanged, and GIF frames pass between
 * the worker and onDraw under one ReentrantLock.
 */
package com.dordavio.quicksimplegallery.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.activity.ViewImageActivity;
import com.dordavio.quicksimplegallery.classes.AnimatedImageDrawableLoader;
import com.dordavio.quicksimplegallery.classes.BitmapTilesManager;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.EdgeHolder;
import com.dordavio.quicksimplegallery.classes.GestureDetector2;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.ImageManager;
import com.dordavio.quicksimplegallery.classes.PreferencesManager;
import com.dordavio.quicksimplegallery.classes.SvgIconManager;
import com.dordavio.quicksimplegallery.classes.ThemeManager;
import com.dordavio.quicksimplegallery.classes.TileReader;
import com.dordavio.quicksimplegallery.imageViewerAnimation.FromMatrixToMatrixAnimation;
import com.dordavio.quicksimplegallery.imageViewerAnimation.ImageViewFlingAndSpringAnimator;
import com.dordavio.quicksimplegallery.interfaces.AnimatedImageView;
import com.dordavio.quicksimplegallery.metadata.MetadataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import pl.droidsonroids.gif.GifDecoder;
import pl.droidsonroids.gif.GifOptions;
import pl.droidsonroids.gif.InputSource;

/**
 * Implements AnimatedImageView so external matrix and fling animators can set the animation type,
 * request redraws and report when they end.
 */
public class MyImageView extends View implements AnimatedImageView {
    /**
     * The item being shown; it owns the current and saved matrices that every gesture, animation
     * and draw reads and writes.
     */
    public ImageAdapterItem mImageItem;
    public ImageManager mImageManager;
    /**
     * Cache of blurred background bitmaps keyed by image path, filled lazily by drawBackground.
     */
    public ImageManager mBlurredImageManager;
    TileReader mTileReader;
    /**
     * Both slops are set to the platform touch slop in init; the one-finger zoom slop is kept
     * separate so it can be tuned on its own.
     */
    int mOneFingerZoomSlop;
    int mTouchSlop;
    /**
     * Reused in every draw pass so tile drawing does not allocate rectangles per frame.
     */
    private Rect mTilesSourceRect = new Rect();
    private RectF mTilesDestRect = new RectF();
    private RectF mFullScreenRect = new RectF();
    Paint mPaint = new Paint();
    int mWidth = 0;
    int mHeight = 0;
    /**
     * State of the touch gesture machine; ACTION_DOWN and ACTION_UP both reset it to NONE, and
     * processActionMove or processActionPointerDown pick the gesture.
     */
    GestureType mGestureType = GestureType.NONE;
    /**
     * Origin of the current gesture; a second finger replaces it with the two-finger midpoint, and
     * the start of a pan moves it to the point where the slop was crossed.
     */
    private PointF mStartDownPos = new PointF();
    private PointF mMidPoint = new PointF();
    boolean mMayRotate = false;
    boolean mIsScaleLocked = false;
    private PointF mTempZoomMidPoint = new PointF();
    private PointF mCurrentPos = new PointF();
    public Globals.AnimationType mAnimationType = Globals.AnimationType.NONE;
    /**
     * Created on the constructing thread; it posts the delayed single tap and the runnables queued
     * until the size is known.
     */
    Handler mHandler = new Handler();
    DoubleTapZoomType mDoubleTypeZoom = DoubleTapZoomType.None;
    private StatusType mCurrentStatusType = StatusType.Zooming;
    Runnable mSingleTapRunnable = null;
    boolean mSingleTapProcessed;
    Rect mPlayButtonRectangle = new Rect();
    boolean mIsDoubleTapDown;
    double mStartDist;
    float mStartDegrees;
    BitmapDrawable mPlayButtonBitmapDrawable;
    BitmapDrawable mIsFavoriteBitmapDrawable;
    /**
     * Guards mGifAnimatorThread and its frame bitmap, so decoding a frame and drawing it never
     * overlap and starting and killing the worker are serialized.
     */
    private final ReentrantLock mLockForGifAnimations = new ReentrantLock();
    private GifAnimatorThread mGifAnimatorThread = null;
    /**
     * Bumped by every kill; a start thread that captured an older value skips creating a worker.
     */
    private int mGifGeneration = 0;
    Matrix mGifPlayMatrix = new Matrix();
    private Drawable mAnimatedWebpDrawable = null;
    private boolean mAnimatedWebpLoading = false;
    private String mAnimatedWebpPath = null;
    /**
     * Bumped by stopAnimatedWebp so a load callback from an earlier request can tell it is stale.
     */
    private int mAnimatedWebpRequestId = 0;
    private final Matrix mAnimatedWebpMatrix = new Matrix();
    /**
     * Filled by executeOrDelayRunnable while the view has no width; onSizeChanged posts and clears
     * them. Access is synchronized on the list itself.
     */
    public final ArrayList<Runnable> mListOfRunnablesToRunOnSizeChanged = new ArrayList<Runnable>();
    FromMatrixToMatrixAnimation mMatrixAnimation;
    ImageViewFlingAndSpringAnimator mAnimatorX;
    ImageViewFlingAndSpringAnimator mAnimatorY = null;
    EdgeHolder mCurrentImageEdges = new EdgeHolder();
    /**
     * Both paging flags are recomputed on each ACTION_DOWN by calculateAllowPaging and read by
     * allowPaging.
     */
    boolean mAllowPagingLeft = true;
    boolean mAllowPagingRight = true;
    BitmapShader mCheckeredBitmapShader = null;
    private Bitmap mCheckeredBitmap = null;
    /**
     * Brightness at the moment the brightness drag started; each move sets the window brightness
     * relative to this value.
     */
    private float mStartBrightness = -1.0f;
    private boolean customBrightnessChanged = false;
    Rect tempBounds = new Rect();
    /**
     * Background type and opacity being faded out while mAnimateBackgroundChange is true; onDraw
     * paints it over the new background at this opacity.
     */
    private int mOldBackgroundType = 0;
    private int mOldBackgroundTypeOpacity = 0;
    private boolean mAnimateBackgroundChange = false;
    /**
     * Values computed while a swipe-down closing drag is in progress; processActionUp uses
     * mClosingScale to decide whether to finish the activity.
     */
    float mClosingTranslateY;
    float mClosingAlpha;
    float mClosingScale;
    private GestureDetector2 mGestureDetector;

    public enum GestureType {NONE, MOVE, PAN, ZOOM_AND_ROTATE, ONE_FINGER_ZOOM, ONE_FINGER_CLOSING_ACTIVITY, SETTING_BRIGHTNESS}

    public enum StatusType {FitToScreen, FillScreen, FullSize, Zooming, FullScreen, ExitFromFullScreen}

    public enum DoubleTapZoomType {FitToScreen, FillScreen, FullSize, None}

    public MyImageView(Context context) {
        super(context);
        init(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public void centerOnIndex(int indexDifference) {

    }

    @Override
    public void invalidateView() {
        invalidate();
    }

    @Override
    public void setAnimationType(Globals.AnimationType animationType) {
        mAnimationType = animationType;
    }

    /**
     * A finished matrix animation changes the scale, so the tile scale-down is recomputed (without
     * forcing a reload) before the redraw.
     */
    @Override
    public void onAnimationEnd() {
        initializeTileManager(false);
        invalidate();
    }

    /**
     * Built once and reused, so the instance posted by onSingleTapUp is the same one
     * onDoubleTapEvent removes when a second tap arrives.
     */
    public Runnable getSingleTapRunnable() {
        if (mSingleTapRunnable == null) {
            mSingleTapRunnable = new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity instanceof ViewImageActivity) {
                        ViewImageActivity viewImageActivity = (ViewImageActivity) activity;
                        viewImageActivity.onClickOnImage();
                    }
                }
            };
        }
        return mSingleTapRunnable;
    }

    /**
     * Every constructor calls this; the gesture detector gets first look at each touch event in
     * onTouchEvent.
     */
    public void init(Context context) {
        mGestureDetector = new GestureDetector2(context, new MyGestureListener());
        mOneFingerZoomSlop = mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Built lazily from the template bitmap and tiled in both directions, so one small square
     * pattern covers any image size.
     */
    public BitmapShader getCheckeredBitmapShader() {
        if (mCheckeredBitmapShader == null) {
            mCheckeredBitmapShader = new BitmapShader(getBitmapTemplate(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        return mCheckeredBitmapShader;
    }

    /**
     * Two white and two light grey squares in a 2x2 grid. The size is computed on every call, but
     * the bitmap is created only on the first call and then reused.
     */
    public Bitmap getBitmapTemplate() {
        int size = (int) (CommonFunctions.getPixelsFromDip(20) / 4 * 4);
        if (mCheckeredBitmap == null) {
            mCheckeredBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mCheckeredBitmap);
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            canvas.drawRect(0, 0, size / 2, size / 2, p);
            canvas.drawRect(size / 2, size / 2, (float) size, (float) size, p);
            p.setColor(0xffdfdfdf);
            canvas.drawRect(size / 2, 0, (float) size, size / 2, p);
            canvas.drawRect(0, size / 2, size / 2, (float) size, p);
        }
        return mCheckeredBitmap;
    }

    /**
     * Drawn in bitmap coordinates through the image matrix, so the checker pattern covers exactly
     * the image area under any zoom or rotation and shows through transparent pixels. The shader
     * is removed afterwards because mPaint is shared with later drawing.
     */
    public void drawCheckeredBackground(Paint paint, Canvas canvas, Matrix matrix, int bitmapWidth, int bitmapHeight) {
        if (!Globals.showCheckeredBackground) return;
        paint.setShader(getCheckeredBitmapShader());
        canvas.save();
        canvas.setMatrix(matrix);
        canvas.drawRect(0f, 0f, bitmapWidth, bitmapHeight, paint);
        canvas.restore();
        paint.setShader(null);
    }

    /**
     * Frame sources are tried in order: animated WebP drawable, then the current GIF frame, then
     * the cached static bitmap. Only the static path draws the background cross-fade and the
     * tiles. The video, favourite and brightness overlays are drawn last on every path that
     * reaches them.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (mImageItem == null) return;
        if (mImageManager == null) return;
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setFilterBitmap(true);
        // With force false this only sets a matrix the first time (isMatrixSet), so repeated draws
        // keep the user's zoom.
        setDefaultImageZoomMatrix(false);
        if (mAnimatedWebpDrawable != null) {
            onDrawAnimatedWebp(canvas);
        } else if (mGifAnimatorThread != null && mGifAnimatorThread.mCurrentBitmap != null) {
            onDrawGif(canvas);
        } else {
            Bitmap bitmap = mImageManager.getCachedBitmap(mImageItem.imagePath);
            if (bitmap == null) return;
            drawBackground(canvas, bitmap, Globals.backgroundInImageViewer, 255);
            // During a background change the old background is painted over the new one at the
            // fading opacity, which produces the cross-fade.
            if (mAnimateBackgroundChange) {
                mPaint.setAlpha(mOldBackgroundTypeOpacity);
                drawBackground(canvas, bitmap, mOldBackgroundType, mOldBackgroundTypeOpacity);
                mPaint.setAlpha(255);
            }
            drawCheckeredBackground(mPaint, canvas, mImageItem.getMatrix(), bitmap.getWidth(), bitmap.getHeight());
            Matrix matrix = mImageItem.getMatrix();
            canvas.drawBitmap(bitmap, matrix, mPaint);
            // Tiles are drawn after the base bitmap, so sharper tiles cover the lower-resolution
            // cached image wherever they are loaded.
            drawTiles(canvas, matrix);
        }
        drawVideoIcon(canvas, mImageItem);
        drawFavoriteIcon(canvas, mImageItem);
        drawBrightnessValue(canvas);
    }

    /**
     * Uses the cached static bitmap for the background and for the matrix geometry, so nothing is
     * drawn until that bitmap is cached.
     */
    private void onDrawAnimatedWebp(Canvas canvas) {
        if (mAnimatedWebpDrawable == null) return;

        Bitmap bitmap = mImageManager.getCachedBitmap(mImageItem.imagePath);
        if (bitmap == null) return;

        drawBackground(canvas, bitmap, Globals.backgroundInImageViewer, 255);
        drawCheckeredBackground(mPaint, canvas, mImageItem.getMatrix(), bitmap.getWidth(), bitmap.getHeight());

        // The item matrix is built for the cached bitmap. A copy is passed to fixMatrix with both
        // widths, so the drawable, whose intrinsic width can differ, covers the same screen area.
        mAnimatedWebpMatrix.set(mImageItem.getMatrix());

        if (mAnimatedWebpDrawable.getIntrinsicWidth() > 0) {
            CommonFunctions.fixMatrix(bitmap.getWidth(), mAnimatedWebpDrawable.getIntrinsicWidth(), mAnimatedWebpMatrix);
        }

        mAnimatedWebpDrawable.setBounds(0, 0, mAnimatedWebpDrawable.getIntrinsicWidth(), mAnimatedWebpDrawable.getIntrinsicHeight());

        canvas.save();
        canvas.concat(mAnimatedWebpMatrix);
        mAnimatedWebpDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Deferred until the view has a width because the loader is given max(mWidth, mHeight) as its
     * target size.
     */
    public void playAnimatedWebp() {
        executeOrDelayRunnable(this::playAnimatedWebpInternal);
    }

    /**
     * Stops any earlier drawable first, which also invalidates its pending load. The SDK check
     * returns on releases before Android P, where the platform has no AnimatedImageDrawable.
     */
    private void playAnimatedWebpInternal() {
        stopAnimatedWebp();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        if (mImageItem == null || !mImageItem.isWebp()) return;

        final String imagePath = mImageItem.imagePath;
        if (imagePath == null) return;

        mAnimatedWebpPath = imagePath;
        // The request id and path are captured now; the callback compares them to the current
        // values and drops results that arrive after a stop or after the item changed.
        final int requestId = mAnimatedWebpRequestId;
        mAnimatedWebpLoading = true;

        AnimatedImageDrawableLoader.load(imagePath, Math.max(mWidth, mHeight), drawable -> {
            mAnimatedWebpLoading = false;

            if (drawable == null) return;
            if (requestId != mAnimatedWebpRequestId) return;
            if (mImageItem == null) return;
            if (!imagePath.equals(mAnimatedWebpPath) || !imagePath.equals(mImageItem.imagePath)) return;

            mAnimatedWebpDrawable = drawable;
            // Registers this view as the drawable's callback before starting it; stopAnimatedWebp
            // clears the callback again.
            mAnimatedWebpDrawable.setCallback(this);
            AnimatedImageDrawableLoader.start(mAnimatedWebpDrawable);
            invalidate();
        });

    }

    /**
     * Safe to call when nothing is playing: the id bump makes any in-flight load callback discard
     * its drawable, and the callback is cleared before the reference is dropped.
     */
    public void stopAnimatedWebp() {
        mAnimatedWebpRequestId++;
        mAnimatedWebpLoading = false;
        mAnimatedWebpPath = null;
        AnimatedImageDrawableLoader.stop(mAnimatedWebpDrawable);
        if (mAnimatedWebpDrawable != null) {
            mAnimatedWebpDrawable.setCallback(null);
        }
        mAnimatedWebpDrawable = null;
    }

    /**
     * For the blurred type, the blur is computed on the first draw of each path and cached, then
     * stretched over the whole view. The alpha argument is only passed to the activity's
     * solid-background drawing; the blurred path uses whatever alpha mPaint has, which the
     * cross-fade sets before calling.
     */
    void drawBackground(Canvas canvas, Bitmap bitmap, int type, int alpha) {
        if (type == ThemeManager.IMAGE_VIEWER_BACKGROUND_BLURRED_IMAGE) {
            Bitmap blurredBitmap = mBlurredImageManager.getCachedBitmap(mImageItem.imagePath);
            if (blurredBitmap == null) {
                blurredBitmap = getBlurredImage(bitmap);
                if (blurredBitmap != null)
                    mBlurredImageManager.addImage(mImageItem.imagePath, blurredBitmap);
            }
            if (blurredBitmap != null) {
                canvas.drawBitmap(blurredBitmap, new Rect(0, 0, blurredBitmap.getWidth(), blurredBitmap.getHeight()), new Rect(0, 0, getWidth(), getHeight()), mPaint);
            }
        } else {
            Activity activity = getActivity();
            if (activity instanceof ViewImageActivity) {
                ViewImageActivity viewImageActivity = (ViewImageActivity) activity;
                viewImageActivity.drawSolidBackgroundIfNeeded(canvas, mPaint, type, alpha);
            }
        }
    }

    /**
     * Draws a centred panel only while the brightness gesture is active. The label height is the
     * layout unit: the panel is 1.5 label widths wide and two label heights plus six paddings
     * tall. Example: label 100x20, padding 3, view 1080x1920 gives panelWidth 150 and totalHeight
     * 58. top = 960 - 29 + 20 = 951 and left = 465, so the label baseline is at (490, 974) and the
     * percent baseline is 26 pixels lower at 1000.
     */
    void drawBrightnessValue(Canvas canvas) {
        if (mGestureType != GestureType.SETTING_BRIGHTNESS) return;
        mPaint.setTextSize(CommonFunctions.getPixelsFromDip(20));
        int padding = (int) CommonFunctions.getPixelsFromDip(3);
        String text = CommonFunctions.getString(R.string.imageViewer_brightness);
        mPaint.getTextBounds(text, 0, text.length(), tempBounds);
        int panelHeight = tempBounds.height();
        int panelWidth = (int) (tempBounds.width() * 1.5);
        int textHeight = tempBounds.height();
        int totalHeight = textHeight + panelHeight + padding * 6;
        int textWidth = tempBounds.width();
        // The brightness is stored as 0..1, so 0.42 is shown as "42%".
        String percent = Math.round(Globals.customBrightnessValue * 100) + "%";
        mPaint.getTextBounds(percent, 0, percent.length(), tempBounds);
        int percentWidth = tempBounds.width();
        int top = mHeight / 2 - totalHeight / 2;
        int left = mWidth / 2 - (panelWidth) / 2;
        top += panelHeight;
        mPaint.setColor(0xCC444444);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(left, top, left + panelWidth, top + totalHeight, mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        left += panelWidth / 2;
        left -= textWidth / 2;
        top += padding;
        top += panelHeight;
        canvas.drawText(text, left, top, mPaint);
        left += textWidth / 2;
        left -= percentWidth / 2;
        top += padding * 2;
        top += panelHeight;
        canvas.drawText(percent, left, top, mPaint);
    }

    /**
     * The play icon is a 60dp square in the view centre; setPlayButtonRectangle stores the same
     * rectangle that onSingleTapUp hit-tests.
     */
    void drawVideoIcon(Canvas canvas, ImageAdapterItem item) {
        if (item.isVideo == 1) {
            setPlayButtonRectangle();
            BitmapDrawable bitmapDrawable = getPlayButtonDrawable();
            bitmapDrawable.setBounds(mPlayButtonRectangle);
            bitmapDrawable.draw(canvas);
        }
    }

    /**
     * Bounds run from (10dp, 10dp) to (30dp, 30dp), a 20dp square near the top-left corner, drawn
     * at alpha 180.
     */
    void drawFavoriteIcon(Canvas canvas, ImageAdapterItem item) {
        if (MetadataManager.isFavoriteImage(item.imagePath)) {
            BitmapDrawable bitmapDrawable = getFavoriteDrawable();
            bitmapDrawable.setAlpha(180);
            int size = (int) CommonFunctions.getPixelsFromDip(30);
            int offset = (int) CommonFunctions.getPixelsFromDip(10);
            bitmapDrawable.setBounds(offset, offset, size, size);
            bitmapDrawable.draw(canvas);
        }
    }

    /**
     * Holds the GIF lock while drawing, so the worker cannot decode the next frame into the same
     * bitmap mid-draw. Frames may be decoded at a reduced sample size, so the matrix is adjusted
     * with fixMatrix from the static bitmap width to the frame width.
     */
    protected void onDrawGif(Canvas canvas) {
        if (mGifAnimatorThread == null) return;
        mLockForGifAnimations.lock();
        if (mGifAnimatorThread.mCurrentBitmap != null) {
            mGifPlayMatrix.set(mImageItem.getMatrix());
            Bitmap staticBitmap = mImageManager.getCachedBitmap(mImageItem.imagePath);
            if (staticBitmap != null) {
                CommonFunctions.fixMatrix(staticBitmap.getWidth(), mGifAnimatorThread.mCurrentBitmap.getWidth(), mGifPlayMatrix);
            }
            canvas.drawBitmap(mGifAnimatorThread.mCurrentBitmap, mGifPlayMatrix, mPaint);
        }
        mLockForGifAnimations.unlock();
    }

    /**
     * Deferred until the view has a size because the sample size depends on it.
     */
    public void playGif() {
        executeOrDelayRunnable(this::playGifInternal);
    }

    /**
     * Sample size is the larger of the ceiling ratios of image size to view size; it stays 1 when
     * either size is unknown. Example: a 4000x3000 GIF in a 1080x1920 view gives ceil(3.70)=4 and
     * ceil(1.56)=2, so 4. The worker is created on a short-lived thread under the lock, and only
     * if no kill has bumped the generation since this call.
     */
    public void playGifInternal() {
        killGifAnimationThread();
        final int generation = mGifGeneration;
        if (mImageItem == null) return;
        int sampleSize = 1;
        if (mImageItem.width > 0 && mImageItem.height > 0
                && mWidth > 0 && mHeight > 0) {
            float sampleSizeX = 1.0f * mImageItem.width / mWidth;
            float sampleSizeY = 1.0f * mImageItem.height / mHeight;
            sampleSize = (int) Math.max(Math.ceil(sampleSizeX), Math.ceil(sampleSizeY));
        }
        int finalSampleSize = sampleSize;

        new Thread(() -> {
            mLockForGifAnimations.lock();
            try {
                if (generation != mGifGeneration) return;
                mGifAnimatorThread = new GifAnimatorThread(mImageItem.imagePath, finalSampleSize);
                mGifAnimatorThread.start();
            } finally {
                mLockForGifAnimations.unlock();
            }
        }).start();
    }

    /**
     * Holds the lock while it sets the stop flag and polls every 10ms until the worker's finally
     * block marks it finished. The worker waits at most one second for the lock (tryLock) and
     * checks the stop flag at least every 50ms while sleeping, so it reaches its exit even though
     * this method owns the lock. The calling thread blocks for that time.
     */
    public void killGifAnimationThread() {
        mLockForGifAnimations.lock();
        try {
            mGifGeneration++;
            if (mGifAnimatorThread != null) {
                mGifAnimatorThread.mStopThread = true;
                while (!mGifAnimatorThread.mThreadFinished) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mGifAnimatorThread = null;
            }
        } finally {
            mLockForGifAnimations.unlock();
        }
    }

    /**
     * The animated WebP is stopped before the item changes so a pending load for the old path is
     * ignored.
     */
    public void setImageAdapterItem(ImageAdapterItem item) {
        stopAnimatedWebp();
        mImageItem = item;
    }

    public void setImageManager(ImageManager imageManager) {
        mImageManager = imageManager;
    }

    public void serTileReader(TileReader tileReader) {
        mTileReader = tileReader;
    }

    /**
     * Fill mode also marks the item as filled by default, but only when the fill matrix was
     * actually applied; with disablePanningWithFillScreen that flag turns off panning and side
     * paging limits.
     */
    public void setDefaultImageZoomMatrix(boolean force) {
        if (Globals.enlargeToFillScreen) {
            boolean set = setImageFillMatrix(force);
            if (set) {
                mImageItem.mIsFilledByDefault = true;
            }
        } else {
            setImageFitMatrix(force);
        }
    }

    /**
     * A no-op until the view has a size and the bitmap is cached. Without force it only acts on an
     * item whose matrix was never set. Both current and saved matrices are written so the next
     * gesture starts from the fit position.
     */
    public void setImageFitMatrix(boolean force) {
        if (mHeight == 0 || mWidth == 0) return;
        if (mImageItem == null) return;

        if ((!mImageItem.isMatrixSet) || force == true) {
            Matrix matrix = getImageFitMatrix(mImageItem);
            if (matrix == null) return;
            mImageItem.getMatrix().set(matrix);
            mImageItem.getSavedMatrix().set(matrix);
            mImageItem.isMatrixSet = true;
        }
    }

    /**
     * Order matters: the manager receives the new view size before rotateImageForBestFit and the
     * default matrix use it. Queued runnables are posted rather than run here, so they execute on
     * the handler after this callback returns. GIF and WebP are restarted directly only for the
     * item the gallery currently shows, so sample size and target size use the new dimensions.
     */
    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        mWidth = w;
        mHeight = h;
        if (mImageManager != null) {
            mImageManager.mImageViewWidth = w;
            mImageManager.mImageViewHeight = h;
        }
        mImageManager.rotateImageForBestFit(mImageItem);
        setDefaultImageZoomMatrix(false);
        synchronized (mListOfRunnablesToRunOnSizeChanged) {
            for (Runnable runnable : mListOfRunnablesToRunOnSizeChanged) {
                mHandler.post(runnable);
            }
            mListOfRunnablesToRunOnSizeChanged.clear();
        }

        ImageAdapterItem currentItemInGallery = mImageManager.getCurrentItem();
        if (currentItemInGallery != null && mImageItem == currentItemInGallery) {
            playGifInternal();
            playAnimatedWebpInternal();
        }

        invalidate();
    }

    /**
     * Returns true only when it wrote a new matrix, which lets setDefaultImageZoomMatrix set
     * mIsFilledByDefault just in that case.
     */
    boolean setImageFillMatrix(boolean force) {
        if (mHeight == 0 || mWidth == 0) return false;
        if (mImageItem == null) {
            return false;
        }

        if ((mImageItem.isMatrixSet) && force == false) {
            return false;
        }

        Matrix matrix = getImageFillMatrix(mImageItem);
        if (matrix == null) return false;

        mImageItem.getMatrix().set(matrix);
        mImageItem.getSavedMatrix().set(matrix);
        mImageItem.isMatrixSet = true;
        mCurrentStatusType = StatusType.FillScreen;
        return true;
    }

    /**
     * Enlarges the image 1.8 times around the centre (viewer menu item zoomInMenuItem).
     */
    public void processZoomIn() {
        if (mImageItem == null)
            return;

        Matrix scaledMatrix = new Matrix(mImageItem.getMatrix());
        // Scaling about the view centre keeps the on-screen centre point in place while the image
        // grows.
        scaledMatrix.postScale(1.8f, 1.8f, mWidth / 2f, mHeight / 2f);

        mMatrixAnimation = new FromMatrixToMatrixAnimation(mImageItem.getMatrix(), scaledMatrix, mImageItem, this, -1);
        mMatrixAnimation.setInterpolator(new FastOutSlowInInterpolator());
        mMatrixAnimation.setDuration(500);
        mMatrixAnimation.animate();

        invalidate();
    }

    /**
     * Halves the size around the centre. If that would make the image smaller than the screen on
     * both axes, it animates to the fit matrix instead (viewer menu item zoomOutMenuItem).
     */
    public void processZoomOut() {
        if (mImageItem == null)
            return;

        Matrix scaledMatrix = new Matrix(mImageItem.getMatrix());
        scaledMatrix.postScale(.5f, .5f, mWidth / 2f, mHeight / 2f);

        // Example: a 2000x1500 cached bitmap at scale 0.8 halves to 0.4, which is 800x600 on a
        // 1080x1920 view. That is smaller on both axes, so the target becomes the fit matrix
        // instead.
        float scale = CommonFunctions.getScale(scaledMatrix);

        if (getBitmapWidth(mImageItem) * scale < mWidth && getBitmapHeight(mImageItem) * scale < mHeight)
            scaledMatrix = getImageFitMatrix(mImageItem);
        // getImageFitMatrix returns null when the bitmap is not cached, and the zoom is then
        // abandoned.
        if (scaledMatrix == null)
            return;

        mMatrixAnimation = new FromMatrixToMatrixAnimation(mImageItem.getMatrix(), scaledMatrix, mImageItem, this, -1);
        mMatrixAnimation.setInterpolator(new FastOutSlowInInterpolator());
        mMatrixAnimation.setDuration(500);
        mMatrixAnimation.animate();

        invalidate();
    }

    /**
     * Scales so the whole rotated image fits the view and centres it on the other axis. Example:
     * rotated 2000x1500 (aspect 1.33) in 1080x1920 (aspect 0.56) is wider, so scale is 0.54, the
     * shown height is 810 and yTrans is (1920 - 810) / 2 = 555. The rotation step also moves the
     * image back to the origin, so the scale and translation that follow work in screen pixels.
     */
    public Matrix getImageFitMatrix(ImageAdapterItem item) {
        Matrix matrix = new Matrix();
        if (item == null) return null;

        final Bitmap b;
        if ((b = mImageManager.getCachedBitmap(mImageItem.imagePath)) == null) {
            return null;
        }

        float scale;
        float xTrans;
        float yTrans;

        float bitmap_aspect = (float) getBitmapWidth(item) / (float) getBitmapHeight(item);
        float view_aspect = (float) mWidth / (float) mHeight;

        if (bitmap_aspect > view_aspect) {
            scale = (float) mWidth / getBitmapWidth(item);
            float trueBitmapHeight = (float) mWidth / bitmap_aspect;
            yTrans = ((float) mHeight - trueBitmapHeight) / 2;
            xTrans = 0;
        } else {
            scale = (float) mHeight / getBitmapHeight(item);
            float trueBitmapWidth = (float) mHeight * bitmap_aspect;
            xTrans = ((float) mWidth - trueBitmapWidth) / 2;
            yTrans = 0;
        }

        rotateMatrix(matrix);
        matrix.postScale(scale, scale);
        matrix.postTranslate(xTrans, yTrans);

        return matrix;
    }

    /**
     * Width after the item's viewer rotation: a quarter turn swaps width and height. Reads the
     * cached bitmap of mImageItem, and returns 0 when that bitmap is not cached.
     */
    public int getBitmapWidth(ImageAdapterItem item) {
        return getBitmapWidth(item.getRotationInImageViewer());
    }

    public int getBitmapWidth(int rotation) {
        Bitmap b;
        if ((b = mImageManager.getCachedBitmap(mImageItem.imagePath)) == null) return 0;
        if (rotation == Globals.ORIENTATION_ROTATE_90_CW) {
            return b.getHeight();
        }
        if (rotation == Globals.ORIENTATION_ROTATE_270_CW) {
            return b.getHeight();
        }

        return b.getWidth();
    }

    /**
     * Height counterpart of getBitmapWidth: a quarter turn swaps the axes, and the result is 0
     * without a cached bitmap.
     */
    public int getBitmapHeight(ImageAdapterItem item) {
        return getBitmapHeight(item.getRotationInImageViewer());
    }

    public int getBitmapHeight(int rotation) {
        Bitmap b;
        if ((b = mImageManager.getCachedBitmap(mImageItem.imagePath)) == null) return 0;
        if (rotation == Globals.ORIENTATION_ROTATE_90_CW) {
            return b.getWidth();
        }
        if (rotation == Globals.ORIENTATION_ROTATE_270_CW) {
            return b.getWidth();
        }
        return b.getHeight();
    }

    /**
     * Rotating about the origin moves the bitmap into negative coordinates, so each case
     * translates it back to start at (0, 0). With y pointing down, a 90-degree turn maps (x, y) to
     * (-y, x), so x spans [-H, 0] and needs +H; -90 needs +W on y; 180 needs +W and +H.
     */
    public void rotateMatrix(ImageAdapterItem item, Matrix matrix, Bitmap bitmap) {
        if (item.getRotationInImageViewer() == Globals.ORIENTATION_ROTATE_90_CW) {
            matrix.postRotate(90);
            matrix.postTranslate(bitmap.getHeight(), 0);
        }
        if (item.getRotationInImageViewer() == Globals.ORIENTATION_ROTATE_270_CW) {
            matrix.postRotate(-90);
            matrix.postTranslate(0, bitmap.getWidth());
        }
        if (item.getRotationInImageViewer() == Globals.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
            matrix.postTranslate(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    /**
     * Same rotation and shift-back as the three-argument version, but for mImageItem's cached
     * bitmap; it leaves the matrix untouched when that bitmap is not cached.
     */
    public void rotateMatrix(Matrix matrix) {
        Bitmap b;
        if ((b = mImageManager.getCachedBitmap(mImageItem.imagePath)) == null) return;
        if (mImageItem.getRotationInImageViewer() == Globals.ORIENTATION_ROTATE_90_CW) {
            matrix.postRotate(90);
            matrix.postTranslate(b.getHeight(), 0);
        }
        if (mImageItem.getRotationInImageViewer() == Globals.ORIENTATION_ROTATE_270_CW) {
            matrix.postRotate(-90);
            matrix.postTranslate(0, b.getWidth());
        }
        if (mImageItem.getRotationInImageViewer() == Globals.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
            matrix.postTranslate(b.getWidth(), b.getHeight());
        }
    }

    /**
     * The gesture detector sees each event first; when it reports the event handled, the gesture
     * state machine below is skipped for that event. Any exception is logged and the method still
     * returns true, so the view keeps receiving the touch stream.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (mGestureDetector.onTouchEvent(event)) return true;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Paging permission is computed from the image position at the start of the
                    // touch, before the gesture state is reset.
                    calculateAllowPaging(event);
                    mGestureType = GestureType.NONE;
                    processActionDown(event);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    boolean result = processActionPointerDown(event);
                    // Once a zoom, pan or other gesture has started, the item no longer counts as
                    // filled by default, so fill-mode panning limits stop applying.
                    if (mGestureType != GestureType.NONE) mImageItem.mIsFilledByDefault = false;
                    return result;
                case MotionEvent.ACTION_UP:
                    processActionUp(event);
                    mGestureType = GestureType.NONE;
                    invalidateView();
                    // Brightness changes made during the drag are saved once more when the finger
                    // lifts.
                    saveCustomBrightness();
                    break;
                case MotionEvent.ACTION_MOVE:
                    boolean moveResult = processActionMove(event);
                    if (mGestureType != GestureType.NONE) mImageItem.mIsFilledByDefault = false;
                    // Returning false here, when the bitmap is not cached, tells the framework
                    // this move was not handled.
                    if (!moveResult) return false;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Finishes the gesture that was active at release. A pan settles through the spring animators
     * with zero velocity; onFling calls animatePan with the measured velocity instead. One-finger
     * zoom and two-finger zoom/rotate animate into a valid position and refresh the tiles.
     */
    public void processActionUp(MotionEvent event) {
        mIsDoubleTapDown = false;
        if (mGestureType == GestureType.PAN) {
            animatePan(0.0f, 0.0f);
        } else if (mGestureType == GestureType.ONE_FINGER_ZOOM) {
            fixImagePosition(Globals.AnimationType.BACK_FROM_ONE_FINGER_ZOOM);
            initializeTileManager(false);
        } else if (mGestureType == GestureType.ONE_FINGER_CLOSING_ACTIVITY) {
            // The closing drag scales by 1 - d / 637.5, so the activity finishes once the finger
            // has moved about 319 pixels from the down point; shorter drags animate back to the
            // fit matrix.
            if (mClosingScale <= 0.5f) {
                getActivity().finish();
                return;
            }
            Matrix newMatrix = getImageFitMatrix(mImageItem);
            mMatrixAnimation = new FromMatrixToMatrixAnimation(mImageItem.getMatrix(), newMatrix, mImageItem, this, -1);
            mMatrixAnimation.setAdditionalAnimationUpdatedListener(new FromMatrixToMatrixAnimation.AdditionalAnimationUpdatedListener() {
                @Override
                public void animationUpdated(float interpolatedTime) {
                    float startAlpha = mClosingAlpha;
                    float newAlpha = mClosingAlpha;
                }
            });
            mMatrixAnimation.animate();
            invalidate();
            mAnimationType = Globals.AnimationType.BACK_FROM_CLOSING_ACTIVITY;
        } else if (mGestureType == GestureType.ZOOM_AND_ROTATE) {
            // The free rotation is snapped to the nearest quarter turn and stored on the item
            // before the position is corrected, so the fit and bounds helpers use the new
            // orientation.
            int newRotation = getFixedOrientation(mImageItem.getMatrix());
            mImageItem.setRotationInImageViewer(newRotation);
            fixImagePosition(Globals.AnimationType.BACK_FROM_ROTATE_ZOOM);
            initializeTileManager(false);
        }
    }

    /**
     * Running fling, spring or matrix animations are stopped so the finger takes over the image
     * where it is. The current matrix is saved because every move rebuilds the matrix from this
     * copy.
     */
    public void processActionDown(MotionEvent event) {
        if (mAnimatorX != null) mAnimatorX.stopAnimation();
        if (mAnimatorY != null) mAnimatorY.stopAnimation();
        if (mMatrixAnimation != null) mMatrixAnimation.stopAnimation();
        mStartDownPos.set(event.getX(), event.getY());
        mCurrentPos.set(event.getX(), event.getY());
        mImageItem.getSavedMatrix().set(mImageItem.getMatrix());
    }

    /**
     * Starts a zoom-and-rotate only when no gesture is running yet and the fingers are more than
     * the touch slop apart. The midpoint becomes both the scale pivot and the origin for
     * translation, and rotation stays locked until the angle changes enough.
     */
    public boolean processActionPointerDown(MotionEvent event) {
        if (mImageManager.getCachedBitmap(mImageItem.imagePath) == null) return false;
        if (mGestureType != GestureType.NONE) return true;
        mStartDist = getTwoFingerSpacing(event);
        if (mStartDist > mTouchSlop) {
            if (mIsScaleLocked) {
            } else {
                midPoint(mMidPoint, event);
                mStartDownPos.set(mMidPoint);
                mStartDegrees = getAngleBetweenTwoFingers(event);
                mGestureType = GestureType.ZOOM_AND_ROTATE;
                mMayRotate = false;
            }
        }
        return true;
    }

    public boolean processActionMove(MotionEvent event) {
        if (mImageManager.getCachedBitmap(mImageItem.imagePath) == null) return false;
        // After a double-tap whose second finger is still down, moving beyond the slop switches to
        // one-finger zoom, pivoting at the point where the slop was crossed.
        if (mGestureType == GestureType.NONE && mIsDoubleTapDown && !mIsScaleLocked) {
            double singleFingerMoved = CommonFunctions.getSpacing(mStartDownPos.x, mStartDownPos.y, event.getX(), event.getY());
            if (singleFingerMoved > mOneFingerZoomSlop) {
                mGestureType = GestureType.ONE_FINGER_ZOOM;
                mMidPoint.set(event.getX(), event.getY());
            }
        } else if (mGestureType == GestureType.NONE) {
            double singleFingerMoved = CommonFunctions.getSpacing(mStartDownPos.x, mStartDownPos.y, event.getX(), event.getY());
            mCurrentPos.x = event.getX();
            mCurrentPos.y = event.getY();
            // A vertical drag that starts in the left third of the view takes priority over swipe
            // and pan when brightness gestures are enabled; it also turns off paging for this
            // touch.
            if (Math.abs(mCurrentPos.y - mStartDownPos.y) > mTouchSlop && mStartDownPos.x < (float) mWidth / 3 && Globals.useGesturesForCustomBrightness) {
                mAllowPagingLeft = false;
                mAllowPagingRight = false;
                mGestureType = GestureType.SETTING_BRIGHTNESS;
                mStartBrightness = getScreenBrightness();
            } else if (singleFingerMoved > mTouchSlop) {
                // A mostly vertical drag on an image that fits, or on a fill-locked image, can
                // only start the closing gesture, and only when moving down. Otherwise the origin
                // moves to the current point so the pan does not jump by the slop distance, and a
                // pan starts only if the image is larger than the screen.
                if (Math.abs(mCurrentPos.y - mStartDownPos.y) >= Math.abs(mCurrentPos.x - mStartDownPos.x)
                        && (isImageSmallerThanScreen(mImageItem) || isScreenFilledByDefault())
                        && Globals.enableSwipeDownToCloseImageViewer
                ) {
                    if (mCurrentPos.y > mStartDownPos.y && mayStartOneFingerClosing()) {
                        mGestureType = GestureType.ONE_FINGER_CLOSING_ACTIVITY;
                    }
                } else {
                    mStartDownPos.x = event.getX();
                    mStartDownPos.y = event.getY();
                    if (currentImageHasBitmap() && !isImageSmallerThanScreen(mImageItem) && !isScreenFilledByDefault()) {
                        mGestureType = GestureType.PAN;
                    }
                }
            }
        } else if (mGestureType == GestureType.SETTING_BRIGHTNESS) {
            // A drag of 1000 pixels spans the whole brightness range, and dragging up increases
            // it. Example: 250 pixels up from the start gives +0.25 over the starting brightness.
            float change = event.getY() - mStartDownPos.y;
            float step = -change / 1000;
            updateBrightness(step);
        } else if (mGestureType == GestureType.MOVE || mGestureType == GestureType.PAN) {
            mCurrentPos.x = event.getX();
            mCurrentPos.y = event.getY();
            float xMove = mCurrentPos.x - mStartDownPos.x;
            float yMove = mCurrentPos.y - mStartDownPos.y;
            // Each move starts again from the saved matrix and applies the total delta, so small
            // errors do not build up. MOVE translates horizontally only; PAN moves on both axes.
            mImageItem.getMatrix().set(mImageItem.getSavedMatrix());
            mImageItem.getMatrix().postTranslate(xMove, (mGestureType == GestureType.PAN) ? yMove : 0);
            invalidate();
        } else if (mGestureType == GestureType.ONE_FINGER_CLOSING_ACTIVITY) {
            // The distance is the straight-line finger distance, and it also becomes the downward
            // shift. Example: d = 200 gives scale 1 - 200/2.5/255 ≈ 0.686 and alpha (255 - 50)/255
            // ≈ 0.80. The scale floor 0.49 and alpha floor 0.5 bound them on long drags.
            double singleFingerMoved = CommonFunctions.getSpacing(mStartDownPos.x, mStartDownPos.y, event.getX(), event.getY());
            float movedDistance = (float) singleFingerMoved;
            float scale = (float) (1 - singleFingerMoved / 2.5 / 255);
            scale = Math.max(scale, 0.49f);
            mClosingScale = scale;
            mClosingTranslateY = movedDistance;
            mImageItem.getMatrix().set(mImageItem.getSavedMatrix());
            mImageItem.getMatrix().postScale(scale, scale, mWidth / 2f, mHeight / 2f);
            mImageItem.getMatrix().postTranslate(0, mClosingTranslateY);
            mClosingAlpha = ((float) 255 - movedDistance / 4) / (float) 255;
            if (mClosingAlpha < 0.5) mClosingAlpha = 0.5f;
            invalidate();
        } else if (mGestureType == GestureType.ONE_FINGER_ZOOM) {
            // The zoom factor follows vertical movement from the down point: +250 pixels gives 1.5
            // and -250 gives 0.5. From about -495 pixels upward the factor is clamped at 0.01 so
            // the matrix never collapses or flips.
            float singleFingerMoved = event.getY(0) - mStartDownPos.y;
            float maxZoomDrag = 500.0f;
            double normalizationFactor;
            if (singleFingerMoved <= 0) {
                normalizationFactor = 1 - Math.abs(singleFingerMoved) / maxZoomDrag;
            } else {
                normalizationFactor = Math.abs(singleFingerMoved) / maxZoomDrag + 1;
            }
            normalizationFactor = Math.max(normalizationFactor, 0.01);
            mImageItem.getMatrix().reset();
            mImageItem.getMatrix().set(mImageItem.getSavedMatrix());
            mImageItem.getMatrix().postScale((float) normalizationFactor, (float) normalizationFactor, mMidPoint.x, mMidPoint.y);
            invalidate();
        } else if (mGestureType == GestureType.ZOOM_AND_ROTATE) {
            // Scale is the ratio of the current finger spacing to the starting spacing, about the
            // original midpoint, plus the shift of the midpoint. When the angle first changes by
            // more than 10 degrees, the start angle is reset to the current angle, so rotation
            // begins at zero instead of jumping by 10 degrees.
            if (event.getPointerCount() > 1) {
                double dist = getTwoFingerSpacing(event);
                if (dist > mTouchSlop) {
                    midPoint(mTempZoomMidPoint, event);
                    mCurrentPos.set(mTempZoomMidPoint);
                    double newScale = dist / mStartDist;
                    float newDegrees = getAngleBetweenTwoFingers(event);
                    float newXTrans = mCurrentPos.x - mStartDownPos.x;
                    float newYTrans = mCurrentPos.y - mStartDownPos.y;
                    mImageItem.getMatrix().reset();
                    mImageItem.getMatrix().set(mImageItem.getSavedMatrix());
                    mImageItem.getMatrix().postScale((float) newScale, (float) newScale, mMidPoint.x, mMidPoint.y);
                    mImageItem.getMatrix().postTranslate(newXTrans, newYTrans);
                    float allowedRotationDegrees = 10;
                    if (Math.abs(newDegrees - mStartDegrees) > allowedRotationDegrees && !mMayRotate) {
                        mStartDegrees = newDegrees;
                        mMayRotate = true;
                    }
                    if (mMayRotate) {
                        mImageItem.getMatrix().postRotate(newDegrees - mStartDegrees, mMidPoint.x, mMidPoint.y);
                    }
                    invalidate();
                }
            }
        }
        return true;
    }

    /**
     * Angle of the line from the second finger to the first, in degrees from -180 to 180 (atan2).
     * Returns 0 unless exactly two pointers are down.
     */
    public float getAngleBetweenTwoFingers(MotionEvent event) {
        if (event.getPointerCount() != 2) return 0;
        float deltaX = event.getX(0) - event.getX(1);
        float deltaY = event.getY(0) - event.getY(1);
        double radians = Math.atan2(deltaY, deltaX);
        return (float) (radians * 180 / Math.PI);
    }

    private double getTwoFingerSpacing(MotionEvent event) {
        if (event.getPointerCount() < 2) return 0.0;
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    /**
     * With a single pointer the point is left unchanged, so the previous midpoint stays in effect.
     */
    private void midPoint(PointF point, MotionEvent event) {
        if (event.getPointerCount() > 1) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }
    }

    public int getFixedOrientation(Matrix matrix) {
        return getFixedOrientation(CommonFunctions.getRotation(matrix));
    }

    /**
     * Maps a matrix angle in degrees to the nearest orientation constant. The bounds are
     * exclusive, so angles of exactly ±45 or 135 fall through to the final ROTATE_180 return, as
     * does anything from 135 to 180.
     */
    public int getFixedOrientation(float rotation) {
        if ((rotation) > -45 && rotation < 45) return Globals.ORIENTATION_NORMAL;
        if (rotation > 45 && rotation < 135) return Globals.ORIENTATION_ROTATE_90_CW;
        if (rotation < -45 && rotation > -135) return Globals.ORIENTATION_ROTATE_270_CW;
        if (rotation < -135 && rotation > -225) return Globals.ORIENTATION_ROTATE_180;
        if (rotation < -225 && rotation > -225) return Globals.ORIENTATION_ROTATE_180;
        if (rotation < -225 && rotation > - 305) return Globals.ORIENTATION_ROTATE_90_CW;
        return Globals.ORIENTATION_ROTATE_180;
    }

    /**
     * Animates to the fit matrix when the image is no larger than the screen; otherwise it
     * animates to the nearest valid position. The animation is returned so callers can attach to
     * it, and the animation type is set after it starts.
     */
    public FromMatrixToMatrixAnimation fixImagePosition(Globals.AnimationType animationType) {
        if (isImageSmallerThanScreen(mImageItem)) {
            Matrix newMatrix = getImageFitMatrix(mImageItem);
            mMatrixAnimation = new FromMatrixToMatrixAnimation(mImageItem.getMatrix(), newMatrix, mImageItem, this, -1);
            mMatrixAnimation.animate();
            invalidate();
            mAnimationType = animationType;
        } else {
            Matrix newMatrix = getImageCorrectedPositionMatrix(mImageItem);
            mMatrixAnimation = new FromMatrixToMatrixAnimation(mImageItem.getMatrix(), newMatrix, mImageItem, this, -1);
            mMatrixAnimation.animate();
            invalidate();
            mAnimationType = animationType;
        }
        return mMatrixAnimation;
    }

    /**
     * True when the rounded, rotated, scaled image is no larger than the view on both axes; equal
     * sizes count as fitting. It measures mImageItem's matrix and cached bitmap, and item only
     * supplies the rotation.
     */
    public boolean isImageSmallerThanScreen(ImageAdapterItem item) {
        Bitmap bitmap = mImageManager.getCachedBitmap(mImageItem.imagePath);
        double nScale = CommonFunctions.getScale(mImageItem.getMatrix());
        if (mWidth < Math.round(getBitmapWidth(item) * nScale)) {
            return false;
        }

        if (mHeight < Math.round(getBitmapHeight(item) * nScale)) {
            return false;
        }

        return true;
    }

    /**
     * Returns the snapped angle in degrees (0, 90, -90 or 180) that matches getFixedOrientation's
     * ranges; getImageCorrectedPositionMatrix rotates by the difference to reach it.
     */
    public int getFixedAngle(Matrix matrix) {
        float rotation = CommonFunctions.getRotation(matrix);
        if (rotation > -45 && rotation < 45) return 0;
        if (rotation > 45 && rotation < 135) return 90;
        if (rotation < -45 && rotation > -135) return -90;
        return 180;
    }

    /**
     * Scale is the original width over the cached width, so one original pixel maps to one screen
     * pixel. Example: original 8000 over cached 2000 gives 4; a rotated 2000x1500 becomes
     * 8000x6000 and is centred on 1080x1920 by translating (-3460, -2040). Returns an identity
     * matrix for a null item and null when the bitmap is not cached.
     */
    public Matrix getImageFullSizeMatrix(ImageAdapterItem item) {
        Matrix matrix = new Matrix();
        if (item == null) return matrix;
        Bitmap b;
        if ((b = mImageManager.getCachedBitmap(item.imagePath)) == null) return null;
        float originalWidth = b.getWidth();
        float scale = item.width / originalWidth;
        rotateMatrix(item, matrix, b);
        matrix.postScale(scale, scale);
        int rotatedBitmapWidth = getBitmapWidth(mImageItem);
        int rotatedBitmapHeight = getBitmapHeight(mImageItem);
        float xTransOld = rotatedBitmapWidth * scale / 2 - getWidth() / 2f;
        float yTransOld = rotatedBitmapHeight * scale / 2 - getHeight() / 2f;
        matrix.postTranslate(-xTransOld, -yTransOld);
        return matrix;
    }

    /**
     * Mirror of the fit matrix with the comparison reversed, so the image covers the whole view
     * and the overflowing axis is centred with a negative offset. Example: rotated 2000x1500 on
     * 1080x1920 gives scale 1920/1500 = 1.28, a width of 2560 and xTrans of (1080 - 2560) / 2 =
     * -740.
     */
    public Matrix getImageFillMatrix(ImageAdapterItem item) {
        Matrix matrix = new Matrix();
        if (item == null) return matrix;

        Bitmap b;
        if ((b = mImageManager.getCachedBitmap(item.imagePath)) == null) return null;

        float scale;
        float xTrans;
        float yTrans;

        float bitmap_aspect = (float) getBitmapWidth(item) / (float) getBitmapHeight(item);
        float view_aspect = (float) mWidth / (float) mHeight;

        if (bitmap_aspect < view_aspect) {
            scale = (float) mWidth / getBitmapWidth(item);
            float trueBitmapHeight = (float) mWidth / bitmap_aspect;
            yTrans = ((float) mHeight - trueBitmapHeight) / 2;
            xTrans = 0;
        } else {
            scale = (float) mHeight / getBitmapHeight(item);
            float trueBitmapWidth = (float) mHeight * bitmap_aspect;
            xTrans = ((float) mWidth - trueBitmapWidth) / 2;
            yTrans = 0;
        }

        rotateMatrix(item, matrix, b);
        matrix.postScale(scale, scale);
        matrix.postTranslate(xTrans, yTrans);
        return matrix;
    }

    /**
     * Keeps the current scale, drops any translation and free rotation, reapplies the item's
     * quarter-turn rotation and centres the result. The view halves use integer division.
     */
    public Matrix getImageCenteredMatrix(ImageAdapterItem item) {
        if (item == null) return null;
        Bitmap b;
        if ((b = mImageManager.getCachedBitmap(mImageItem.imagePath)) == null) return null;
        Matrix matrix = new Matrix();

        float scale = CommonFunctions.getScale(mImageItem.getMatrix());
        float xTrans;
        float yTrans;

        float scaledWidth = getBitmapWidth(item) * scale;
        float scaledHeight = getBitmapHeight(item) * scale;

        xTrans = mWidth / 2 - scaledWidth / 2;
        yTrans = mHeight / 2 - scaledHeight / 2;

        matrix.reset();

        rotateMatrix(matrix);

        matrix.postScale(scale, scale);
        matrix.postTranslate(xTrans, yTrans);
        return matrix;
    }

    /**
     * First snaps any free rotation to a quarter turn about the view centre and stores it on the
     * item. Then, per axis: an image smaller than the view is centred; an edge that leaves a gap
     * is pulled to the view edge; otherwise nothing changes. Example: width 2000 at left -1200 on
     * a 1080 view has its right edge at 800, so it shifts by 1200 + (1080 - 2000) = 280, leaving
     * left at -920 and right at 1080.
     */
    public Matrix getImageCorrectedPositionMatrix(ImageAdapterItem item) {
        if (item == null) return null;
        if (mImageManager.getCachedBitmap(mImageItem.imagePath) == null) return null;
        if (isImageSmallerThanScreen(item)) {
            return getImageCenteredMatrix(item);
        }

        Matrix matrix = new Matrix();
        matrix.set(item.getMatrix());
        int fixedRotation = getFixedOrientation(item.getMatrix());
        matrix.postRotate(getFixedAngle(item.getMatrix()) - CommonFunctions.getRotation(item.getMatrix()), mWidth / 2, mHeight / 2);
        item.setRotationInImageViewer(fixedRotation);

        float scale = CommonFunctions.getScale(matrix);
        float scaledWidth = getBitmapWidth(item) * scale;
        float scaledHeight = getBitmapHeight(item) * scale;

        // The values from these helpers are used as the left and top edges of the rotated image in
        // the snapped matrix; the offsets below are added to them.
        float xTransWithError = CommonFunctions.getXTransFixedAfterRotation(item.getRotationInImageViewer(), matrix, scaledWidth);
        float yTransWithError = CommonFunctions.getYTransFixedAfterRotation(item.getRotationInImageViewer(), matrix, scaledHeight);
        float xTrans = 0;
        float yTrans = 0;
        if (scaledWidth < mWidth) {
            xTrans = (mWidth - scaledWidth) / 2 - xTransWithError;
        } else if (xTransWithError + scaledWidth < mWidth) {
            xTrans = -xTransWithError + (mWidth - scaledWidth);
        } else if (xTransWithError > 0) {
            xTrans = -xTransWithError;
        }

        if (scaledHeight < mHeight) {
            yTrans = (mHeight - scaledHeight) / 2 - yTransWithError;
        } else if (yTransWithError + scaledHeight < mHeight) {
            yTrans = -yTransWithError + (mHeight - scaledHeight);
        } else if (yTransWithError > 0) {
            yTrans = -yTransWithError;
        }

        matrix.postTranslate(xTrans, yTrans);

        return matrix;
    }

    /**
     * A scale-down of -1 means the cached bitmap already has enough detail for the current zoom,
     * so the tile manager is reset instead of loading tiles.
     */
    public void initializeTileManager(boolean forceReload) {
        if (mTileReader == null || mTileReader.mTilesManager == null) {
            return;
        }
        int scaleDown = getScaleDownForTiles(mImageItem);
        if (scaleDown == -1) {
            mTileReader.mTilesManager.reset();
            return;
        }
        mTileReader.mTilesManager.initialize(mImageItem.imagePath, mImageItem.getBitmapRealSize().x,
                mImageItem.getBitmapRealSize().y, mTileReader,
                scaleDown,
                forceReload);
    }

    /**
     * Finds the power-of-two reduction whose tiles still have at least as many pixels as the
     * screen shows. Example: real width 8000, cached 2000, scale 0.5 (1000 on screen): the factor
     * doubles while 8000/(2d) > 1000, stopping at 4. The real-to-cached ratio is also 4, so -1 is
     * returned. At scale 2 the loop stays at 1 and full-resolution tiles are used. The smaller of
     * the two axis factors is kept.
     */
    private int getScaleDownForTiles(ImageAdapterItem item) {
        if (item == null) return -1;
        Bitmap b;
        if ((b = mImageManager.getCachedBitmap(mImageItem.imagePath)) == null) return -1;
        float scale = CommonFunctions.getScale(item.getMatrix());
        if (scale <= 0) return -1;
        float scaledWidth = b.getWidth() * scale;
        float scaledHeigth = b.getHeight() * scale;
        int denominator = 1;
        int denominatorHeight = 1;

        try {
            while ((float) item.getBitmapRealSize().x / (denominator * 2) > scaledWidth && item.getBitmapRealSize().x > 0) {
                denominator *= 2;
            }
            while ((float) item.getBitmapRealSize().y / (denominatorHeight * 2) > scaledHeigth && item.getBitmapRealSize().y > 0) {
                denominatorHeight *= 2;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        float realDivation = (float) item.getBitmapRealSize().x / b.getWidth();
        int calculatedDenominator = Math.min(denominator, denominatorHeight);
        if (realDivation <= calculatedDenominator && mTileReader != null) {
            mTileReader.mTilesManager.reset();
            return -1;
        }
        return calculatedDenominator;
    }

    /**
     * Draws only for the item the gallery currently shows. An uninitialized tile manager is
     * initialized (forced) and this frame is skipped. Tiles are visited column by column, with
     * screen offsets accumulated from each tile's real size. Visible tiles are drawn and invisible
     * tiles with bitmaps are handed back to the manager for recycling. A missing tile or drawing
     * rectangle ends the whole pass.
     */
    void drawTiles(Canvas canvas, Matrix matrix) {
        if (mTileReader == null) {
            return;
        }
        if (mImageManager.getCurrentItem() != mImageItem) return;//don't draw tiles when image viewer not visible to the user
        int scaleDown = mTileReader.mTilesManager.getScaleDown();
        if (mTileReader.mTilesManager.isInitialized() == false) {
            initializeTileManager(true);
            return;
        }
        float xTrans = CommonFunctions.getXTrans(matrix);
        float yTrans = CommonFunctions.getYTrans(matrix);
        float rotation = CommonFunctions.getRotation(matrix);
        mFullScreenRect.set(0, 0, getWidth(), getHeight());
        int numTilesX = mTileReader.mTilesManager.mXSize;
        int numTilesY = mTileReader.mTilesManager.mYSize;
        Matrix tempMatrix = new Matrix();
        float viewScale = CommonFunctions.getScale(mImageItem.getMatrix());
        float originalToLoadedScale = getScaleFromOriginalSizeToLoadedSize(mImageItem);
        // Screen scale for one tile pixel. Tiles hold real pixels divided by scaleDown, and the
        // cached bitmap is real width divided by originalToLoadedScale. For example, view scale
        // 0.5, cached width 2000, real width 8000 (originalToLoadedScale = 4) and scaleDown 2 give
        // 0.5 * 2 / 4 = 0.25.
        float scale = viewScale * scaleDown / originalToLoadedScale;
        float xOffset = 0;
        float yOffset = 0;
        BitmapTilesManager.Tile tile = null;
        for (int x = 0; x <= numTilesX - 1; x++) {

            yOffset = 0;
            for (int y = 0; y <= numTilesY - 1; y++) {
                // The first lookup passes false and is used here only for the tile's geometry and
                // visibility test; only tiles that pass the test are fetched again with true.
                tile = mTileReader.mTilesManager.getTile(false, x, y, null, mTileReader, mImageItem);
                if (tile == null) return;
                if (tile.mDrawingRect == null) return;
                mTilesSourceRect.set(tile.mDrawingRect);

                if (isTileVisibleOnScreen(tile, tempMatrix, scale, xTrans, yTrans, xOffset, yOffset, rotation, canvas)) {
                    tile = mTileReader.mTilesManager.getTile(true, x, y, null, mTileReader, mImageItem);
                    if (tile == null) return;
                    if (tile.mDrawingRect == null) return;
                    {
                        if (tile.mBitmap != null) {
                            setupMatrix(tempMatrix, scale, xTrans, yTrans, xOffset, yOffset, rotation);
                            canvas.drawBitmap(tile.mBitmap, tempMatrix, mPaint);
                            tile.mDrawnOnce = true;
                        }
                    }
                } else {
                    if (tile.mBitmap != null) {
                        mTileReader.mTilesManager.recycleBitmapIfNeeded(x, y);
                    }
                }
                // The step is the tile's real height converted to screen pixels. With the example
                // above (scale 0.25, scaleDown 2), a real height of 1024 gives 1024 * 0.25 / 2 =
                // 128 pixels.
                yOffset += tile.mRealDataLoadingRect.height() * scale / scaleDown;
                int bottom = tile.mRealDataLoadingRect.bottom;
                int top = tile.mRealDataLoadingRect.top;
            }
            // The column width is taken from the last tile of the column, so all tiles in a column
            // are treated as equally wide.
            xOffset += tile.mRealDataLoadingRect.width() * scale / scaleDown;
            int right = tile.mRealDataLoadingRect.right;
            int left = tile.mRealDataLoadingRect.left;
        }
    }

    /**
     * Maps the tile's four corners through the same matrix used for drawing and takes their
     * bounding box, so rotated tiles are tested correctly. RectF.intersect overwrites
     * mFullScreenRect, which is why the rectangle is reset at the start of every call.
     */
    boolean isTileVisibleOnScreen(BitmapTilesManager.Tile tile, Matrix tempMatrix, float scale, float xTrans, float yTrans, float xOffset, float yOffset, float rotation, Canvas canvas) {
        mFullScreenRect.set(0, 0, mWidth, mHeight);
        float[] pointsForTileSize = {0, 0, tile.mLoadingRect.width(), tile.mLoadingRect.height(), 0, tile.mLoadingRect.height(), tile.mLoadingRect.width(), 0};
        setupMatrix(tempMatrix, scale, xTrans, yTrans, xOffset, yOffset, rotation);
        tempMatrix.mapPoints(pointsForTileSize);
        float minX = Math.min(Math.min(Math.min(pointsForTileSize[0], pointsForTileSize[2]), pointsForTileSize[4]), pointsForTileSize[6]);
        float maxX = Math.max(Math.max(Math.max(pointsForTileSize[0], pointsForTileSize[2]), pointsForTileSize[4]), pointsForTileSize[6]);
        float minY = Math.min(Math.min(Math.min(pointsForTileSize[1], pointsForTileSize[3]), pointsForTileSize[5]), pointsForTileSize[7]);
        float maxY = Math.max(Math.max(Math.max(pointsForTileSize[1], pointsForTileSize[3]), pointsForTileSize[5]), pointsForTileSize[7]);
        mTilesDestRect.set(minX, minY, maxX, maxY);
        return mFullScreenRect.intersect(mTilesDestRect);
    }

    /**
     * Example: a real width of 8000 with a cached width of 2000 gives 4.
     */
    private float getScaleFromOriginalSizeToLoadedSize(ImageAdapterItem item) {
        return 1.0f * item.getBitmapRealSize().x / getBitmapWidthRaw(item);
    }

    public int getBitmapWidthRaw(ImageAdapterItem item) {
        Bitmap b;
        if ((b = mImageManager.getCachedBitmap(mImageItem.imagePath)) == null) return 0;
        return b.getWidth();
    }

    /**
     * Order matters: tile pixels are scaled, moved to the image origin, offset to the tile's place
     * in the grid, and then rotated about the image origin, so the whole tiled grid turns with the
     * image.
     */
    void setupMatrix(Matrix tempMatrix, float scale, float xTrans, float yTrans, float xOffset, float yOffset, float rotation) {
        tempMatrix.reset();
        tempMatrix.postScale(scale, scale);
        tempMatrix.postTranslate(xTrans, yTrans);
        tempMatrix.postTranslate(xOffset, yOffset);
        tempMatrix.postRotate(rotation, xTrans, yTrans);
    }

    /**
     * Walks the ContextWrapper chain because a view's context may wrap the activity; returns null
     * if no Activity is found.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private ViewImageActivity getViewImageActivity() {
        Activity activity = getActivity();
        if (activity instanceof ViewImageActivity) {
            return (ViewImageActivity) activity;
        }
        return null;
    }

    /**
     * A 60dp square in the view centre. The same rectangle is used to draw the icon and to
     * hit-test taps, so both always agree.
     */
    public void setPlayButtonRectangle() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int size = (int) CommonFunctions.getPixelsFromDip(60);
        BitmapDrawable bitmapDrawable = getPlayButtonDrawable();
        mPlayButtonRectangle.set(viewWidth / 2 - size / 2, viewHeight / 2 - size / 2, viewWidth / 2 - size / 2 + size,
                viewHeight / 2 - size / 2 + size);
        bitmapDrawable.setBounds(mPlayButtonRectangle);
    }

    /**
     * Loaded once from the application context and reused by every draw.
     */
    BitmapDrawable getPlayButtonDrawable() {
        if (mPlayButtonBitmapDrawable == null) {
            mPlayButtonBitmapDrawable = (BitmapDrawable) Globals.mApplicationContext.getResources().getDrawable(R.drawable.media_play_blue);

        }
        return mPlayButtonBitmapDrawable;
    }

    BitmapDrawable getFavoriteDrawable() {
        if (mIsFavoriteBitmapDrawable == null) {
            mIsFavoriteBitmapDrawable = SvgIconManager.getSvgImage(Globals.mApplicationContext, R.raw.svg_heart2, 100, false);
        }
        return mIsFavoriteBitmapDrawable;
    }

    /**
     * A non-zero width means the view has been laid out, so the runnable runs now on the calling
     * thread. Otherwise it is queued and posted from onSizeChanged.
     */
    public void executeOrDelayRunnable(Runnable runnable) {
        if (mWidth > 0) {
            runnable.run();
        } else {
            synchronized (mListOfRunnablesToRunOnSizeChanged) {
                mListOfRunnablesToRunOnSizeChanged.add(runnable);
            }
        }
    }

    public boolean mayStartOneFingerClosing() {
        if (isImageInsideScreen() == true) return true;
        if (isScreenFilledByDefault()) return true;
        return false;
    }

    /**
     * Uses the manager's display size for the item; an image exactly the size of the view still
     * counts as inside.
     */
    public boolean isImageInsideScreen() {
        int currentWidth = mImageManager.getBitmapDisplayWidth(mImageItem);
        int currentHeight = mImageManager.getBitmapDisplayHeight(mImageItem);
        if (mWidth < currentWidth) {
            return false;
        }

        if (mHeight < currentHeight) {
            return false;
        }
        return true;
    }

    public boolean currentImageHasBitmap() {
        return mImageManager.getCachedBitmap(mImageItem.imagePath) != null;
    }

    /**
     * One animator per axis, each linked to the other as its orthogonal partner. The gesture is
     * reset to NONE so later moves are not treated as a continuing pan.
     */
    public void animatePan(float startVelocityX, float startVelocityY) {
        mAnimatorX = null;
        mAnimatorY = null;
        mAnimatorX = new ImageViewFlingAndSpringAnimator(this,
                getWidth(), getHeight(), true, mImageItem);
        mAnimatorY = new ImageViewFlingAndSpringAnimator(this,
                getWidth(), getHeight(), false, mImageItem);
        mAnimatorX.setOrthogonalAnimator(mAnimatorY);
        mAnimatorY.setOrthogonalAnimator(mAnimatorX);
        mAnimatorX.animateWithFlingAndSpring(startVelocityX);
        mAnimatorY.animateWithFlingAndSpring(startVelocityY);
        mGestureType = GestureType.NONE;
        mAnimationType = Globals.AnimationType.BACK_FROM_FLING;
    }

    /**
     * Never pages during a two-finger gesture. Otherwise the swipe direction comes from comparing
     * the down position with the current x, and it is checked against the flags set at
     * ACTION_DOWN.
     */
    public boolean allowPaging(MotionEvent e2) {
        if (mGestureType == GestureType.ZOOM_AND_ROTATE) {
            return false;
        }

        CommonFunctions.setImageBounds(mImageItem, mCurrentImageEdges, mImageManager);
        if (mStartDownPos.x < e2.getX() && mAllowPagingLeft == false) return false;//swipe right
        if (mStartDownPos.x > e2.getX() && mAllowPagingRight == false) return false;//swipe left
        return true;
    }

    /**
     * A fill-locked image or one that fits the screen can page both ways. A larger image may only
     * page toward a side whose edge already touches the screen: the left edge within 1 pixel of 0,
     * or the right edge's absolute value below mWidth + 1.
     */
    void calculateAllowPaging(MotionEvent e2) {
        if (isScreenFilledByDefault()) {
            mAllowPagingLeft = true;
            mAllowPagingRight = true;
            return;
        }

        if (isImageInsideScreen()) {
            mAllowPagingLeft = true;
            mAllowPagingRight = true;
            return;
        }

        mAllowPagingLeft = false;
        mAllowPagingRight = false;
        CommonFunctions.setImageBounds(mImageItem, mCurrentImageEdges, mImageManager);
        if (Math.abs(mCurrentImageEdges.leftEdge) < 1) {//left edge at left edge of the screen
            mAllowPagingLeft = true;
        }
        if (Math.abs(mCurrentImageEdges.rightEdge) < (mWidth + 1)) {//image right edge at last edge of the screen
            mAllowPagingRight = true;
        }
    }

    /**
     * Uses the built-in player or hands the item to an external one, depending on the preference;
     * without a ViewImageActivity host it does nothing.
     */
    void startVideo() {
        ViewImageActivity activity = getViewImageActivity();
        if (activity == null) return;
        if (Globals.useInternalVideoPlayer) {
            activity.startVideo();
        } else {
            CommonFunctions.openLocalVideo(activity, mImageItem);
        }
    }

    /**
     * A window brightness of 0.01 or less (including the platform's -1 meaning no override) falls
     * back to the system setting, scaled from 0..255 to 0..1; for example 128 gives about 0.50.
     * The result is floored at 0.01 so the drag always starts from an adjustable value.
     */
    private float getScreenBrightness() {
        float screenBrightnessValue = getActivity().getWindow().getAttributes().screenBrightness;
        if (screenBrightnessValue <= 0.01f) {//try to read it from the system
            try {
                screenBrightnessValue = Settings.System.getInt(getActivity().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            if (screenBrightnessValue <= 0.01f) screenBrightnessValue = 0.01f;//ensure adjustable scaling
        }
        return screenBrightnessValue;
    }

    /**
     * Brightness is set from the starting value plus the total step, not added per move, and
     * clamped to [0.01, 1]. The value is also stored in the global and saved, the activity is
     * told, and the view redraws the percentage panel.
     */
    private void updateBrightness(float step) {
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.screenBrightness = mStartBrightness + step;
        if (layoutParams.screenBrightness >= 1) layoutParams.screenBrightness = 1;
        else if (layoutParams.screenBrightness <= 0.01f) layoutParams.screenBrightness = 0.01f;
        Globals.customBrightnessValue = layoutParams.screenBrightness;
        PreferencesManager.saveCustomBrightnessValue();
        customBrightnessChanged = true;
        getActivity().getWindow().setAttributes(layoutParams);

        Activity activity = getActivity();
        if (activity instanceof ViewImageActivity) {
            ViewImageActivity viewImageActivity = (ViewImageActivity) activity;
            viewImageActivity.setBrightnessChanged();
        }

        invalidate();
    }

    /**
     * Runs on every ACTION_UP but only saves when a brightness drag changed the value since the
     * last save.
     */
    private void saveCustomBrightness() {
        if (customBrightnessChanged) {
            PreferencesManager.saveCustomBrightnessValue();
            customBrightnessChanged = false;
        }
    }

    /**
     * Fill-locked means the default fill matrix is still in use and the preference disables
     * panning in fill mode.
     */
    boolean isScreenFilledByDefault() {
        return mImageItem.mIsFilledByDefault && Globals.disablePanningWithFillScreen;
    }

    /**
     * Animates to the fit matrix for the item's current rotation; callers change the rotation
     * first and get the animation back.
     */
    public FromMatrixToMatrixAnimation rotateImage(Globals.AnimationType animationType) {
        Matrix newMatrix = getImageFitMatrix(mImageItem);
        mMatrixAnimation = new FromMatrixToMatrixAnimation(mImageItem.getMatrix(), newMatrix, mImageItem, this, -1);
        mMatrixAnimation.animate();
        invalidate();
        mAnimationType = animationType;
        return mMatrixAnimation;
    }

    public void setBlurredImageManager(ImageManager blurredImageManager) {
        mBlurredImageManager = blurredImageManager;
    }

    /**
     * Shrinks the bitmap to a view-shaped thumbnail about 50dp on its longer side, so the
     * radius-25 blur is strong once stretched across the view. Example: a portrait 1080x1920 view
     * at density 3 gives an 84x150 thumbnail. A 4000x3000 bitmap is scaled by 150/3000 = 0.05 to
     * 200 pixels wide and shifted 58 pixels left, which crops it around the centre. A taller
     * bitmap is scaled to the width and cropped at the bottom.
     */
    public Bitmap getBlurredImage(Bitmap bitMap) {
        if (getWidth() == 0) return null;
        if (getHeight() == 0) return null;
        if (bitMap == null) return null;
        if (bitMap.getWidth() == 0) return null;
        if (bitMap.getHeight() == 0) return null;
        int largestSize = (int) CommonFunctions.getPixelsFromDip(50);
        int smallSize = largestSize;
        float bitmap_aspect = (float) bitMap.getWidth() / (float) bitMap.getHeight();
        float view_aspect = (float) getWidth() / (float) getHeight();
        if (getWidth() > getHeight()) {
            largestSize = (int) (largestSize);
            smallSize = (int) (largestSize / view_aspect);
        } else {
            smallSize = largestSize;
            largestSize = (int) (smallSize * view_aspect);
        }

        int offset = 0;
        Matrix bitMapMatrix = new Matrix();
        if (view_aspect > bitmap_aspect) {
            float scaleX = ((float) largestSize / bitMap.getWidth());
            bitMapMatrix.setScale(scaleX, scaleX);
        } else {
            float scaleX = ((float) smallSize / bitMap.getHeight());
            bitMapMatrix.setScale(scaleX, scaleX);
            //cut from the side
            float realBitmapWidth = scaleX * bitMap.getWidth();
            float centered = (realBitmapWidth - largestSize) / 2;
            offset = (int) centered;
        }
        bitMapMatrix.postTranslate(-offset, 0);
        Bitmap bitMapToSmall = Bitmap.createBitmap(largestSize, smallSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitMapToSmall);
        canvas.drawBitmap(bitMap, bitMapMatrix, null);
        return blurRenderScript(getActivity(), bitMapToSmall, 25);
    }

    /**
     * The output is a mutable copy of the input, and the ARGB_8888 pixels match the U8_4 element.
     * A new RenderScript context is created per call and destroyed after the result is copied
     * back.
     */
    public static Bitmap blurRenderScript(Context context, Bitmap smallBitmap, int radius) {
        Bitmap bitmap = smallBitmap.copy(smallBitmap.getConfig(), true);
        RenderScript renderScript = RenderScript.create(context);

        Allocation blurInput = Allocation.createFromBitmap(renderScript, smallBitmap,
                Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation blurOutput = Allocation.createFromBitmap(renderScript, bitmap);

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blur.setInput(blurInput);
        blur.setRadius(radius); // radius must be 0 < r <= 25
        blur.forEach(blurOutput);

        blurOutput.copyTo(bitmap);
        renderScript.destroy();

        return bitmap;

    }

    /**
     * The caller drives the fade by passing falling opacities to updateBackgroundChangeAnimation
     * and then calls stopBackgroundChangeAnimation.
     */
    public void startBackgroundChangeAnimation(int oldBackgroundType) {
        mOldBackgroundType = oldBackgroundType;
        mAnimateBackgroundChange = true;
        mOldBackgroundTypeOpacity = 255;
    }

    public void stopBackgroundChangeAnimation() {
        mAnimateBackgroundChange = false;
        mOldBackgroundTypeOpacity = 0;
    }

    public void updateBackgroundChangeAnimation(int opacity) {
        mOldBackgroundTypeOpacity = opacity;
    }

    /**
     * Decodes frames into one reused bitmap that onDraw reads under the shared lock. The two flags
     * are volatile because the UI thread writes the stop flag and polls the finished flag.
     */
    public class GifAnimatorThread extends Thread {
        private Bitmap mCurrentBitmap;
        GifDecoder mGifDecoder;
        String mPath;
        int mSampleSize;
        volatile boolean mStopThread = false;
        volatile boolean mThreadFinished = false;
        int mDoubleBufferIndex = 0;

        GifAnimatorThread(String path, int sampleSize) {
            mPath = path;
            mSampleSize = sampleSize;
        }

        /**
         * Sleeps only for the rest of the frame duration measured from beginAt, in slices of at
         * most 50ms, checking the stop flag after each slice. A duration of zero or less is
         * treated as 100ms. Example: an 80ms frame that took 30ms to produce sleeps 50ms.
         */
        private void delay(int duration, long beginAt) {
            if (duration <= 0) duration = 100;
            long sleepFor = duration - (System.currentTimeMillis() - beginAt);
            sleepFor = Math.max(sleepFor, 0);
            try {
                if (sleepFor > 0) {
                    long stepSleep = 0;
                    while (stepSleep < sleepFor) {
                        long currentSleep = 50;
                        if (stepSleep + currentSleep >= sleepFor) currentSleep = sleepFor - stepSleep;
                        Thread.sleep(currentSleep);
                        stepSleep += currentSleep;
                        if (mStopThread) {
                            break;
                        }
                    }
                }
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void run() {
            try {
                runFrames();
            } finally {
                // Set however the worker ends, an Error too, because killGifAnimationThread waits
                // for it. Clearing the frame makes onDraw fall back to the static bitmap even if
                // the thread object is still referenced.
                mCurrentBitmap = null;
                if (mGifDecoder != null) {
                    mGifDecoder.recycle();
                    mGifDecoder = null;
                }
                mThreadFinished = true;
            }
        }

        /**
         * Opens the decoder once with the sample size. A GIF with one frame or none ends the
         * thread, so onDraw falls back to the static bitmap. Each step decodes the next frame
         * under the lock, requests a redraw from this worker thread, waits out the frame duration
         * and wraps to frame 0 after the last frame.
         */
        void runFrames() {
            long frameStartTime = System.currentTimeMillis();
            int delay = 0;
            while (!mStopThread) {
                try {
                    try {
                        if (mGifDecoder == null) {
                            final GifOptions gifOptions = new GifOptions();
                            gifOptions.setInSampleSize(mSampleSize);
                            mGifDecoder = new GifDecoder(new InputSource.FileSource(mPath), gifOptions);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                    int numFrames = mGifDecoder.getNumberOfFrames();
                    int w = mGifDecoder.getWidth();
                    int h = mGifDecoder.getHeight();
                    if (numFrames <= 1) {
                        break;
                    }
                    int currentFrame = 0;
                    while (true) {
                        // The bitmap matches the decoder's output size, which already reflects the
                        // sample size.
                        if (mCurrentBitmap == null) {
                            mCurrentBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        }
                        if (mStopThread) {
                            break;
                        }
                        // tryLock with a one-second timeout keeps the worker from blocking forever
                        // while killGifAnimationThread holds the lock. If the lock is not taken,
                        // the frame is skipped and the stop check that follows ends the loop.
                        if (mLockForGifAnimations.tryLock(1, TimeUnit.SECONDS)) {
                            try {
                                mGifDecoder.seekToFrame(currentFrame, mCurrentBitmap);
                                // If the lock was not taken, the previous frame's duration stays
                                // in use for the wait.
                                delay = mGifDecoder.getFrameDuration(currentFrame);
                            } finally {
                                mLockForGifAnimations.unlock();
                            }
                        }
                        if (mStopThread) {
                            break;
                        }
                        postInvalidate();
                        sleep(1);
                        delay(delay, frameStartTime);
                        frameStartTime = System.currentTimeMillis();
                        currentFrame++;
                        if (currentFrame > numFrames - 1) {//restart the gif
                            currentFrame = 0;
                        }
                        if (mStopThread) {
                            break;
                        }
                    }
                    frameStartTime = 0;
                } catch (Exception ex) {
                    mThreadFinished = true;
                }
            }
        }
    }

    class MyGestureListener extends GestureDetector2.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            if (mGestureType != GestureType.NONE) return;
            Globals.showInfoPanel = !Globals.showInfoPanel;
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            Intent intent = new Intent(Globals.INTENT_FILTER_REFILL_INFO_PANEL);
            LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(intent);
        }

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            Activity activity = getActivity();
            if (activity instanceof ViewImageActivity) {
                final ViewImageActivity viewImageActivity = (ViewImageActivity) activity;
                if (viewImageActivity.mIsSlideshow) {
                    viewImageActivity.stopSlideshow();
                }
                if (mImageItem != null && mImageItem.isVideo == 1
                        && mImageManager.getCachedBitmap(mImageItem.imagePath) != null) {
                    setPlayButtonRectangle();
                    if (mPlayButtonRectangle.left <= e.getX() && mPlayButtonRectangle.right >= e.getX()) {
                        if (mPlayButtonRectangle.top <= e.getY() && mPlayButtonRectangle.bottom >= e.getY()) {
                            startVideo();
                            return true;
                        }
                    }
                }
                mSingleTapProcessed = false;
                if (Globals.mediaViewerTapOnLeftRightSideAdvancesImage) {
                    float quarterWidth = MyImageView.this.getWidth() / 4.0f;
                    if (e.getX() < quarterWidth) {
                        if (!Globals.isImageViewerEndless && mImageManager.getCurrentIndex() == 0) {
                            return true;
                        }
                        viewImageActivity.moveToNextImage();
                        viewImageActivity.setFavoriteIcon();
                        mSingleTapProcessed = true;
                        return true;
                    } else if (e.getX() > MyImageView.this.getWidth() * 0.75) {
                        if (!Globals.isImageViewerEndless && mImageManager.getCurrentIndex() == mImageManager.mImageItems.size() - 1) {
                            return true;
                        }
                        viewImageActivity.moveToPreviousImage();
                        viewImageActivity.setFavoriteIcon();
                        mSingleTapProcessed = true;
                        return true;
                    }
                }
                mHandler.postDelayed(getSingleTapRunnable(), 200);
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            mIsDoubleTapDown = true;
            mHandler.removeCallbacks(getSingleTapRunnable());
            mHandler.removeCallbacks(getSingleTapRunnable());
            if (event.getAction() != MotionEvent.ACTION_UP) return false;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mGestureType == GestureType.ONE_FINGER_ZOOM) {
                    return false;
                }
                processZoomSteps(event);
            }
            return false;
        }

        /**
         * Cycles fit, fill, full size, fit, comparing the current scale with a 0.01 tolerance. If
         * fit and fill scales are equal (image aspect equals view aspect), the fit state goes
         * straight to full size. Any scale that matches neither falls back to fit.
         */
        public boolean processZoomSteps(MotionEvent e) {
            if (mImageItem == null) return true;
            Matrix fitZoom = getImageFitMatrix(mImageItem);
            Matrix fillZoom = getImageFillMatrix(mImageItem);
            Matrix fullSizeZoom = getImageFullSizeMatrix(mImageItem);
            float scale = CommonFunctions.getScale(mImageItem.getMatrix());
            float fitScale = CommonFunctions.getScale(fitZoom);
            float fillScale = CommonFunctions.getScale(fillZoom);
            CommonFunctions.getScale(fullSizeZoom);
            mDoubleTypeZoom = DoubleTapZoomType.FitToScreen;
            mCurrentStatusType = StatusType.FitToScreen;
            if (Math.abs(scale - fitScale) < 0.01 && Math.abs(fitScale - fillScale) > 0.01) {
                mDoubleTypeZoom = DoubleTapZoomType.FillScreen;
                mCurrentStatusType = StatusType.FillScreen;
            } else if (Math.abs(scale - fillScale) < 0.01) {
                mDoubleTypeZoom = DoubleTapZoomType.FullSize;
                mCurrentStatusType = StatusType.FullSize;
            }

            switch (mDoubleTypeZoom) {
                case FitToScreen:
                    return processFitZoom(e);
                case FillScreen:
                    return processFillZoom(e);
                case FullSize:
                    return processFullSizeZoom(e);
                default:
                    break;

            }
            return false;
        }

        /**
         * setClickOffset adjusts the target so the tapped spot ends up near the view centre
         * instead of zooming about the image centre.
         */
        public boolean processFullSizeZoom(MotionEvent e) {
            ImageAdapterItem item = mImageItem;
            if (item == null) {
                return true;
            }

            Matrix fullSizeMatrix = getImageFullSizeMatrix(item);
            setClickOffset(e, item.getMatrix(), fullSizeMatrix);
            mMatrixAnimation = new FromMatrixToMatrixAnimation(item.getMatrix(), fullSizeMatrix, item, MyImageView.this, -1);
            mMatrixAnimation.setInterpolator(new FastOutSlowInInterpolator());
            mMatrixAnimation.setDuration(500);
            mMatrixAnimation.animate();
            invalidate();
            return false;
        }

        /**
         * No tap offset is applied because the fit matrix already centres the image.
         */
        boolean processFitZoom(MotionEvent e) {
            if (mImageItem == null) {
                return true;
            }
            Matrix fitMatrix = getImageFitMatrix(mImageItem);
            mMatrixAnimation = new FromMatrixToMatrixAnimation(mImageItem.getMatrix(),
                    fitMatrix, mImageItem, MyImageView.this, -1);
            mMatrixAnimation.setInterpolator(new FastOutSlowInInterpolator());
            mMatrixAnimation.setDuration(500);
            mMatrixAnimation.animate();
            invalidate();
            return false;
        }

        boolean processFillZoom(MotionEvent e) {
            if (mImageItem == null) {
                return true;
            }

            Matrix fillMatrix = getImageFillMatrix(mImageItem);
            setClickOffset(e, mImageItem.getMatrix(), fillMatrix);
            mMatrixAnimation = new FromMatrixToMatrixAnimation(mImageItem.getMatrix(),
                    fillMatrix, mImageItem, MyImageView.this, -1);

            mMatrixAnimation.setInterpolator(new FastOutSlowInInterpolator());
            mMatrixAnimation.setDuration(500);
            mMatrixAnimation.animate();
            invalidate();
            return false;
        }

        /**
         * Per axis, finds where the tap falls within the current image (0..1), puts that spot at
         * the view centre in the target, then removes any gap at the edges; a target narrower than
         * the view is centred. Example: current width 1080 at left 0, tap at x 270 gives 0.25. A
         * target width of 4000 puts the left edge at 540 - 1000 = -460, which needs no clamp. A
         * tap at x 27 would put the left edge at 440, which is clamped to 0.
         */
        public void setClickOffset(MotionEvent e, Matrix currentMatrix, Matrix targetMatrix) {
            if (mImageItem != null &&
                    mImageManager.getCachedBitmap(mImageItem.imagePath) != null) {
                //image x offset
                int currentBitmapW = (int) (getBitmapWidth(mImageItem) * CommonFunctions.getScale(currentMatrix));
                float xClicked = e.getX();
                float xBitmapModifierToClickInSavedMatrix = CommonFunctions.getXTransFixedAfterRotation(mImageItem.getRotationInImageViewer(), currentMatrix, currentBitmapW);
                xClicked -= xBitmapModifierToClickInSavedMatrix;
                float xRelativePositionOfClicked = (int) xClicked / (float) (currentBitmapW);

                int targetBitmapW = (int) (getBitmapWidth(mImageItem) * CommonFunctions.getScale(targetMatrix));
                int offsetX = (int) (targetBitmapW * xRelativePositionOfClicked);
                float xBitmapModifierInTargetMatrix = CommonFunctions.getXTransFixedAfterRotation(mImageItem.getRotationInImageViewer(), targetMatrix, targetBitmapW);
                // The target's own left edge is removed first, so the following translations place
                // the image from 0.
                targetMatrix.postTranslate(-xBitmapModifierInTargetMatrix, 0);
                if (targetBitmapW <= getWidth()) targetMatrix.postTranslate(getWidth() / 2 - targetBitmapW / 2, 0);
                else
                    targetMatrix.postTranslate(getWidth() / 2 - offsetX, 0);
                if (targetBitmapW > getWidth()) {
                    int xBitmap = (int) CommonFunctions.getXTransFixedAfterRotation(mImageItem.getRotationInImageViewer(), targetMatrix, targetBitmapW);
                    if (xBitmap > 0) targetMatrix.postTranslate(-xBitmap, 0);
                    else if (xBitmap + targetBitmapW < getWidth()) {
                        targetMatrix.postTranslate(getWidth() - (xBitmap + targetBitmapW), 0);
                    }
                }

                //image y offset
                int currentBitmapH = (int) (getBitmapHeight(mImageItem) * CommonFunctions.getScale(currentMatrix));
                float yClicked = e.getY();
                float yBitmapModifierToClickInSavedMatrix = CommonFunctions.getYTransFixedAfterRotation(mImageItem.getRotationInImageViewer(), currentMatrix, currentBitmapH);
                yClicked -= yBitmapModifierToClickInSavedMatrix;
                float yRelativePositionOfClicked = (int) yClicked / (float) (currentBitmapH);

                int targetBitmapH = (int) (getBitmapHeight(mImageItem) * CommonFunctions.getScale(targetMatrix));
                int offsetY = (int) (targetBitmapH * yRelativePositionOfClicked);
                float yBitmapModifierInTargetMatrix = CommonFunctions.getYTransFixedAfterRotation(mImageItem.getRotationInImageViewer(), targetMatrix, targetBitmapH);
                targetMatrix.postTranslate(0, -yBitmapModifierInTargetMatrix);
                if (targetBitmapH <= getHeight()) targetMatrix.postTranslate(0, getHeight() / 2 - targetBitmapH / 2);
                else
                    targetMatrix.postTranslate(0, getHeight() / 2 - offsetY);
                if (targetBitmapH > getHeight()) {
                    int yBitmap = (int) CommonFunctions.getYTransFixedAfterRotation(mImageItem.getRotationInImageViewer(), targetMatrix, targetBitmapH);
                    if (yBitmap > 0) targetMatrix.postTranslate(0, -yBitmap);
                    else if (yBitmap + targetBitmapH < getHeight()) {
                        targetMatrix.postTranslate(0, getHeight() - (yBitmap + targetBitmapH));
                    }
                }
            }

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent currentEvent, float velocityX, float velocityY) {
            if (mGestureType == GestureType.PAN) {
                if (Math.abs(velocityX) < 1200) velocityX = velocityX * 0.1f;
                if (Math.abs(velocityY) < 1200) velocityY = velocityY * 0.1f;
                animatePan(velocityX, velocityY);
                return true;
            }
            return false;
        }
    }
}
