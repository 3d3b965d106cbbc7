/*
 * Shows a crop frame over the bitmap of an EditImageView and lets the user resize it by dragging
 * its corners or move it by dragging one of the four inner third-line crossings. ACTION_DOWN picks
 * a drag state, and each ACTION_MOVE passes whole-pixel deltas to the side-adjusting methods.
 * Those methods enforce a minimum size, a maximum size and any fixed aspect ratio. fixDrawingRect
 * then shifts the frame back inside the displayed bitmap or the view, and ACTION_UP puts the sides
 * back in order. The frame lives in mDrawingRect, and resetSize fits it to the displayed bitmap.
 * setEditImageView must run before the first draw, because onDraw reads that view's bitmap.
 */
package com.dordavio.quicksimplegallery.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dordavio.quicksimplegallery.activity.EditImageActivity;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;

//implements user Interaction on bitmap
public class CropGridView extends View {
    //Ratio States
    public static final int RATIO_FREE = 1;
    /**
     * RATIO_CUSTOM takes its width-to-height value from mCustomRatioValue, and each other constant
     * maps in getRatioValue to width divided by height, e.g. RATIO_16_9 gives about 1.778; only
     * RATIO_FREE leaves the height independent of the width.
     */
    public static final int RATIO_CUSTOM = 2;
    public static final int RATIO_16_9 = 3;
    public static final int RATIO_9_16 = 4;
    public static final int RATIO_1_1 = 5;
    public static final int RATIO_2_3 = 6;
    public static final int RATIO_3_2 = 7;
    public static final int RATIO_3_4 = 8;
    public static final int RATIO_4_3 = 9;
    public static final int RATIO_3_5 = 10;
    public static final int RATIO_5_3 = 11;
    public static final int RATIO_800_600 = 12;
    public static final int RATIO_600_800 = 13;
    public static final int RATIO_1080_1920 = 14;
    public static final int RATIO_1920_1080 = 15;
    public static final int RATIO_1600_2560 = 16;
    public static final int RATIO_2560_1600 = 17;

    //Selezione area
    public static final int STATE_NONE = 0;
    /**
     * STATE_MOVE comes from a touch on an inner crossing, the DRAG states from a touch near a
     * corner, and STATE_NONE means the current gesture was rejected or has ended.
     */
    public static final int STATE_MOVE = 1;
    public static final int STATE_DRAG_TOP_LEFT = 2;
    public static final int STATE_DRAG_BOTTOM_LEFT =3;
    public static final int STATE_DRAG_TOP_RIGHT = 4;
    public static final int STATE_DRAG_BOTTOM_RIGHT = 5;

    /**
     * Only RATIO_FREE is tested as free, so any value missing from getRatioValue's switch still
     * fixes the ratio, at 1.
     */
    public int mRatio = RATIO_FREE;
    /**
     * Crop frame in this view's pixel coordinates, stored uninset; the stroke is drawn inside it.
     */
    public Rect mDrawingRect = new Rect(0,0,200,400);
    /**
     * Inset copy that onDraw refreshes; the crossing hit test reads it, so it uses the geometry
     * from the last draw.
     */
    Rect mTempRect = new Rect(0,0,200,400);
    Paint mPaint = new Paint();
    int mState = STATE_NONE;
    PointF mLastTouch = new PointF();
    /**
     * Zero marks the value as not yet computed; see getStrokeWidth.
     */
    int mStrokeWidth = 0;
    EditImageActivity mActivity;
    EditImageView mEditImageView = null;
    /**
     * True bounds the frame by the displayed bitmap, false by this view's own size; both the
     * clamping and the size limits branch on it.
     */
    boolean mLockToBitmapSize = true;
    /**
     * Width-to-height value that is read only while mRatio is RATIO_CUSTOM.
     */
    double mCustomRatioValue;


    public CropGridView(Context context) {
        super(context);
        init(context);
    }

