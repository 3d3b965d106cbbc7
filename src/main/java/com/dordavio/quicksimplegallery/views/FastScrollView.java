/*
 * A NestedScrollView that draws its own fade-in fast-scroll thumb on the right edge and lets the
 * user drag it. Scrolling or dragging farther than a threshold from the touch-down position shows
 * the thumb. ValueAnimators move mPercentageVisible between 0 and 100, and that value scales the
 * alpha of everything the thumb draws. Handler runnables, rescheduled on each scroll change, hide
 * the thumb 1 s after activity ends, clear mIsScrolling after 200 ms and allow taps again after
 * 200 ms. A thumb drag maps finger movement proportionally onto the child's scroll range.
 * Subclasses and listeners can hook into scroll start and stop.
 */
package com.dordavio.quicksimplegallery.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import androidx.core.widget.NestedScrollView;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.ThemeManager;
import com.dordavio.quicksimplegallery.interfaces.OnScrollChangedListener;

public class FastScrollView extends NestedScrollView {

    protected Context mContext;

    /**
     * Delays in milliseconds, passed to Handler.postDelayed.
     */
    private static final int DELAY_HIDE_FAST_SCROLL = 1000;
    private static final int DELAY_STOP_SCROLL = 200;
    private static final int DELAY_PROCESS_TAPS = 200;
    public static final int SCROLL_ANIMATION_TIME = 300;

    private boolean mFastScrollVisible = false;
    public boolean mUsingFastScroll = false;
    /**
     * Static and computed lazily by getOffsetToShowFastScroll, so all instances share it.
     */
    private static int OFFSET_TO_SHOW_FAST_SCROLL;
    private BitmapDrawable mScrollThumbDrawable;
    private BitmapDrawable mScrollThumbPressedDrawable;
    public static int SCROLLBAR_WIDTH;
    private Handler mHandler = new Handler();
    /**
     * -1 means no touch baseline; code that uses these values checks for -1 first.
     */
    private float mYPosOnDown = -1;
    private float mYScrollOnDown = -1;

    protected boolean mIsScrolling = false;
    protected boolean mMayProcessTaps = true;
    /**
     * Thumb bounds in content coordinates, so they already include the current scrollY.
     */
    protected Rect mCurrentScrollThumbDrawingBounds = new Rect();
    private Rect mCurrentTouchBounds = new Rect();
    private int mScrollBarHeight = 0;
    private int mScrollBarWidth = 0;
    private OnScrollChangedListener mOnScrollChangedListener = null;
    /**
     * Ranges from 0 to 100 and is written only by the show and hide animators.
     */
    private int mPercentageVisible = 0;

    Drawable mScrollIndicatorDrawable = null;
    Paint mPaint = new Paint();

    Rect mScrollbarRect = new Rect();
    int mFastScrollerColor = Color.WHITE;

    public FastScrollView(Context context) {
        super(context);
        mContext = context;
        initFastScrollView();
    }

