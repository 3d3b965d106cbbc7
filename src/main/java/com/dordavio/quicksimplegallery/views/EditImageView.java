/*
 * Shows one bitmap fitted and centred in the view and supports horizontal and vertical flipping.
 * resetImagePosition builds mCurrentMatrix so the whole bitmap fits the view, and mSavedMatrix is
 * kept as a copy of it. onDraw draws through mDrawingMatrix, a copy of mCurrentMatrix with the
 * flip flags applied around the view centre. When MyGestureListener reports a fling, it saves the
 * current matrix and starts one ImageFlingAndSpringAnimator per axis, passing the crop grid's
 * drawing rectangle when a crop grid is attached.
 */
package com.dordavio.quicksimplegallery.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dordavio.quicksimplegallery.activity.EditImageActivity;
import com.dordavio.quicksimplegallery.classes.ImageFlingAndSpringAnimator;

public class EditImageView extends View {

    private static final int INVALID_POINTER_ID = -1;
    public Bitmap mBitmap;
    public Paint mPaint = new Paint();

    float mScale;

    /**
     * Shared scratch buffer for the getMatrix* helpers, so each read overwrites the previous
     * values.
     */
    float[] mValues = new float[9];
    private double mZoomDistanceStart;
    PointF mMidPointStart = new PointF();
    PointF mLastTouch = new PointF();
    PointF mTotalMove = new PointF();

    private boolean mIsFlippedHorizontal = false;
    private boolean mIsFlippedVertical = false;

    boolean mIsZooming = false;
    boolean mIsPanning = false;

    /**
     * mCurrentMatrix holds the unflipped placement, mSavedMatrix a snapshot of it, and
     * mDrawingMatrix is rebuilt on every draw.
     */
    public Matrix mSavedMatrix = new Matrix();
    public Matrix mCurrentMatrix = new Matrix();
    public Matrix mDrawingMatrix = new Matrix();


    EditImageActivity mActivity;

    GestureDetector mMyGestureDetector = new GestureDetector(new MyGestureListener());

    ImageFlingAndSpringAnimator mAnimatorX;
    ImageFlingAndSpringAnimator mAnimatorY;

    private int mActivePointerID = INVALID_POINTER_ID;

    CropGridView mCropGridView;


    public EditImageView(Context context) {
        super(context);
        init(context);
    }

    public EditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public void init(Context context) {
        // The context must be an EditImageActivity; any other context makes this cast throw
        // ClassCastException.
        mActivity = (EditImageActivity) context;

    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes whatever their mode, so the view takes all the space it is offered.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        // Every size change refits the image, which discards any earlier pan or zoom.
        resetImagePosition(width, height);
    }

    public void resetImagePosition(int width, int height) {

        if (mBitmap == null) {
            return;
        }

        float widthToHeight = (float)mBitmap.getWidth()/(float)mBitmap.getHeight();
        float newWidth;
        float newHeight;
        // Fits by width when the bitmap is relatively wider than the view: a 2000x1000 bitmap in a
        // 1000x1000 view gets scale 0.5 and height 500, and translateY = 500 - 250 = 250 centres
        // it vertically.
        if (widthToHeight > (float)width/(float)height) {
            mCurrentMatrix.reset();
            newWidth = width;
            float scale = newWidth/mBitmap.getWidth();
            newHeight = mBitmap.getHeight() * scale;
            float translateY = (float)height/2-newHeight/2;
            mCurrentMatrix.postScale(scale,scale);
            mCurrentMatrix.postTranslate(0,translateY);
            mSavedMatrix.set(mCurrentMatrix);
        } else {
            // Otherwise fits by height: a 1000x2000 bitmap in the same view gets scale 0.5, width
            // 500 and translateX 250.
            mCurrentMatrix.reset();
            newHeight = height;
            float scale = newHeight/mBitmap.getHeight();
            newWidth = mBitmap.getWidth() * scale;
            float translateX = (float)width/2-newWidth/2;
            mCurrentMatrix.postScale(scale,scale);
            mCurrentMatrix.postTranslate(translateX,0);
            mSavedMatrix.set(mCurrentMatrix);
        }

        // The crop grid is resized only after the new image placement is known.
        if (mCropGridView != null) {
            mCropGridView.resetSize();
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (mBitmap == null) {
            return;
        }

        // Flips are applied to a per-frame copy, so they never build up inside mCurrentMatrix.
        mDrawingMatrix.set(mCurrentMatrix);
        if (mIsFlippedHorizontal) {
            // Scaling by -1 around the view centre mirrors a centred image in place.
            mDrawingMatrix.postScale(-1, 1, getWidth() / 2, getHeight() / 2);
        }
        if (mIsFlippedVertical) {
            mDrawingMatrix.postScale(1, -1, getWidth() / 2, getHeight() / 2);
        }

        canvas.save();
        canvas.drawBitmap(mBitmap, mDrawingMatrix, mPaint);
        canvas.restore();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, so each touch counts as handled by this view.
        return true;
    }

    private double getSpacing(MotionEvent event) {

        // Uses pointer indices 0 and 1, and returns 0 when only one pointer is down.
        if (event.getPointerCount() < 2)
            return 0;

        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);

        return Math.sqrt(dx * dx + dy * dy);
    }

    private void getMidPoint(PointF point, MotionEvent event) {
        // With a single pointer, point is left unchanged.
        if (event.getPointerCount() <= 1)
            return;

        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);

        point.set(x / 2, y / 2);
    }

    public void setCropView(CropGridView cropGridView) {
        mCropGridView = cropGridView;
    }


    public float getMatrixTranslationX(Matrix matrix) {
        matrix.getValues(mValues);
        return mValues[Matrix.MTRANS_X];
    }

    public float getMatrixTranslationY(Matrix matrix) {
        matrix.getValues(mValues);
        return mValues[Matrix.MTRANS_Y];
    }

    /**
     * Reads MSCALE_X, which equals the zoom factor while the matrix holds only equal x/y scaling
     * and translation, as resetImagePosition builds.
     */
    public float getMatrixScale(Matrix matrix) {
        matrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    public void flipHorizontal() {
        mIsFlippedHorizontal = !mIsFlippedHorizontal;
        invalidate();
    }

    public void flipVertical() {
        mIsFlippedVertical = !mIsFlippedVertical;
        invalidate();
    }

    public boolean getFlippedHorizontal() {
        return mIsFlippedHorizontal;
    }

    public boolean getFlippedVertical() {
        return mIsFlippedVertical;
    }


    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // GestureDetector only reports later gestures such as flings when onDown returns true.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {

            // Saves the current placement before the animators start changing it.
            mSavedMatrix.set(mCurrentMatrix);

            float velX = velocityX;
            float velY = velocityY;

            // One animator per axis (true for X, false for Y), each given the view size and the
            // crop rectangle, or null without a crop grid.
            mAnimatorX = new ImageFlingAndSpringAnimator(EditImageView.this
                    , EditImageView.this.getWidth(),
                    EditImageView.this.getHeight(), true, mCropGridView == null ? null : mCropGridView.mDrawingRect);

            mAnimatorX.animateWithFlingAndSpring(velX);

            mAnimatorY = new ImageFlingAndSpringAnimator(EditImageView.this
                    , EditImageView.this.getWidth(),
                    EditImageView.this.getHeight(), false, mCropGridView == null ? null : mCropGridView.mDrawingRect);

            mAnimatorY.animateWithFlingAndSpring(velY);

            return true;
        }

    }
}