    public CropGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context){
        // The cast requires the hosting context to be an EditImageActivity, so inflating this view
        // anywhere else throws ClassCastException at construction.
        mActivity = (EditImageActivity) context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode, so the view fills what its parent offers, and
        // an UNSPECIFIED spec can give a size of 0.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With no bitmap nothing is drawn, not even the frame.
        if (mEditImageView.mBitmap == null) return;

        int strokewidth = getStrokeWidth();
        mPaint.setColor(0xff3b74ff);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokewidth);

        mTempRect.set(mDrawingRect);
        // The stroke is centred on the rectangle edge, so an inset of half its width keeps the
        // whole stroke inside mDrawingRect; for example a 9 px stroke insets by 4 on each side.
        mTempRect.inset(strokewidth/2, strokewidth/2);
        canvas.drawRect(mTempRect, mPaint);

        // The third lines use half the frame's stroke width.
        mPaint.setStrokeWidth(strokewidth/2);

        // third lines
        int x1 = mTempRect.left + mTempRect.width()/3;
        // These split the inset rect into thirds, e.g. left 10 and width 300 give x1 110 and x2
        // 210; isPointOnIntersectionOfInteriorLines uses the same formulas, so the drawn diamonds
        // match the touch targets.
        int x2 = mTempRect.left + mTempRect.width()*2/3;
        int y1 = mTempRect.top + mTempRect.height()/3;
        int y2 = mTempRect.top + mTempRect.height()*2/3;

        canvas.drawLine(x1, mTempRect.top, x1, mTempRect.bottom, mPaint);
        canvas.drawLine(x2, mTempRect.top, x2, mTempRect.bottom, mPaint);
        canvas.drawLine(mTempRect.left, y1, mTempRect.right, y1, mPaint);
        canvas.drawLine(mTempRect.left, y2, mTempRect.right, y2, mPaint);

        // FILL is needed for the solid corner triangles and crossing diamonds that follow.
        mPaint.setStyle(Paint.Style.FILL);
        Path path = new Path();

        // Each corner triangle has legs three strokes long, e.g. 27 px for a 9 px stroke, and its
        // right angle sits on the inset corner.
        int len = strokewidth * 3;
        path.moveTo(mTempRect.left, mTempRect.top);
        path.lineTo(mTempRect.left + len, mTempRect.top);
        path.lineTo(mTempRect.left, mTempRect.top + len);
        path.close();
        canvas.drawPath(path, mPaint);
        path.reset();

        path.moveTo(mTempRect.right, mTempRect.top);
        path.lineTo(mTempRect.right - len, mTempRect.top);
        path.lineTo(mTempRect.right, mTempRect.top + len);
        path.close();
        canvas.drawPath(path, mPaint);
        path.reset();

        path.moveTo(mTempRect.right, mTempRect.bottom);
        path.lineTo(mTempRect.right - len, mTempRect.bottom);
        path.lineTo(mTempRect.right, mTempRect.bottom - len);
        path.close();
        canvas.drawPath(path, mPaint);

        path.moveTo(mTempRect.left, mTempRect.bottom);
        path.lineTo(mTempRect.left + len, mTempRect.bottom);
        path.lineTo(mTempRect.left, mTempRect.bottom - len);
        path.close();
        canvas.drawPath(path, mPaint);

        // Diamonds with a half-diagonal of two strokes mark the four third-line crossings, which
        // are the handles that move the whole frame.
        int r = strokewidth * 2;

        path.moveTo(x1, y1 - r);
        path.lineTo(x1 + r, y1);
        path.lineTo(x1, y1 + r);
        path.lineTo(x1 - r, y1);
        path.close();
        canvas.drawPath(path, mPaint);


        path.moveTo(x1, y2 - r);
        path.lineTo(x1 + r, y2);
        path.lineTo(x1, y2 + r);
        path.lineTo(x1 - r, y2);
        path.close();
        canvas.drawPath(path, mPaint);

        path.moveTo(x2, y2 - r);
        path.lineTo(x2 + r, y2);
        path.lineTo(x2, y2 + r);
        path.lineTo(x2 - r, y2);
        path.close();
        canvas.drawPath(path, mPaint);

        path.moveTo(x2, y1 - r);
        path.lineTo(x2 + r, y1);
        path.lineTo(x2, y1 + r);
        path.lineTo(x2 - r, y1);
        path.close();
        canvas.drawPath(path, mPaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        // Masking removes the pointer-index bits, so second-finger events arrive as
        // ACTION_POINTER_DOWN or ACTION_POINTER_UP and match no case here.
        int action = e.getAction() & MotionEvent.ACTION_MASK;


        switch (action) {
            //SELEZIONA DOVE SI TROVA
            case MotionEvent.ACTION_DOWN:
                int intx = (int)x;
                int inty = (int)y;
                // Corners are tested before crossings, so on a small frame where the hit squares
                // overlap a corner drag wins.
                mState = getClickedCornerState(intx,inty);
                if (mState == STATE_NONE) {
                    if (isPointOnIntersectionOfInteriorLines(intx, inty)) {
                        mState = STATE_MOVE;
                    }
                }
                // Returning false from ACTION_DOWN means this view gets no more events from the
                // gesture, so touches away from the handles reach whatever lies beneath.
                if (mState == STATE_NONE)
                    return false;
                mLastTouch.set(x, y);
                return true;
            //CALCOLA L'AREA DI SPOSTAMENTO DEL PUNTATORE E PORTA COMANDI ALLE FUNZIONI CORRETTE
            case MotionEvent.ACTION_MOVE:
                // Whole pixels only, so every branch moves by the same amount and the fraction
                // stays in mLastTouch for the next move.
                float dx = (int) (x - mLastTouch.x);
                float dy = (int) (y - mLastTouch.y);
                // Converted from 100 dp, this value is the smallest width and free-ratio height
                // that a corner drag may leave.
                int cornersize = (int) CommonFunctions.getPixelsFromDip(100);

                // Only one branch runs; moving offsets all four sides, while a corner drag changes
                // one horizontal and one vertical side.
                if (mState == STATE_MOVE) {
                    mDrawingRect.offset((int)dx,(int) dy);
                }else if (mState == STATE_DRAG_BOTTOM_RIGHT) {
                    dragBottomRightCorner(dx, dy, cornersize);
                }
                else if (mState == STATE_DRAG_BOTTOM_LEFT) {
                    dragBottomLeftCorner(dx, dy, cornersize);
                }
                else if (mState == STATE_DRAG_TOP_LEFT) {
                    dragTopLeftCorner(dx, dy, cornersize);
                }
                else if (mState == STATE_DRAG_TOP_RIGHT) {
                    dragTopRightCorner(dx, dy, cornersize);
                }
                // Clamping after every move shifts the frame back into bounds without shrinking
                // it, so it keeps its size.
                fixDrawingRect();
                invalidate();
                // The last touch advances by the whole pixels of every move, so dx and dy are
                // per-event deltas that carry over any fractional remainder.
                mLastTouch.offset(dx, dy);
                break;
                //CORREGGI L'AREA IN BASE A QUELLO CHE VIENE RITORNATO DALLE FUNZIONI
                case MotionEvent.ACTION_UP:
                    // Puts left before right and top before bottom, so later width, height and
                    // corner tests see a normal rectangle.
                    reverseDrawingRectSides();
                    mState = STATE_NONE;
                    break;
        }

        // Every event except a rejected ACTION_DOWN is consumed.
        return true;
    }

    //CONTROLLA SE L'AREA COSTRUITA SI COMPORTA BENE, IN CASO CORRIGGI
    public void fixDrawingRect(){
        // Picks the bounds that mLockToBitmapSize selects; both paths only translate the frame.
        if (mLockToBitmapSize){
            fixDrawingRectByBitmap();
        }else{
            fixDrawingRectByScreen();
        }
    }

    //CORREGGI L'AREA IN BASE ALLA GRANDEZZA DELLO SCHERMO
    public void fixDrawingRectByScreen(){
        // Each edge is checked in turn, so when the frame is wider or taller than the view, the
        // later right or bottom shift decides the final position.
        if (mDrawingRect.left < 0){
            mDrawingRect.offset(-mDrawingRect.left,0);
        }

        if (mDrawingRect.right > getWidth()){
            mDrawingRect.offset(-(mDrawingRect.right - getWidth()),0);
        }

        if (mDrawingRect.top< 0){
            mDrawingRect.offset(0, -mDrawingRect.top);
        }

        if (mDrawingRect.bottom > getHeight()){
            mDrawingRect.offset(0, -(mDrawingRect.bottom - getHeight()));
        }
    }

    //CORREGGI L'AREA IN BASE ALLE DIMENSIONI DELL'IMAGE VIEW
    public void fixDrawingRectByBitmap(){
        // The bitmap's displayed bounds come from the current matrix: the translation gives its
        // top-left corner, and one scale applied to both axes gives its extent.
        if (mEditImageView.mBitmap == null){
            return;
        }
        //Punto SX del bitmap all'interno dell'image view
        int leftbitmapeditview = (int) mEditImageView.getMatrixTranslationX(mEditImageView.mCurrentMatrix);
        //Punto superiore del bitmap all'interno dell'image view
        int topbitmapeditview = (int) mEditImageView.getMatrixTranslationY(mEditImageView.mCurrentMatrix);
        //Rapporto crescita dell'immagine
        float scaleratio = mEditImageView.getMatrixScale(mEditImageView.mCurrentMatrix);
        //Punto Dx del bitmap all'interno dell'image view
        int rightbitmapeditview = (int) (leftbitmapeditview + scaleratio * mEditImageView.mBitmap.getWidth());
        //Punto inferiore del bitmap all'interno dell'image view
        int bottombitmapeditview = (int) (topbitmapeditview + scaleratio * mEditImageView.mBitmap.getHeight());

        // Example: translation (40, 100), scale 0.5 and a 2000x1000 bitmap give bounds 40..1040 by
        // 100..600, so a frame with left 20 shifts right by 20.
        if (mDrawingRect.left < leftbitmapeditview){
            mDrawingRect.offset(-(mDrawingRect.left- leftbitmapeditview),0);
        }

        if (mDrawingRect.right > rightbitmapeditview){
            mDrawingRect.offset(-(mDrawingRect.right - rightbitmapeditview),0);
        }

        if (mDrawingRect.top < topbitmapeditview){
            mDrawingRect.offset(0, -(mDrawingRect.top - topbitmapeditview));
        }

        if (mDrawingRect.bottom > bottombitmapeditview){
            mDrawingRect.offset(0, -(mDrawingRect.bottom - bottombitmapeditview));
        }
    }

    public void reverseDrawingRectSides(){
        // Swaps are done per axis, and a rectangle already in order is left unchanged.
        if (mDrawingRect.left > mDrawingRect.right){
            int left = mDrawingRect.left;
            mDrawingRect.left = mDrawingRect.right;
            mDrawingRect.right = left;
        }

        if (mDrawingRect.top > mDrawingRect.bottom){
            int top = mDrawingRect.top;
            mDrawingRect.top = mDrawingRect.bottom;
            mDrawingRect.bottom = top;
        }
    }

    //serve ad identificare se la selezione è all'interno dell'area impostabile
    public boolean isPointInsideDrawingRect(int x, int y){
        // Every edge counts as inside, unlike Rect.contains, which excludes the right and bottom
        // edges.
        if (x >= mDrawingRect.left && x <= mDrawingRect.right && y >= mDrawingRect.top && y <= mDrawingRect.bottom){
            return true;
        }
        return false;
    }

    //identifica il punto di interesse della selezione
    public boolean isPointOnIntersectionOfInteriorLines(int x, int y){
        //lineee verticali
        int x1 = mTempRect.left + mTempRect.width()/3;
        // These use the same formulas as onDraw and read mTempRect, so the targets follow the
        // inset geometry rather than mDrawingRect.
        int x2 = mTempRect.left + mTempRect.width()*2/3;

        //linee orizzontali
        int y1 = mTempRect.top + mTempRect.height()/3;
        int y2 = mTempRect.top + mTempRect.height()*2/3;


        // The order only decides which test succeeds first; any match puts the frame into move
        // mode.
        if ( isClickedOnPoint(x, y, x1, y1)){
            return true;
        }else if ( isClickedOnPoint(x, y, x2, y1)){
            return true;
        }else if ( isClickedOnPoint(x, y, x1, y2)){
            return true;
        }else if ( isClickedOnPoint(x, y, x2, y2)){
            return true;
        }

        return false;
    }

    //Definisce quale angolo è stato cliccato dall'utente
    public int getClickedCornerState(int x, int y){
        // Tests the uninset corners of mDrawingRect in the order top-left, top-right,
        // bottom-right, bottom-left, and the first hit wins.
        if (isClickedOnPoint(x,y, mDrawingRect.left, mDrawingRect.top)){
            Log.i("BI","clicked top left");
            return STATE_DRAG_TOP_LEFT;
        }else if (isClickedOnPoint(x,y, mDrawingRect.right, mDrawingRect.top)){
            Log.i("BI","clicked top right");
            return STATE_DRAG_TOP_RIGHT;
        }else if (isClickedOnPoint(x,y, mDrawingRect.right, mDrawingRect.bottom)){
            Log.i("BI","clicked bottom right");
            return STATE_DRAG_BOTTOM_RIGHT;
        }else if (isClickedOnPoint(x,y, mDrawingRect.left, mDrawingRect.bottom)){
            Log.i("BI","clicked bottom left");
            return STATE_DRAG_BOTTOM_LEFT;
        }else {
            return STATE_NONE;
        }
    }

    //controlla se il punto cliccato si trova all'interno di un punto d'interesse (35dp)
    public boolean isClickedOnPoint(int x, int y, int pointx, int pointy){
        // The hit area is a square with edges included, centred on the point, with a half-side of
        // getPixelsFromDip(35); if that returns 70, the box runs from pointx-70 to pointx+70.
        int offsetAllowed = (int) CommonFunctions.getPixelsFromDip(35);
        if (x >= pointx-offsetAllowed && x <= pointx+offsetAllowed && y >= pointy-offsetAllowed && y <= pointy+offsetAllowed){
            return true;
        }else {
            return false;
        }
    }

    //Definisce la grandezza della linea delimitatrice dell'area selezionabile
    public int getStrokeWidth(){
        // Because zero is the unset marker, a conversion that truncates to zero is recomputed on
        // every call.
        if (mStrokeWidth == 0){
            mStrokeWidth = (int) CommonFunctions.getPixelsFromDip(3);
        }
        return mStrokeWidth;
    }

    //AGGIUSTA L'AREA DI TAGLIO LATERALE
    public void fixLeftSide(float dx, int cornerSize){
        // The maximum is applied before the minimum, so cornerSize wins when the maximum is
        // smaller; example: right 500 and left 300 with dx -250 give width 450, and a maximum of
        // 400 moves left to 100.
        mDrawingRect.left += dx;
        int maxHorizontalSize = getMaxHorizontalSize();

        if (mDrawingRect.width() > maxHorizontalSize ){
            mDrawingRect.left = mDrawingRect.right -maxHorizontalSize;
        }

        if (mDrawingRect.width() <cornerSize ){
            mDrawingRect.left = mDrawingRect.right - cornerSize;
        }
    }

    //AGGIUSTA L'AREA DI TAGLIO LATERALE
    public void fixRightSide(float dx, int cornerSize){
        // The right side moves while the left stays fixed; the ratio is not checked here, so
        // vertical sides adjust to the new width afterwards.
        mDrawingRect.right += dx;
        int maxHorizontalSize = getMaxHorizontalSize();

        if (mDrawingRect.width() > maxHorizontalSize ){
            mDrawingRect.right = mDrawingRect.left +maxHorizontalSize;
        }

        if (mDrawingRect.width() <cornerSize ){
            mDrawingRect.right = mDrawingRect.left + cornerSize;
        }
    }

    //AGGIUSTA L'AREA DI TAGLIO PARALLELA ALLA LINEA DI SOPRA
    public void fixTopSide(float dy, int cornerSize){
        // With a fixed ratio, dy is ignored and the top is recomputed from the current width, e.g.
        // width 320 at 16/9 gives height 180 and top = bottom - 180.
        int maxver = getMaxVerticalSize();
        Log.i("BI", "Maxvertical size = " + maxver);
        if (mRatio == RATIO_FREE){
            mDrawingRect.top += dy;
            if (mDrawingRect.height() > maxver ){
                mDrawingRect.top = mDrawingRect.bottom -maxver;
            }

            if (mDrawingRect.height() < cornerSize){
                mDrawingRect.top = mDrawingRect.bottom - cornerSize;
            }
        }else{
            mDrawingRect.top = (int) (mDrawingRect.bottom - mDrawingRect.width()/getRatioValue());
        }
    }

    //AGGIUSTA L'AREA DI TAGLIO PARALLELA ALLA LINEA DI SOTTO
    public void fixBottomSide(float dy, int cornerSize){
        // The counterpart of fixTopSide keeps the top fixed; with a ratio, the height again comes
        // from the width and ignores dy.
        int maxver = getMaxVerticalSize();
        if (mRatio == RATIO_FREE){
            mDrawingRect.bottom += dy;
            if (mDrawingRect.height() > maxver){
                mDrawingRect.bottom = mDrawingRect.top + maxver;
            }

            if (mDrawingRect.height() < cornerSize){
                mDrawingRect.bottom = mDrawingRect.top + cornerSize;
            }
        }else{
            mDrawingRect.bottom = (int) (mDrawingRect.top + mDrawingRect.width()/getRatioValue());
        }
    }


    /**
     * The horizontal side goes first in every drag method, because a fixed-ratio vertical side
     * reads the width that was just set.
     */
    public void dragBottomRightCorner(float dx, float dy, int cornerSize){
        fixRightSide(dx, cornerSize);
        fixBottomSide(dy,cornerSize);
    }

    public void dragBottomLeftCorner(float dx, float dy, int cornerSize){
        fixLeftSide(dx, cornerSize);
        fixBottomSide(dy,cornerSize);
    }

    public void dragTopLeftCorner(float dx, float dy, int cornerSize){
        fixLeftSide(dx, cornerSize);
        fixTopSide(dy,cornerSize);
    }

    public void dragTopRightCorner(float dx, float dy, int cornerSize){
        fixRightSide(dx, cornerSize);
        fixTopSide(dy,cornerSize);
    }

    /**
     * The locking flag chooses the limit, just as it chooses the bounds in fixDrawingRect.
     */
    public int getMaxHorizontalSize(){
        if (mLockToBitmapSize){
            return getMaxHorizontalSizeLockedToBitmap();
        }else{
            return getMaxHorizontalSizeLockedToView();
        }
    }

    public int getMaxVerticalSize(){
        if (mLockToBitmapSize){
            return getMaxVerticalSizeLockedToBitmap();
        }else{
            return getMaxVerticalSizeLockedToView();
        }
    }

    /**
     * With a ratio wider than the view, the width is the limit; otherwise the height times the
     * ratio is; e.g. a 1080x1920 view at 1:1 gives 1080.
     */
    public int getMaxHorizontalSizeLockedToView(){
        if (mRatio != RATIO_FREE ){
            if (getRatioValue() > (float) getWidth()/getHeight()){
                return getWidth();
            }else{
                return (int) ((float) getHeight()* getRatioValue());
            }
        }
        return getWidth();
    }


    //Metodi per determinare i valori limiti in base alle grandezze del bitmap caricato
    public int getMaxHorizontalSizeLockedToBitmap(){
        // Same rule as for the view, applied to the displayed bitmap size; e.g. 2000x1000 at scale
        // 0.5 is 1000x500, so a 3/4 ratio limits the width to 375.
        if (mEditImageView == null || mEditImageView.mBitmap == null) return getWidth();
        float scale = mEditImageView.getMatrixScale(mEditImageView.mCurrentMatrix);
        float imageWidth = mEditImageView.mBitmap.getWidth()*scale;
        float imageHeight = mEditImageView.mBitmap.getHeight()*scale;
        if (mRatio != RATIO_FREE ){
            if (getRatioValue() > imageWidth/imageHeight ){
                return (int) imageWidth;
            }else{
                return (int) (imageHeight * getRatioValue());
            }
        }
        return (int) imageWidth;
    }

    /**
     * Mirror of the horizontal rule; in the 1080x1920 view at 1:1, the height limit is 1080 / 1 =
     * 1080.
     */
    public int getMaxVerticalSizeLockedToView(){
        if (mRatio != RATIO_FREE ){
            if (getRatioValue() > (float) getWidth()/getHeight()){
                return (int) ((float) getWidth()/ getRatioValue());
            }else{
                return getHeight();
            }
        }
        return getHeight();
    }

    public int getMaxVerticalSizeLockedToBitmap(){
        // For the 1000x500 displayed bitmap at 3/4, the ratio is below the 2.0 aspect, so the full
        // displayed height of 500 is the limit.
        if (mEditImageView == null || mEditImageView.mBitmap == null) return getHeight();
        float scale = mEditImageView.getMatrixScale(mEditImageView.mCurrentMatrix);
        float imageWidth = mEditImageView.mBitmap.getWidth()*scale;
        float imageHeight = mEditImageView.mBitmap.getHeight()*scale;
        if (mRatio != RATIO_FREE ){
            if (getRatioValue() > imageWidth/imageHeight){
                return (int) (imageWidth / getRatioValue());
            }else{
                return (int) imageHeight;
            }
        }
        return  (int) imageHeight;
    }

    //RESTITUISCE IL VALORE DEL RATIO CORRENTE
    public double getRatioValue(){
        // Values are width over height, and RATIO_FREE and unlisted constants both fall through to
        // 1.
        switch (mRatio){
            case RATIO_CUSTOM:
                return mCustomRatioValue;
            case RATIO_16_9:
                return (double)16/9;
            case RATIO_9_16:
                return (double)9/16;
            case RATIO_1_1:
                return (double)1;
            case RATIO_2_3:
                return (double)2/3;
            case RATIO_3_2:
                return (double)3/2;
            case RATIO_3_4:
                return (double)3/4;
            case RATIO_4_3:
                return (double)4/3;
            case RATIO_3_5:
                return (double)3/5;
            case RATIO_5_3:
                return (double)5/3;
            case RATIO_800_600:
                return (double)800/600;
            case RATIO_600_800:
                return (double)600/800;
            case RATIO_1080_1920:
                return (double)1080/1920;
            case RATIO_1920_1080:
                return (double)1920/1080;
            case RATIO_1600_2560:
                return (double)1600/2560;
            case RATIO_2560_1600:
                return (double)2560/1600;
        }
        return (double)1;
    }

    public void setRatio(int ratio) {
        // Only stores the value; the frame changes at the next resetSize or at the next corner
        // drag.
        mRatio = ratio;
    }

    public void setEditImageView(EditImageView ev){
        // Supplies the bitmap and matrix that drawing, clamping, limits and resetSize all read.
        mEditImageView = ev;
    }

    public void resetSize(){
        // Without a view or bitmap there are no bounds to fit, so the frame stays as it is.
        if (mEditImageView == null)return;
        if (mEditImageView.mBitmap == null)return;

        Bitmap bm = mEditImageView.mBitmap;

        //Punto SX del bitmap all'interno dell'image view
        int leftbitmapeditview = (int) mEditImageView.getMatrixTranslationX(mEditImageView.mCurrentMatrix);
        //Punto superiore del bitmap all'interno dell'image view
        int topbitmapeditview = (int) mEditImageView.getMatrixTranslationY(mEditImageView.mCurrentMatrix);
        //Rapporto crescita dell'immagine
        float scaleratio = mEditImageView.getMatrixScale(mEditImageView.mCurrentMatrix);
        //Punto Dx del bitmap all'interno dell'image view
        int rightbitmapeditview = (int) (leftbitmapeditview + scaleratio * mEditImageView.mBitmap.getWidth());
        //Punto inferiore del bitmap all'interno dell'image view
        int bottombitmapeditview = (int) (topbitmapeditview + scaleratio * mEditImageView.mBitmap.getHeight());

        // lo spazio all'interno dell'image view occupato dal bitmap
        int w = rightbitmapeditview - leftbitmapeditview;
        int h = bottombitmapeditview - topbitmapeditview;


        // Free mode takes the whole displayed bitmap; otherwise the frame uses the full width or
        // full height and is centred on the other axis.
        if (mRatio == RATIO_FREE){
            mDrawingRect.set(leftbitmapeditview, topbitmapeditview, rightbitmapeditview, bottombitmapeditview);
        }else if ((float) getRatioValue() >= (float) bm.getWidth()/bm.getHeight()){
            // Ratio at or above the bitmap aspect: e.g. bounds 40..1040 by 100..600 at ratio 3
            // give cutHeight 333.3 and centre 350, so the frame runs from 183 to 516.
            double cutHeight = w/getRatioValue();
            mDrawingRect.set(leftbitmapeditview, (int)((bottombitmapeditview+topbitmapeditview)/2.0f - cutHeight/2), rightbitmapeditview, (int)((bottombitmapeditview+topbitmapeditview)/2.0f + cutHeight/2));
        }else{
            // Ratio below the aspect: 16/9 on the same bounds gives cutWidth 888.9 and centre 540,
            // so the frame runs from 95 to 984.
            double cutWidth = h*getRatioValue();
            mDrawingRect.set((int)((leftbitmapeditview+rightbitmapeditview)/2.0f - cutWidth/2), topbitmapeditview, (int)((leftbitmapeditview+rightbitmapeditview)/2.0f + cutWidth/2), bottombitmapeditview);
        }
        invalidate();
    }

    public void setCustomRatioValue(double value){
        // Read only while mRatio is RATIO_CUSTOM, as width divided by height.
        mCustomRatioValue = value;
    }
}
