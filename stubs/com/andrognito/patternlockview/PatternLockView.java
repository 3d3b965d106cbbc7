// Stand-in for PatternLockView (com.andrognito.patternlockview): a 3x3 grid of dots on which a pattern is
// drawn with one finger. The touch path is turned into dots (a dot passed over between two picked dots
// is picked too); listeners hear the start, each new dot, the finished pattern on lifting the finger,
// and clearing. Drawn in code; it uses no library resources.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {
    /**
     * The grid here is always 3x3, unlike the library, whose dot count comes from an attribute.
     */
    private static final int SIZE = 3;
    private static final int DOT_COLOR = 0xFF9E9E9E;
    private static final int PICKED_COLOR = 0xFF2196F3;
    // A touch picks a dot within this share of half a cell from its centre.
    private static final float HIT_FACTOR = 0.6f;

    public static class Dot {
        private static final Dot[][] sDots = new Dot[SIZE][SIZE];

        static {
            for (int row = 0; row < SIZE; row++)
                for (int column = 0; column < SIZE; column++)
                    sDots[row][column] = new Dot(row, column);
        }

        private final int mRow;
        private final int mColumn;

        private Dot(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        /**
         * Out-of-range indices throw ArrayIndexOutOfBoundsException in this stub, while the
         * library checks the range first and throws IllegalArgumentException.
         */
        public static Dot of(int row, int column) {
            return sDots[row][column];
        }

        public int getRow() {
            return mRow;
        }

        public int getColumn() {
            return mColumn;
        }
    }

    private final List<PatternLockViewListener> mListeners = new ArrayList<>();
    private final ArrayList<Dot> mPattern = new ArrayList<>();
    private final boolean[][] mPicked = new boolean[SIZE][SIZE];
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mTouchX;
    private float mTouchY;
    private boolean mDrawing;

    public PatternLockView(Context context) {
        this(context, null);
    }

    /**
     * attrs is only passed to View. The library reads its dot count, dot sizes and colours from
     * these attributes, while this stub uses fixed values.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPathPaint.setColor(PICKED_COLOR);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        mListeners.add(listener);
    }

    public void clearPattern() {
        reset();
        for (PatternLockViewListener listener : mListeners)
            listener.onCleared();
    }

    private void reset() {
        mPattern.clear();
        for (int row = 0; row < SIZE; row++)
            mPicked[row] = new boolean[SIZE];
        mDrawing = false;
        invalidate();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    // The dot whose hit circle holds the point, or null.
    private Dot dotAt(float x, float y) {
        float radius = Math.min(cellWidth(), cellHeight()) / 2 * HIT_FACTOR;
        for (int row = 0; row < SIZE; row++)
            for (int column = 0; column < SIZE; column++)
                if (Math.hypot(x - centerX(column), y - centerY(row)) <= radius)
                    return Dot.of(row, column);
        return null;
    }

    // Picks the dot at the point, and first any unpicked dot lying halfway between it and the last pick.
    private boolean pickAt(float x, float y) {
        Dot dot = dotAt(x, y);
        if (dot == null || mPicked[dot.getRow()][dot.getColumn()])
            return false;
        if (!mPattern.isEmpty()) {
            Dot last = mPattern.get(mPattern.size() - 1);
            int rowStep = dot.getRow() - last.getRow();
            int columnStep = dot.getColumn() - last.getColumn();
            if (rowStep % 2 == 0 && columnStep % 2 == 0) {
                Dot between = Dot.of(last.getRow() + rowStep / 2, last.getColumn() + columnStep / 2);
                if (!mPicked[between.getRow()][between.getColumn()])
                    add(between);
            }
        }
        add(dot);
        return true;
    }

    private void add(Dot dot) {
        mPicked[dot.getRow()][dot.getColumn()] = true;
        mPattern.add(dot);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                mDrawing = true;
                for (PatternLockViewListener listener : mListeners)
                    listener.onStarted();
                if (pickAt(mTouchX, mTouchY))
                    notifyProgress();
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++)
                    if (pickAt(event.getHistoricalX(i), event.getHistoricalY(i)))
                        notifyProgress();
                if (pickAt(mTouchX, mTouchY))
                    notifyProgress();
                break;
            case MotionEvent.ACTION_UP:
                mDrawing = false;
                if (!mPattern.isEmpty()) {
                    List<Dot> pattern = new ArrayList<>(mPattern);
                    for (PatternLockViewListener listener : new ArrayList<>(mListeners))
                        listener.onComplete(pattern);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        invalidate();
        return true;
    }

    private void notifyProgress() {
        List<Dot> pattern = new ArrayList<>(mPattern);
        for (PatternLockViewListener listener : mListeners)
            listener.onProgress(pattern);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(cellWidth(), cellHeight()) / 2;
        for (int i = 1; i < mPattern.size(); i++) {
            Dot from = mPattern.get(i - 1);
            Dot to = mPattern.get(i);
            canvas.drawLine(centerX(from.getColumn()), centerY(from.getRow()), centerX(to.getColumn()), centerY(to.getRow()), mPathPaint);
        }
        if (mDrawing && !mPattern.isEmpty()) {
            Dot last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), mTouchX, mTouchY, mPathPaint);
        }
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                mDotPaint.setColor(mPicked[row][column] ? PICKED_COLOR : DOT_COLOR);
                canvas.drawCircle(centerX(column), centerY(row), radius * (mPicked[row][column] ? 0.3f : 0.2f), mDotPaint);
            }
        }
    }
}
