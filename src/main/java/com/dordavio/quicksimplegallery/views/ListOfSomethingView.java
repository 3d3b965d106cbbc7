/*
 * A scrolling list that hands drawing to a BasePainter and rebuilds its content whenever the data
 * changes. notifyChanges sorts the items, rebuilds the draw items at the current width, resizes
 * the first child to the painter's height, redraws, and then posts the runnables queued in
 * mListOfRunnablesToRunOnDataSet. Any refresh asked for before the view has a width is queued and
 * posted from onSizeChanged. onTouchEvent tracks a two-finger pinch, which changes the column
 * count around the item under the fingers, and a three-finger downward swipe, which sends a local
 * broadcast. getItems, sortItems and updateNumberOfColumns do nothing in this class, and getItems
 * returns null.
 */
package com.dordavio.quicksimplegallery.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.classes.AdapterItem;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.drawing.DrawItem;
import com.dordavio.quicksimplegallery.drawing.HeaderDrawItem;
import com.dordavio.quicksimplegallery.interfaces.ListOfImagesProcessor;
import com.dordavio.quicksimplegallery.painters.BasePainter;

import java.util.ArrayList;

public class ListOfSomethingView extends FastScrollView {
    /**
     * Holds work that executeNowOrLater deferred while the width was zero. Every access
     * synchronizes on the list itself.
     */
    final ArrayList<Runnable> mListOfRunnablesToRunOnSizeChanged=new ArrayList<Runnable>();
    /**
     * Callers add runnables here to run after the next completed notifyChanges refresh. Each one
     * is posted and then the list is cleared, so it runs once.
     */
    public final ArrayList<Runnable> mListOfRunnablesToRunOnDataSet=new ArrayList<Runnable>();
    /**
     * Must be set before onDraw runs with a painter, and before any two-finger touch, because both
     * use it without a null check.
     */
    public ListOfImagesProcessor mActivity;
    BasePainter mPainter;
    Handler mHandler=new Handler();
    /**
     * The item nearest the pinch midpoint. It is captured on the first pinch step that passes the
     * threshold and cleared when a pinch ends with up or cancel.
     */
    AdapterItem mObjectBehindFingerWhenPinchingColumns;
    /**
     * The finger spacing at the start of the pinch. It moves to the latest spacing after each
     * column update, so the threshold is always measured from the last step.
     */
    public double mStartDistance;
    ListOfSomethingView.GestureType mGestureType=ListOfSomethingView.GestureType.NONE;
    /**
     * The downward distance in pixels, 20 dip, that the three-finger swipe needs before it fires.
     * It is set in init.
     */
    int mThreeFingerSwipeDownGestureTriggerDistance;
    /**
     * The position of the primary pointer (index 0) at the moment the third finger touched down.
     */
    public Point mStartPosition=new Point();

    public ListOfSomethingView(final Context context) {
        super(context);
        init(context);
    }

    public ListOfSomethingView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListOfSomethingView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this after super.
     */
    public void init(final Context context){
        mThreeFingerSwipeDownGestureTriggerDistance=(int) CommonFunctions.getPixelsFromDip(20.0f);
    }

    /**
     * FINISHED absorbs later move events until an up or cancel event resets the state to NONE.
     */
    public enum GestureType {
        NONE,
        PINCHING,
        THREE_FINGER_SWIPE_DOWN,

        FINISHED,

    }
    public void setPainter(BasePainter painter) {
        this.mPainter = painter;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mPainter == null) {
            return;
        }
        // The flag holds only for this one draw call and is reset afterwards.
        mPainter.mIsCustomReordering=mActivity.isCustomReordering();
        // Draws only the visible range: from the scroll top to the scroll top plus the height,
        // extended by getDrawingOffset.
        mPainter.draw(canvas, getScrollY(), getScrollY() + getHeight() + getDrawingOffset());
        mPainter.mIsCustomReordering =false;

