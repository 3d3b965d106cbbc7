/*
 * Extends ViewPager so that swiping can be switched off or vetoed per gesture, and so that the
 * pager can take the height of its tallest child. Paging starts off. Until setPagingEnabled(true)
 * is called, neither onInterceptTouchEvent nor onTouchEvent passes events on to ViewPager. While
 * paging is on, an optional AllowPagingProcessor is asked on each move, and its latest answer
 * decides the gesture. That answer is cleared at every down, up and cancel. Each page selection
 * requests a new layout, so the wrap-to-child height is measured again.
 */
package com.dordavio.quicksimplegallery.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {

    /**
     * Starts false, so a new pager ignores swipes until setPagingEnabled(true) is called.
     */
    private boolean mIsPagingEnabled = false;
    private AllowPagingProcessor mAllowPagingProcessor;
    /**
     * The processor's latest verdict for the current gesture. Null means there is no verdict, and
     * mIsPagingEnabled alone decides.
     */
    private Boolean mIsPagingAllowed = null;
    private boolean mWrapToBiggestChild = false;

    public MyViewPager(Context context) {
        super(context);
        initPageChangeListener();
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPageChangeListener();
    }

    private void initPageChangeListener() {
        addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
               // Re-runs onMeasure so that, with mWrapToBiggestChild set, the height is recomputed
               // once the new page is current.
               requestLayout();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mWrapToBiggestChild) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Use the height of the tallest child as the exact pager height
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child gets the pager's width spec but an unbounded height, so it reports its
            // natural height. For example, children of 300 and 450 px give an exact pager height
            // of 450.
            child.measure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int childHeight = child.getMeasuredHeight();
            if (childHeight > maxChildHeight) {
                maxChildHeight = childHeight;
            }
        }

        int newHeightMeasureSpec;
        if (maxChildHeight != 0) {
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight,
                    MeasureSpec.EXACTLY);
        } else {
            // With no children, or only zero-height ones, the parent's own height spec is kept.
            newHeightMeasureSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int maskedEvent = ev.getAction() & MotionEvent.ACTION_MASK;
        // The verdict is cleared when a gesture starts or ends so it cannot carry into the next gesture.
        if (maskedEvent == MotionEvent.ACTION_UP || maskedEvent == MotionEvent.ACTION_CANCEL
                || maskedEvent == MotionEvent.ACTION_DOWN) {
            mIsPagingAllowed = null;
        }

        if (maskedEvent == MotionEvent.ACTION_MOVE) {

            // The processor is asked on every move, so a later move can reverse an earlier answer
            // within the same gesture.
            if (mAllowPagingProcessor != null) {
                mIsPagingAllowed = mAllowPagingProcessor.allowPaging(ev);
            }
        }

        // The verdict can only turn paging off. When mIsPagingEnabled is false, the processor's
        // answer is ignored.
        boolean paging = mIsPagingEnabled;
        if (paging) {
            Boolean isPagingAllowed = mIsPagingAllowed;
            if (isPagingAllowed != null) {
                paging = isPagingAllowed;
            }
        }

        try {
            if (paging) {
                return super.onInterceptTouchEvent(ev);
            }
            if (paging) {
                if (super.onInterceptTouchEvent(ev)) {
                    return paging;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (getChildCount() == 0) {
            return false;
        }
        if (mIsPagingEnabled) {
            return super.onTouchEvent(motionEvent);
        } else if (mIsPagingEnabled) {
            if (super.onTouchEvent(motionEvent)) {
                return true;
            }
        }
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        mIsPagingEnabled = enabled;
    }

    public void setWrapToBiggestChild(boolean wrapTo) {
        mWrapToBiggestChild = wrapTo;
    }

    public void setAllowPagingProcessor(AllowPagingProcessor processor) {
        mAllowPagingProcessor = processor;
    }

    /**
     * Decides from a move event whether the current gesture may page. It is called for every move
     * that reaches onInterceptTouchEvent, but its answer only counts while paging is enabled.
     */
    public interface AllowPagingProcessor {

        boolean allowPaging(MotionEvent event);
    }
}