    public FastScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initFastScrollView();
    }

    public FastScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initFastScrollView();
    }

    public final void initFastScrollView() {
        // The casts require both resources to be bitmap drawables; each one is tinted with the
        // theme scrollbar colour.
        mScrollThumbDrawable = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.scrollbar);
        mScrollThumbDrawable.setColorFilter(ThemeManager.getScrollBarColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        mScrollThumbPressedDrawable = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.scrollbar_pressed);
        mScrollThumbPressedDrawable.setColorFilter(ThemeManager.getScrollBarColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        mScrollBarHeight = (int) CommonFunctions.getPixelsFromDip(70);
        mScrollBarWidth = (int) CommonFunctions.getPixelsFromDip(37);
        // Turns off the platform scrollbar so only the custom thumb appears.
        this.setVerticalScrollBarEnabled(false);
    }

    public void drawDragHandler(Canvas canvas) {
        if (mFastScrollVisible) {
            drawFastScroller(canvas);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Runs before super.onDraw; child views are drawn after onDraw, so they paint over the
        // thumb.
        drawDragHandler(canvas);
        super.onDraw(canvas);
    }

    private void showFastScroll() {
        if (getChildCount() == 0)
            return;

        // Fades in only when the thumb goes from hidden to visible, so repeat calls while it is
        // visible do not restart the fade.
        boolean shouldAnimate = false;
        if (!mFastScrollVisible) {
            shouldAnimate = true;
        }

        mFastScrollVisible = true;

        this.setVerticalScrollBarEnabled(false);
        mFastScrollVisible = true;

        if (shouldAnimate) {
            animateShowScroller();
        }
    }

    public void animateHideScroller() {
        // Fades from 100 to 0 over 300 ms. Only onAnimationEnd clears mFastScrollVisible, so a
        // cancelled hide leaves the flag set.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(100, 0);

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mFastScrollVisible = false;
                FastScrollView.this.invalidate();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

        });

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPercentageVisible = (int) animation.getAnimatedValue();
                FastScrollView.this.invalidate();
            }
        });

        valueAnimator.setDuration(SCROLL_ANIMATION_TIME);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.start();
    }

    public void animateShowScroller() {
        // Fades from 0 to 100 and leaves mFastScrollVisible as showFastScroll set it.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                FastScrollView.this.invalidate();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

        });

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPercentageVisible = (int) animation.getAnimatedValue();
                FastScrollView.this.invalidate();
            }
        });

        valueAnimator.setDuration(SCROLL_ANIMATION_TIME);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.start();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // mIsScrolling is cleared only by mStoppedScrollingRunnable, so onScrollStarted fires once
        // per run of scroll changes.
        if (!mIsScrolling) {
            onScrollStarted();
        }

        mIsScrolling = true;
        mMayProcessTaps = false;

        // Example at density 2: the offset is 600 px, so with scrollY 1000 at touch-down, reaching
        // 1700 shows the thumb. The -1 check blocks this once the hide runnable has cleared the
        // baseline.
        if (Math.abs(getScrollY() - mYScrollOnDown) > getOffsetToShowFastScroll()
                && mYScrollOnDown != -1) {
            showFastScroll();
        }

        // The hide is not rescheduled during a thumb drag, so the thumb stays up until the finger
        // lifts.
        if (!mUsingFastScroll) {
            mHandler.removeCallbacks(mCancelFastScrollRunnable);
            mHandler.postDelayed(mCancelFastScrollRunnable, DELAY_HIDE_FAST_SCROLL);
        }

        // Each scroll change pushes the stop and tap deadlines 200 ms later, which debounces them.
        mHandler.removeCallbacks(mStoppedScrollingRunnable);
        mHandler.postDelayed(mStoppedScrollingRunnable, DELAY_STOP_SCROLL);
        mHandler.removeCallbacks(mMayProcessTapsRunnable);
        mHandler.postDelayed(mMayProcessTapsRunnable, DELAY_PROCESS_TAPS);

        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The scroll view gets the down event even when the thumb then takes the touch.
                super.onTouchEvent(event);
                mHandler.removeCallbacks(mCancelFastScrollRunnable);
                mYScrollOnDown = getScrollY();
                mYPosOnDown = (int) event.getY();

                // Hit-testing only happens while the thumb is visible; a hidden thumb cannot be
                // grabbed.
                if (mFastScrollVisible && clickedOnFastScrollThumb((int) event.getX(), (int) event.getY())) {
                    mUsingFastScroll = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The hide timer restarts when the finger lifts, and taps are allowed again.
                mHandler.removeCallbacks(mCancelFastScrollRunnable);
                mHandler.postDelayed(mCancelFastScrollRunnable, DELAY_HIDE_FAST_SCROLL);
                mMayProcessTaps = true;

                // Ends a thumb drag and returns before super, so the scroll view never sees this
                // up event.
                if (mUsingFastScroll) {
                    mYPosOnDown = -1;
                    mUsingFastScroll = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Shows the thumb on finger travel as well as on scroll distance, using the same
                // threshold.
                if (Math.abs(mYPosOnDown - event.getY()) > getOffsetToShowFastScroll() &&
                        mYPosOnDown != -1 && !mFastScrollVisible) {
                    showFastScroll();
                }

                if (mUsingFastScroll && getChildAt(0) != null) {
                    // Example: a 1000 px view with a 70 px thumb gives a 930 px track. Moving 465
                    // px gives factor 0.5, so a 5000 px child (range 4000) scrolls 2000 past
                    // mYScrollOnDown.
                    int elementHeightOfScroller = getHeight() - mScrollBarHeight;
                    double factor = (event.getY() - mYPosOnDown) / (double) elementHeightOfScroller;

                    int destination = (int) ((getChildAt(0).getHeight() - getHeight()) * factor + mYScrollOnDown);
                    scrollTo(getScrollX(), destination);
                    return true;
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    public boolean clickedOnFastScrollThumb(float x, float y) {
        // Converts to content coordinates to match how mCurrentTouchBounds is stored.
        y = getScrollY() + y;
        return mCurrentTouchBounds.contains((int) x, (int) y);
    }

    public void drawFastScroller(Canvas canvas) {

        if (getChildCount() == 0)
            return;

        // The track runs from 400 px above the visible top to the visible bottom,
        // getScrollbarWidth() wide at the right edge.
        Rect scrollerRect = getScrollbarRect();
        Rect scrollerDrawingRect = getScrollIndicatorThumbRect();

        canvas.save();
        // Grey track whose own alpha (0x66) is scaled again by the fade.
        mPaint.setColor(getColorWithOpacity(0x66aaaaaa));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(scrollerRect, mPaint);

        // The touch area is the thumb rectangle widened left by half of 37 dp, so it is easier to
        // grab than it looks.
        mCurrentTouchBounds.set(scrollerDrawingRect);
        mCurrentTouchBounds.left = (int) (mCurrentTouchBounds.left - mScrollBarWidth * 0.5f);

        mPaint.setColor(getColorWithOpacity(mFastScrollerColor));
        // Draws an oval 10 dp wider and 30 dp taller on each side than the thumb, shifted 8 dp
        // right and clipped to the touch area, so only part of it shows.
        RectF rect = new RectF(mCurrentScrollThumbDrawingBounds);
        rect.inset(-CommonFunctions.getPixelsFromDip(10), -CommonFunctions.getPixelsFromDip(30));
        canvas.clipRect(mCurrentTouchBounds, Region.Op.INTERSECT);
        rect.offset(CommonFunctions.getPixelsFromDip(8), 0);
        canvas.drawArc(rect, 0, 360, false, mPaint);
        canvas.restore();

    }

    int getColorWithOpacity(int inputColor) {
        int a = Color.alpha(inputColor);
        int r = Color.red(inputColor);
        int g = Color.green(inputColor);
        int b = Color.blue(inputColor);
        // Example: alpha 0x66 (102) at 50 % visibility becomes 51.
        a = (int) (a * (float) mPercentageVisible / 100);

        return Color.argb(a, r, g, b);
    }

    public int getOffsetToShowFastScroll() {
        // 0 means not yet computed; the dp conversion runs once per process.
        if (OFFSET_TO_SHOW_FAST_SCROLL == 0) {
            OFFSET_TO_SHOW_FAST_SCROLL = (int) CommonFunctions.getPixelsFromDip(300);
        }

        return OFFSET_TO_SHOW_FAST_SCROLL;
    }

    public int getScrollbarWidth() {
        if (SCROLLBAR_WIDTH == 0) {
            SCROLLBAR_WIDTH = (int) CommonFunctions.getPixelsFromDip(10);
        }

        return SCROLLBAR_WIDTH;
    }

    public Rect getScrollbarRect() {
        mScrollbarRect.set(getWidth() - getScrollbarWidth(), getScrollY() - 400, getWidth(), getScrollY() + getHeight());
        return mScrollbarRect;
    }

    public Rect getScrollIndicatorThumbRect() {
        if (getChildCount() == 0) {
            return null;
        }

        int right = getWidth();
        // When the child is no taller than the view, factor is 0/0 (NaN) or -0.0, and both give a
        // top of 0.
        int scrollRange = getChildAt(0).getHeight() - getHeight();
        double factor = getScrollY() / (double) scrollRange;

        // Maps scroll progress along the child height minus the thumb height, in content
        // coordinates. With a 5000 px child, scrollY 2000 and range 4000, top = 4930 × 0.5 = 2465.
        int topOfRectangle = (int) ((getChildAt(0).getHeight() - mScrollBarHeight) * factor);
        int bottomOfRectangle = topOfRectangle + mScrollBarHeight;

        Rect scrollerRect = getScrollbarRect();
        if (scrollerRect == null)
            return null;

        mCurrentScrollThumbDrawingBounds.set(scrollerRect.left, topOfRectangle, scrollerRect.right, bottomOfRectangle);
        return mCurrentScrollThumbDrawingBounds;
    }

    Drawable getScrollIndicator() {
        if (mScrollIndicatorDrawable == null) {
            // Loaded on first use and then cached.
            mScrollIndicatorDrawable = getResources().getDrawable(R.drawable.scroll_indicator);
        }

        return mScrollIndicatorDrawable;
    }

    public boolean mayProcessThisEvent(MotionEvent event) {
        // Returns false for events on the visible thumb, so callers can skip their own handling of
        // them.
        if (mFastScrollVisible && clickedOnFastScrollThumb((int) event.getX(), (int) event.getY())) {
            return false;
        } else
            return true;
    }

    public int getScrollAmount() {
        if (!mIsScrolling) {
            return 0;
        } else {
            // Distance scrolled since touch-down while a scroll is in progress, and 0 otherwise.
            return (int) (getScrollY() - mYScrollOnDown);
        }
    }

    public boolean isUsingFastScroll() {
        return mUsingFastScroll;
    }

    public boolean isScrolling() {
        return mIsScrolling;
    }

    public boolean mayProcessTaps() {
        return mMayProcessTaps;
    }

    public void setMayProcessTaps(boolean mayProcessTaps) {
        mMayProcessTaps = mayProcessTaps;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener;
    }

    int getDrawingOffset() {
        return (int) CommonFunctions.getPixelsFromDip(20);
    }

    public void setFastScrollerColor(int color) {
        mFastScrollerColor = color;
    }

    public Runnable mCancelFastScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mFastScrollVisible) {
                animateHideScroller();
            }
            // Clearing the baseline stops onScrollChanged from showing the thumb again until the
            // next touch-down.
            mYScrollOnDown = -1;
            FastScrollView.this.invalidate();
        }
    };

    public Runnable mStoppedScrollingRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 200 ms after the last scroll change and then calls the onScrollStopped hook.
            mIsScrolling = false;
            onScrollStopped();
        }
    };

    /**
     * Empty hooks that subclasses override.
     */
    public void onScrollStopped() {

    }

    public void onScrollStarted() {

    }

    public void onScrollStarted(MotionEvent event) {
    }

    public void onSingleTapUp(MotionEvent event) {
    }

    public void onLongPress(MotionEvent event) {
    }

    public Runnable mMayProcessTapsRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-enables taps 200 ms after scrolling stops.
            mMayProcessTaps = true;
        }
    };
}
