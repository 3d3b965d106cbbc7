/*
 * Previews a wallpaper crop. The bitmap is drawn fit-centred in the view, and a frame with the
 * wallpaper's aspect ratio is laid over it, with everything outside the frame dimmed. The frame
 * starts as the largest centred rectangle of that ratio inside the drawn bitmap. A one-finger drag
 * moves it, a pinch resizes it, and after every move event it is shifted back toward the bitmap's
 * rectangle. The ratio comes either from WallpaperManager's desired minimum size or from the
 * screen size in portrait order. getVerticalWallpaperRect and getHorizontalWallpaperRect derive
 * narrower bands from the current frame.
 */
package com.dordavio.quicksimplegallery.views;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;

public class SetWallpaperView  extends View{

    Paint mPaint = new Paint();
    /**
     * Public and read directly. While it is null, nothing is drawn and getImageDrawingRectangle
     * leaves its rectangle unchanged.
     */
    public Bitmap mBitmap = null;
    public Rect mBitmapRect = new Rect();
    /**
     * The crop frame in view coordinates. Touch handling moves and resizes it in place.
     */
    public Rect mWallpaperPreviewRect = new Rect();

    public SetWallpaperView(Context context) {
        super(context);
        init();
    }

    public SetWallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public void init() {
        mScaleDetector = new ScaleGestureDetector(Globals.mApplicationContext, new ScaleListener());
        // setScreenSize runs first because setWallpaperSize reads mScreenSize when the screen
        // ratio is in use.
        setScreenSize();
        setWallpaperSize();
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w,h,oldw, oldh);
        // A new view size resets the frame to the largest centred one, which drops any earlier
        // drag or pinch.
        initializeRectangles();
    }

    public void initializeRectangles() {
        getImageDrawingRectangle(mBitmapRect);

        // Example: a bitmap rectangle of 1000x500 has ratio 2, and a 1080x2400 wallpaper has about
        // 0.45, so the height limits. The frame is 500 high and 225 wide, and it starts 387 px
        // right of the bitmap's left edge.
        float deviceRatio = ((float) mBitmapRect.width()/(float) mBitmapRect.height());
        float wallpaperRatio = (mWallpaperSize.x / mWallpaperSize.y);

        if (deviceRatio > wallpaperRatio) {
            int wallpaperHeight = mBitmapRect.height();
            int wallpaperWidth = (int) (wallpaperHeight * (mWallpaperSize.x / mWallpaperSize.y));
            mWallpaperPreviewRect.left = mBitmapRect.left + (mBitmapRect.width() - wallpaperWidth) / 2;
            mWallpaperPreviewRect.top = mBitmapRect.top;
            mWallpaperPreviewRect.right = mWallpaperPreviewRect.left + wallpaperWidth;
            mWallpaperPreviewRect.bottom = mWallpaperPreviewRect.top + wallpaperHeight;
        } else {
            int wallpaperWidth = mBitmapRect.width();
            int wallpaperHeight = (int) (wallpaperWidth * (mWallpaperSize.y / mWallpaperSize.x));
            mWallpaperPreviewRect.left = mBitmapRect.left;
            mWallpaperPreviewRect.top = mBitmapRect.top + (mBitmapRect.height() - wallpaperHeight) / 2;
            mWallpaperPreviewRect.right = mWallpaperPreviewRect.left + wallpaperWidth;
            mWallpaperPreviewRect.bottom = mWallpaperPreviewRect.top + wallpaperHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }

        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        getImageDrawingRectangle(mBitmapRect);

        mPaint.setColor(Color.RED);
        canvas.drawBitmap(mBitmap, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                mBitmapRect,mPaint);

        mPaint.setColor(Color.YELLOW);

        canvas.save();
        // DIFFERENCE clips the frame out, so the translucent black fill below darkens only the
        // bitmap around the frame.
        canvas.clipRect(mWallpaperPreviewRect, Region.Op.DIFFERENCE);

        mPaint.setColor(0x99000000);
        canvas.drawRect(mBitmapRect,mPaint);
        // Restoring the clip lets the outline be drawn over the frame itself.
        canvas.restore();

        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(CommonFunctions.getPixelsFromDip(2));

        canvas.drawRect(mWallpaperPreviewRect, mPaint);
    }

    /**
     * Fits a band across the frame's full width and centres it vertically, using the wallpaper
     * ratio taken as long side over short side. For a 450x1000 frame and a 1080x2400 wallpaper,
     * the ratio is about 2.22, the band is about 202 high, and the inset is 398 top and bottom. A
     * frame shorter than the band gives a negative inset, so the rect grows.
     */
    public void getVerticalWallpaperRect  (Rect rect){
        float wallpaperRatio;
        if (mWallpaperSize.x > mWallpaperSize.y) {
            wallpaperRatio =  mWallpaperSize.x/ mWallpaperSize.y;
        } else {
            wallpaperRatio =  mWallpaperSize.y/ mWallpaperSize.x;
        }
        float widthConstraints = mWallpaperPreviewRect.width();
        float heightConstraints = mWallpaperPreviewRect.height();
        float heightForWidth =  widthConstraints / wallpaperRatio;
        float heightDelta = ( heightConstraints - heightForWidth) /2;
        rect.set(mWallpaperPreviewRect);
        rect.inset(0, (int)heightDelta);
    }


    /**
     * Does the same with the axes swapped: the band spans the frame's full height, its width is
     * the height divided by the long-over-short ratio, and it is centred horizontally. The same
     * 450x1000 frame gives a width of 450 and no inset.
     */
    public void getHorizontalWallpaperRect  (Rect rect){
        float wallpaperRatio;
        if (mWallpaperSize.x > mWallpaperSize.y) {
            wallpaperRatio =  mWallpaperSize.x/ mWallpaperSize.y;
        } else {
            wallpaperRatio =  mWallpaperSize.y/ mWallpaperSize.x;
        }
        float heightConstraints = mWallpaperPreviewRect.height();
        float widthConstraints = mWallpaperPreviewRect.width();
        float widthForHeight =  heightConstraints / wallpaperRatio;
        float widthDelta = (widthConstraints- widthForHeight) /2;
        rect.set(mWallpaperPreviewRect);
        rect.inset((int)widthDelta, 0);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(ev);

        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            // Only the first touch point is tracked. Drag deltas are measured from mOldPoint,
            // which each move then advances.
            case MotionEvent.ACTION_DOWN: {
                // Remember where we started (for dragging)
                mOldPoint.set((int) ev.getX(), (int) ev.getY());

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                int pointerCount = ev.getPointerCount();
                final int pointerIndex = 0;
                final int controlX = (int) ev.getX(pointerIndex);
                final int controlY = (int) ev.getY(pointerIndex);
                // Dragging stays off for the rest of the gesture once a second finger has touched,
                // since mMultipleFingersUsed is only cleared on up or cancel.
                if (pointerCount == 1 && !mMultipleFingersUsed) {
                    getImageDrawingRectangle(mBitmapRect);

                    int controlDeltaX = controlX - mOldPoint.x;
                    int controlDeltaY = controlY - mOldPoint.y;

                    mWallpaperPreviewRect.offset(controlDeltaX, controlDeltaY);
                }
                // The width is multiplied by the latest pinch factor, and the height follows from
                // the wallpaper ratio so the frame keeps its shape. It keeps at least 48 dp, so a
                // frame pinched small is not cut to a few pixels that a pinch-out can't grow.
                int scaledWidth = (int) Math.max(CommonFunctions.getPixelsFromDip(48), mWallpaperPreviewRect.width() * mScaleFactor);
                int scaledHeight = (int) (scaledWidth * (mWallpaperSize.y / mWallpaperSize.x));


                // Uses the same ratio test as initializeRectangles to decide which side of the
                // bitmap limits the frame. With a 1000x500 bitmap and a 0.45 wallpaper ratio, a
                // scaled height of 600 is cut to 500 and the width to 225.
                float deviceRatio = (float) mBitmapRect.width()/(float) mBitmapRect.height();
                float wallpaperRatio = mWallpaperSize.x / mWallpaperSize.y;
                if (deviceRatio > wallpaperRatio) {
                    if (scaledHeight > mBitmapRect.height()) {
                        scaledHeight = mBitmapRect.height();
                        scaledWidth = (int) (scaledHeight * (mWallpaperSize.x / mWallpaperSize.y));
                    }
                } else {
                    if (scaledWidth > mBitmapRect.width()) {
                        scaledWidth = mBitmapRect.width();
                        scaledHeight = (int) (scaledWidth * (mWallpaperSize.y / mWallpaperSize.x));
                    }
                }
                // Half the size change goes on each side, which keeps the frame's centre. For a
                // width going from 225 to 250 the padding is -12, so each side moves out 12 px and
                // integer truncation makes the width 249.
                int paddingLeftRight = (mWallpaperPreviewRect.width() - scaledWidth) / 2;
                int paddingTopBottom = (mWallpaperPreviewRect.height() - scaledHeight) / 2;
                mWallpaperPreviewRect.inset(paddingLeftRight, paddingTopBottom);

                // Each edge that has left the bitmap is shifted back inside. The frame is moved
                // rather than shrunk, so its size is kept.
                if (mWallpaperPreviewRect.top < mBitmapRect.top) {
                    mWallpaperPreviewRect.offset(0, mBitmapRect.top - mWallpaperPreviewRect.top);
                }
                if (mWallpaperPreviewRect.bottom > mBitmapRect.bottom) {
                    mWallpaperPreviewRect.offset(0, mBitmapRect.bottom - mWallpaperPreviewRect.bottom);
                }
                if (mWallpaperPreviewRect.left < mBitmapRect.left) {
                    mWallpaperPreviewRect.offset(mBitmapRect.left - mWallpaperPreviewRect.left, 0);
                }
                if (mWallpaperPreviewRect.right > mBitmapRect.right) {
                    mWallpaperPreviewRect.offset(mBitmapRect.right- mWallpaperPreviewRect.right, 0);
                }
                invalidate();
                // Advancing the reference point makes each move apply only the distance since the
                // previous event.
                mOldPoint.x = controlX;
                mOldPoint.y = controlY;
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Resetting the factor keeps a leftover pinch from scaling the frame in a later
                // gesture.
                mScaleFactor = 1;
                invalidate();
                mMultipleFingersUsed = false;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Marks the gesture as a pinch, so single-finger dragging stays off until the
                // gesture ends.
                mMultipleFingersUsed = true;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Dropping back to 1 stops the last pinch factor from being applied again on later
                // moves of the remaining finger.
                mScaleFactor = 1;
                break;
            }

            default:
                return super.onTouchEvent(ev);
        }

        // Consuming the down event is what keeps the following move and up events coming to this
        // view.
        return true;
    }

    private ScaleGestureDetector mScaleDetector;
    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector){
            return super.onScaleBegin(detector);
        }
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = detector.getCurrentSpan();
            // The factor is the ratio of the current span to the span at the previous scale event.
            // Returning true marks the event handled, so the next factor is measured from here.
            mScaleFactor = detector.getScaleFactor();

            return true;
        }
    }

    /**
     * Computes the fit-centre rectangle for the bitmap. Example: a 1080x1920 view and a 4000x3000
     * bitmap have ratios 0.56 and 1.33, so the width limits, giving height 810 and rectangle (0,
     * 555, 1080, 1365).
     */
    public void getImageDrawingRectangle  (Rect rect){

        if (mBitmap == null) {
            return;
        }

        float viewRatio = ((float) getWidth()) / ((float) getHeight());
        float bitmapRatio = ((float) mBitmap.getWidth()) / ((float) mBitmap.getHeight());

        if (bitmapRatio > viewRatio) {
            int width = getWidth();
            int height = (int) (width / bitmapRatio);
            int deltaY = (getHeight() / 2) - (height / 2);
            rect.set(0, deltaY, getWidth(), getHeight()/2+height/2);
        } else {
            getHeight();
            int height = getHeight();
            int width = (int) (height * bitmapRatio);
            int deltaX = (getWidth() / 2) - (width / 2);
            rect.set(deltaX, 0, getWidth()/2+width/2, getHeight());
        }

    }
    float mScaleFactor = 1;
    Point mOldPoint = new Point();
    boolean mMultipleFingersUsed = false;

    /**
     * Only the ratio of x to y is used. It is stored as floats, so divisions between them keep
     * their fractions.
     */
    public PointF mWallpaperSize = new PointF();

    /**
     * Switching the ratio source rebuilds the frame from scratch, so the current crop is lost.
     */
    public void setUseScreenAspectRatio(boolean useScreenAspectRatio) {
        mUseScreenAspectRatio = useScreenAspectRatio;
        setWallpaperSize();
        initializeRectangles();
        invalidate();
    }

    public boolean getUseScreenAspectRatio() {
        return mUseScreenAspectRatio;
    }

    public void setWallpaperSize() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(Globals.mApplicationContext);
        int wallpaperWidth = wallpaperManager.getDesiredMinimumWidth();
        int wallpaperHeight = wallpaperManager.getDesiredMinimumHeight();

        // When off, the ratio follows WallpaperManager's desired minimum width and height. When
        // on, it follows the screen size from setScreenSize.
        if (mUseScreenAspectRatio == false ) {
            mWallpaperSize.set(wallpaperWidth, wallpaperHeight);
        }
        else {
            mWallpaperSize.set(mScreenSize.x, mScreenSize.y);
        }
    }

    /**
     * Null until setScreenSize runs. After that it holds the display's width and height in
     * portrait order.
     */
    Point mScreenSize = null;
    boolean mUseScreenAspectRatio = false;

    public void setScreenSize() {
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(Globals.mApplicationContext);
        int currentBitmapHeight = metrics.heightPixels;
        int wantedHeight;
        try  {
            wantedHeight = wallpaperManager.getDesiredMinimumHeight();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        mScreenSize = new Point();
        mScreenSize.x = metrics.widthPixels;
        mScreenSize.y = metrics.heightPixels;

        // The sides are swapped so the size is stored in portrait order. For example, a 2400x1080
        // landscape display is stored as 1080x2400.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int temp = mScreenSize.x;
            mScreenSize.x = mScreenSize.y;
            mScreenSize.y = temp;
        }
    }
}