        // Drawn after the content so the drag handle sits on top.
        super.drawDragHandler(canvas);
    }
    public void notifyChanges(){
        // The whole refresh waits until the width is nonzero, because recreateDrawItems lays items
        // out with getWidth(). Without the wait, items would be laid out at width 0.
        executeNowOrLater(new Runnable() {
            @Override
            public void run() {
                if (mPainter == null) {
                    return;
                }
                // Sorting comes first so the draw items follow the sorted order. setSize comes
                // after the rebuild because it reads the painter's height.
                sortItems();

                recreateDrawItems();
                setSize();
                invalidate();
                // Data-set runnables are posted only after the resize and invalidate have run.
                executeRunnablesOnDataSet();
            }
        });
    }
    /**
     * When the width is nonzero the runnable runs at once on the calling thread. Otherwise it
     * waits for the next onSizeChanged, which posts it instead of running it inline.
     */
    public void executeNowOrLater(Runnable runnable) {
        if (getWidth()==0){
            synchronized (mListOfRunnablesToRunOnSizeChanged){
                mListOfRunnablesToRunOnSizeChanged.add(runnable);
            }
        } else {
            runnable.run();
        }
    }

    void executeRunnablesOnSizeChanged(){
        synchronized (mListOfRunnablesToRunOnSizeChanged){
            // Posting lets each runnable run after the current size-change pass has returned.
            // Clearing inside the lock means a runnable added concurrently is either posted now or
            // kept for later.
            for (Runnable r : mListOfRunnablesToRunOnSizeChanged){
                mHandler.post(r);
            }
            mListOfRunnablesToRunOnSizeChanged.clear();
        }
    }
    void executeRunnablesOnDataSet(){
        synchronized (mListOfRunnablesToRunOnDataSet){
            for (Runnable r : mListOfRunnablesToRunOnDataSet){
                mHandler.post(r);
            }
            mListOfRunnablesToRunOnDataSet.clear();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        // Called after super so that getWidth() already reports the new width when the queued work
        // runs.
        executeRunnablesOnSizeChanged();

    }

    /**
     * The pending scroll position, where -1 means none. It starts at 0, so the first setSize
     * scrolls to the top.
     */
    public int mScrollToOnNextUpdate=0;

    /**
     * Returns null here; getNumSelectedItems and selectOrDeselectAllItems treat null as no items.
     */
    public ArrayList<?> getItems(){return null;}
    public void sortItems()
    {}


    /**
     * The painter's height plus 3 dip. For example, a 1000 px painter at density 2 gives 1006.
     */
    public int getNeededHeight(){
        if (mPainter == null) {
            return 0;
        }
        int neededHeight = mPainter.getHeight();
        neededHeight += (int) CommonFunctions.getPixelsFromDip(3.0f);// Small extra margin at the bottom.
        return neededHeight;
    }

    public void setSize(){
        // Requires the first child to be a MyViewForGrid; otherwise the cast throws.
        final MyViewForGrid view = (MyViewForGrid) getChildAt(0);
        view.setHeight(getNeededHeight());
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(getMeasuredWidth(),getNeededHeight());
        view.setLayoutParams(layoutParams);
        // Scroll to the pending position once, after the next layout:
        if (mScrollToOnNextUpdate != -1) {
            // A one-shot listener: after the first global layout it scrolls, clears the pending
            // value and removes itself.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollTo(0, mScrollToOnNextUpdate);
                    mScrollToOnNextUpdate = -1;
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        // Triggers the layout pass that remeasures the child and fires the listener.
        requestLayout();
    }

    public ArrayList<?> getSelectedItems() {
        final ArrayList<Object> selectedItems=new ArrayList<>();
        for (int  i=0,itemsSize= getItems().size();i<itemsSize;i++){
            // Every item is cast to AdapterItem, and the selected ones keep their list order.
            final AdapterItem adapterItem = (AdapterItem) getItems().get(i);
            if (adapterItem.isSelected){
                selectedItems.add(adapterItem);
            }
        }
        return selectedItems;
    }
    public int getNumSelectedItems() {
        if (getItems()==null){
            return 0;
        }
        int count = 0;
        for (int  i=0,itemsSize= getItems().size();i<itemsSize;i++){
            if (((AdapterItem) getItems().get(i)).isSelected){
                count++;
            }
        }
        return count;
    }

    public void selectOrDeselectAllItems(boolean selectOrDeselect){
        if (getItems()==null){
            return;
        }
        for (int  i=0,itemsSize= getItems().size();i<itemsSize;i++){
            final AdapterItem adapterItem= (AdapterItem) getItems().get(i);
            // Selecting all skips recycle-bin folders, while deselecting all also clears them.
            // With folders A, B and a recycle bin, select-all selects only A and B.
            if (selectOrDeselect && adapterItem instanceof FolderAdapterItem && ((FolderAdapterItem)adapterItem).mIsRecycleBin){
                continue;
            }
            adapterItem.isSelected=selectOrDeselect;
        }
    }




    /**
     * The value is a fraction of the child's height. For example, 0.5 with a 4000 px child scrolls
     * to 2000.
     */
    public void fixScrollPercentage(float scrollPercentage){
        scrollTo(0,(int)(scrollPercentage*getChildAt(0).getHeight()));
    }


    /**
     * The inverse of fixScrollPercentage. With a child height of zero, float division gives NaN or
     * Infinity instead of throwing.
     */
    public float getScrollPercentage(){
        float viewHeight=getChildAt(0).getHeight();
        float scrollPosition=getScrollY();
        return scrollPosition/viewHeight;
    }
    /**
     * Small gesture state machine. Two fingers start a pinch, three fingers start a swipe-down,
     * and ACTION_UP or ACTION_CANCEL resets to NONE.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Up and cancel are compared without masking, and ACTION_POINTER_UP is not matched, so
        // lifting a single finger does not reset the gesture.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mGestureType ==GestureType.PINCHING){
                mObjectBehindFingerWhenPinchingColumns = null;
            }
            mGestureType =GestureType.NONE;
        }else if ((event.getAction() & MotionEvent.ACTION_MASK)== MotionEvent.ACTION_MOVE){
            if (mGestureType ==GestureType.PINCHING){
                double newDistance= CommonFunctions.getTwoFingerSpacing(event);
                // A negative spacing means no usable two-finger distance. The event is consumed
                // without reaching super, so the view does not scroll.
                if (newDistance < 0){
                    return true;
                }
                // The spacing must change by more than 80 dip since the last step. At density 2
                // this is 160 px: starting at 300 and moving to 470 gives a change of 170, which
                // triggers, and the new baseline is 470.
                if (Math.abs(newDistance-mStartDistance)> CommonFunctions.getPixelsFromDip(80.0f)){
                    Point p = CommonFunctions.getMiddlePoint(event);
                    if (p==null){
                        return true;
                    }

                    // Moves the midpoint from view coordinates into content coordinates so it can
                    // be compared with draw-item bounds.
                    p.y += getScrollY();
                    // The anchor item is chosen only once per pinch.
                    if (mObjectBehindFingerWhenPinchingColumns == null) {
                        mObjectBehindFingerWhenPinchingColumns = getObjectClosestToThePoint(p);
                    }
                    updateNumberOfColumns(mStartDistance,newDistance);
                    notifyChanges();
                    invalidate();
                    mStartDistance = newDistance;
                }
            } else if (mGestureType == ListOfSomethingView.GestureType.FINISHED) {
                // Once the swipe has fired, moves are swallowed until the fingers lift.
                return true;
            } else if (mGestureType == ListOfSomethingView.GestureType.THREE_FINGER_SWIPE_DOWN) {

                // Requires the primary pointer to move downward past the trigger distance; upward
                // movement never fires.
                if (event.getY() > mStartPosition.y && Math.abs(event.getY() - mStartPosition.y) > mThreeFingerSwipeDownGestureTriggerDistance) {
                    Intent refreshIntent = new Intent(Globals.INTENT_FILTER_THREE_FINGERS_SWIPE_DOWN);
                    LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(refreshIntent);
                    // Switching to FINISHED ensures only one broadcast per gesture.
                    mGestureType = ListOfSomethingView.GestureType.FINISHED;
                }
            }

        }else if ((event.getAction() & MotionEvent.ACTION_MASK)== MotionEvent.ACTION_POINTER_DOWN){
            // A second finger starts a pinch and a third starts the swipe, so a third finger
            // during a pinch switches to the swipe.
            if (event.getPointerCount() == 2) {
                mGestureType = GestureType.PINCHING;
                mStartDistance= CommonFunctions.getTwoFingerSpacing(event);
                // The swipe-refresh is disabled and stopped when a pinch starts. Nothing here
                // enables it again.
                if (mActivity.getSwipeRefreshLayout() != null) {
                    mActivity.getSwipeRefreshLayout().setEnabled(false);
                    mActivity.getSwipeRefreshLayout().setRefreshing(false);
                }
            } else if (event.getPointerCount() == 3) {
                mStartPosition.set((int) event.getX(),(int)event.getY());
                mGestureType = GestureType.THREE_FINGER_SWIPE_DOWN;

            }
        }
        // Every path except the early returns falls through to super, so normal scrolling keeps
        // working.
        return super.onTouchEvent(event);
    }

    public AdapterItem getObjectClosestToThePoint(Point point){
        return getObjectClosestToThePointInternal(point,mPainter);
    }

    public AdapterItem getObjectClosestToThePointInternal(Point point,BasePainter painter){
        final DrawItem drawItemClosestToThePointInternal = getDrawItemClosestToThePointInternal(point, painter);
        if (drawItemClosestToThePointInternal==null){
            return null;
        }
        return drawItemClosestToThePointInternal.getAdapterItem();
    }

    /**
     * Scans every non-header draw item and keeps the one whose center has the smallest squared
     * distance to the point. The point must be in the same space as the bounds. The numItems == 0
     * test seeds the first candidate, and the strict < keeps the earlier item on ties. A null
     * painter, an empty list or a list of only headers gives null.
     */
    public DrawItem getDrawItemClosestToThePointInternal(Point point,BasePainter painter){
        if (painter==null){
            return null;
        }
        int numItems=0;
        DrawItem smallestDrawItem=null;
        float smallestDistanceSquare=0;
        float distanceSquare;
        for (int i=0,size=painter.mDrawItems.size();i<size;i++){
            final DrawItem drawItem = painter.mDrawItems.get(i);
            if (drawItem instanceof HeaderDrawItem){
                continue;
            }
            // The center of the bounds. For example, left 100 and right 300 give x = 200.
            final float objectPositionX=drawItem.bounds.left + ((drawItem.bounds.right - drawItem.bounds.left) / 2.0f);
            final float objectPositionY=drawItem.bounds.top + ((drawItem.bounds.bottom - drawItem.bounds.top) / 2.0f);
            distanceSquare= CommonFunctions.getSpacingSquare(point.x,point.y,objectPositionX,objectPositionY);
            if (numItems==0 || distanceSquare < smallestDistanceSquare) {
                smallestDistanceSquare = distanceSquare;
                smallestDrawItem= drawItem;
            }

            numItems++;
        }
        if (smallestDrawItem==null){
            return null;
        }
        return smallestDrawItem;
    }
    /**
     * Does nothing here; it receives the spacing before and after the pinch step.
     */
    public void updateNumberOfColumns(double oldSpacing,double newSpacing){
    }


    void recreateDrawItems() {
        // Uses the current width, which is why notifyChanges defers while the width is zero.
        mPainter.recreateDrawItems(getItems(), this.getWidth(),getContext());
    }
    public BasePainter getPainter(){
        return mPainter;
    }
}
