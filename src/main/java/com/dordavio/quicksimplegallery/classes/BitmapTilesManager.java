/*
 * Splits a large image into a grid of tiles that are decoded on demand through a
 * BitmapRegionDecoder, so only visible parts of the image need to be in memory. initialize checks
 * the path and scale, then runs ManagerInitializer on a single-thread executor. That initializer
 * builds the tile grid in initializeInternal, sets mIsInitialized and sends a local broadcast.
 * After that, getTile queues missing regions on a TileReader, and onRegionLoaded stores the
 * decoded bitmaps back into their tiles. mMutex guards the tile grid, the scheduled-load map and
 * the cached-tile count, because region loads arrive on other threads while the path or scale may
 * change.
 */
package com.dordavio.quicksimplegallery.classes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.pool.BitmapPool;
import com.dordavio.quicksimplegallery.pool.ObjectPool;
import com.dordavio.quicksimplegallery.pool.PoolObject;
import com.dordavio.quicksimplegallery.pool.PoolObjectFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BitmapTilesManager  {
    /**
     * Once this many tiles hold bitmaps, recycleBitmapIfNeeded starts releasing them.
     */
    public static final int MAX_CACHED_TILES = 80;
    public static final int POOL_SIZE = 40;
    public static final int TILE_SIZE  = 2048;

    ArrayList<Bitmap> mListOfAvailableBitmaps = new ArrayList<>();
    /**
     * For example, at scale 1 the loading tile size is 2046, so a 5000 pixel wide image gets
     * 5000/2046 = 2 full columns plus one for the 908 pixel remainder, and mXSize is 3.
     */
    public int mXSize = 0, mYSize = 0; //mXSize and mYSize are the number of tiles in each direction

    public int mFullWidth,mFullHeight; // width and height of the original image

    Executor mExecutor;

    /**
     * One grid cell. It holds the source region to decode, the same region without overlap, and
     * the destination rectangle in tile pixels where the decoded bitmap is drawn. Tiles are
     * recycled through mTilesPool rather than reallocated on each initialization.
     */
    public class Tile  implements PoolObject {
        public Bitmap mBitmap;
        public Rect mLoadingRect                ; // this is used by region decoder
        public Rect mRealDataLoadingRect        ; // this is the real data rect that will be used when cropping. this is never rotated
        public Rect mDrawingRect                ;
        public boolean mDrawnOnce               ;

        public Tile()                           {mDrawnOnce = false; mLoadingRect = new Rect(); mRealDataLoadingRect = new Rect(); mDrawingRect = new Rect();}

        /**
         * The drawing rect starts as (1,1,2047,2047) from initializeInternal. Column 0 and row 0
         * are shifted to start at 0, and the last column and row are shrunk to the remaining image
         * pixels. For example, at scale 1 with width 5000 and 3 columns, the last column's right
         * becomes (1 + 5000 - 2046*2)/1 = 909. If there is only one column, both branches apply
         * and right becomes fullWidth/mScaleDown.
         */
        public void setRectangles_NoRotation(int x, int y){
            if (x==0) { mDrawingRect.left = 0;  mDrawingRect.right  = getTileSize();}
            if (y==0) { mDrawingRect.top = 0;  mDrawingRect.bottom  = getTileSize();}

            if (x==mXSize-1)
                {mDrawingRect.right = (mDrawingRect.left + mFullWidth-getLoadingTileSize()*(mXSize-1))/mScaleDown;}
            if (y==mYSize-1)
                {mDrawingRect.bottom = (mDrawingRect.top + mFullHeight-getLoadingTileSize()*(mYSize-1))/mScaleDown;}
        }
        /**
         * Variant for a 90 degree turn. Columns map to the vertical extent (top/bottom) and the
         * last row maps to the horizontal extent starting at 0. Unlike the unrotated case, only
         * the remainder is divided by mScaleDown.
         */
        public void setRectangles_90CW(int x, int y){
            if ( x==0) {
                mDrawingRect.top = 0;
                mDrawingRect.bottom  = getTileSize();
            }
            if ( x==mXSize-1) {
                mDrawingRect.bottom = mDrawingRect.top + ( (mFullWidth-getLoadingTileSize()*(mXSize-1)) )/mScaleDown;
            }

            if ( y==mYSize-1) {
                mDrawingRect.left  = 0;
                mDrawingRect.right = ( (mFullHeight-getLoadingTileSize()*(mYSize-1)) )/mScaleDown;
            }
        }

        /**
         * Variant for 270 degrees. Row 0 and the last row set the horizontal extent, and the last
         * column sets the vertical extent from 0 to the width remainder divided by mScaleDown.
         */
        public void setRectangles_270CW(int x, int y){
            if (y==0) { mDrawingRect.left = 0;  mDrawingRect.right  = getTileSize();}
            if (x==mXSize-1) {
                mDrawingRect.top  = 0;
                mDrawingRect.bottom = (mFullWidth-getLoadingTileSize()*(mXSize-1))/mScaleDown;
            }
            if (y==mYSize-1) {
                mDrawingRect.right = mDrawingRect.left +  (mFullHeight-getLoadingTileSize()*(mYSize-1))/mScaleDown ;
            }
        }

        /**
         * Variant for 180 degrees. Only the last column and the last row are moved to start at 0,
         * with their size set to the remaining pixels divided by mScaleDown.
         */
        public void setRectangles_180(int x, int y){
            if ( x==mXSize-1) {
                mDrawingRect.left   =   0  ;
                mDrawingRect.right = (mFullWidth -(getLoadingTileSize())*(mXSize-1) )/mScaleDown ;
            }

            if ( y==mYSize-1) {
                mDrawingRect.top  = 0;
                mDrawingRect.bottom =  (mFullHeight-(getLoadingTileSize())*(mYSize-1))/mScaleDown;
            }
        }

        @Override
        public void initializePoolObject() {
            mBitmap = null;
            mLoadingRect.set(0,0,0,0);
            mDrawingRect.set(0,0,0,0);
        }

        @Override
        public void finalizePoolObject() {
            mDrawnOnce = false;
        }
    }
    // scheduled region loads are stored by tile key (see getKey)
    Tile                                            mTiles[][];
    Object                                          mMutex          = new Object();
    /**
     * Only presence matters here. Keys come from getKey, and loads are added by addItemToGet and
     * removed by onRegionLoaded.
     */
    Map<Integer ,Boolean>                           mListOfScheduledRegionDownloads = new HashMap<>();
    /**
     * Pool of 2048x2048 bitmaps shared with the TileReader. recycleBitmaps and
     * recycleBitmapIfNeeded return bitmaps to it.
     */
    public BitmapPool                               mBitmapPool                     = new BitmapPool(TILE_SIZE,TILE_SIZE,POOL_SIZE);
    private boolean                                 mIsInitialized                  = false;
    private int                                     mScaleDown                      = 1;
    /**
     * Counts tiles whose bitmap was set while the slot was empty. It is reset by clearAllBitmaps
     * and recycleBitmaps.
     */
    private                                         int     mNumCachedTiles         = 0;
    ObjectPool                                      mTilesPool                      = new ObjectPool(new TilePoolObjectFactory(),200);
    int                                             mOrientation                    = -1; // invalid orientation

    private boolean                                 mMayLoadTiles;

    private String                                  mPath;

    /**
     * Keeps up to three decoders keyed by path, so switching back to a recent image skips
     * BitmapRegionDecoder.newInstance.
     */
    private RegionDecoderLRUCache<String, BitmapRegionDecoder> mRegionDecoderLRUCache = new RegionDecoderLRUCache<>(3);

    public class RegionDecoderLRUCache<A, B> extends LRUCache<A,B> {

        static final long serialVersionUID = 41L;
        public RegionDecoderLRUCache(int capacity) {
            super(capacity);
        }

        /**
         * Returning true once more than mCapacity entries are held asks the underlying map to drop
         * its eldest entry after an insert.
         */
        @Override protected boolean removeEldestEntry(Map.Entry<A,B> oldest)
        {
            synchronized (this) {
                return size() > mCapacity;
            }
        }
    }
    /**
     * Equals (TILE_SIZE-2)*mScaleDown source pixels, so one region divided by mScaleDown matches
     * getTileSize. For example, at scale 2 this is 4092 source pixels, and 4092/2 = 2046.
     */
    public int getLoadingTileSize() {
        return TILE_SIZE*mScaleDown - 2*mScaleDown;
    }
    public int getTileSize() {
        return TILE_SIZE-2;
    }

    /**
     * Because this is 0, mLoadingRect and mRealDataLoadingRect start identical in
     * initializeInternal.
     */
    public int getTileOverlap() {
        return 0;
    }

    /**
     * Returns null until initialization has finished, and also when the grid is missing or (x, y)
     * lies outside it. A tile without a bitmap is still returned. A region load is queued for it
     * only when loading is allowed and the caller passes mayQueue.
     */
    public Tile getTile(boolean mayQueue, int x, int y, Rect boundingRect, TileReader tileReader, ImageAdapterItem item) {
        Tile t = null;
        if (!mIsInitialized) {
            return null;
        }
        synchronized (mMutex) {
            if (mTiles == null) {
                return null;
            }
            if (mTiles.length - 1 < x) {
                return null;
            }
            Tile tt[] = mTiles[x];

            if (tt.length <= y){
                return null;
            }

            if (tt[y] == null) {
                return null;
            }
            if (mMayLoadTiles && mayQueue && tt[y].mBitmap == null) {
                addItemToGet(x,y,tileReader,item);
            }

            try {
                t = mTiles[x][y];
            } catch (RuntimeException r) {
            }
            return t;
        }
    }

    /**
     * Unlike getTile, this reports true only when the cell has a decoded bitmap.
     */
    public boolean tileExists(int x, int y){
        if (!mIsInitialized) {
            return false;
        }
        synchronized (mMutex) {
            if (mTiles == null) {
                return false;
            }
            if (mTiles.length-1<x){
                return false;
            }
            Tile tt[] = mTiles[x];
            if (tt.length-1<y){
                return false;
            }
            return (tt[y] != null && tt[y].mBitmap != null);
        }

    }

    /**
     * clearAllBitmaps returns early when uninitialized, so it must run before mIsInitialized is
     * cleared, or the bitmaps would not be released.
     */
    public void reset(){
        mPath = "";
        clearAllBitmaps();
        mIsInitialized = false;
        mMayLoadTiles = false;
    }

    // reset forces a new initialization even for the same path and scale
    public void initialize(String path, Integer fullWidth, Integer fullHeight, TileReader tileReader, int scaledown,boolean reset) {
        // A null path is ignored, leaving the current state as is. A non-positive scale or an
        // extension the region decoder does not support resets the manager instead.
        if (path == null) {
            return;
        }
        if (scaledown <= 0){
            reset();
            return;
        }
        if (!CommonFunctions.isRegionDecoderSupportedExtension(CommonFunctions.getExtension(path))){
            reset();
            return;
        }

        // The same path at the same scale is not rebuilt unless reset is true.
        if (mPath != null && mPath.equals(path) && scaledown == mScaleDown && !reset) {
            return;
        }
        mPath = path;
        mScaleDown = scaledown;
        mIsInitialized = false;
        ManagerInitializer initializer = new ManagerInitializer(path,fullWidth,fullHeight,tileReader);
        // A single thread means initializations run one at a time, in the order they were
        // requested.
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(1);
        }
        mExecutor.execute(initializer);
    }

    /**
     * Runs on the executor thread. It first drops pending reader requests so loads for the
     * previous image are not started.
     */
    public void initializeInternal(String path, Integer fullWidth, Integer fullHeight, TileReader tileReader) {
        removeScheduledItems(tileReader);

        Rect imageRect = new Rect();

        // Enabled before the decoder is opened and turned off again in the catch block if opening
        // fails.
        mMayLoadTiles = true;
        try {
            BitmapRegionDecoder decoder = null;
            synchronized (mRegionDecoderLRUCache) {
                if (mRegionDecoderLRUCache.containsKey(path)) {
                    decoder = mRegionDecoderLRUCache.get(path);
                } else {
                    decoder = BitmapRegionDecoder.newInstance(path, false);
                    if (decoder != null) {
                        mRegionDecoderLRUCache.put(path, decoder);
                    }
                }
            }
            tileReader.setDecoder(decoder);
            tileReader.setBitmapPool(mBitmapPool);

        } catch (IOException io) {
            mPath = null;
            mMayLoadTiles =false;
            io.printStackTrace();
        }

        // Bitmaps of the previous grid are released before the grid is replaced, so the full-size
        // mutable ones return to mBitmapPool for reuse.
        recycleBitmaps();

        synchronized (mMutex) {
            mListOfScheduledRegionDownloads.clear();
        }

        // When no size is given, only the image bounds are decoded, without pixel data.
        if (fullHeight != null && fullWidth != null){
            mFullWidth = fullWidth;
            mFullHeight = fullHeight;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path,options);
            mFullHeight = options.outHeight;
            mFullWidth = options.outWidth;
        }

        synchronized (mMutex) {

            // An undecodable image leaves no grid, so getTile, tileExists and clearAllBitmaps all
            // see mTiles as null.
            if (mFullWidth == 0 || mFullHeight == 0) {
                mTiles = null;
                return;
            }

            mXSize = mFullWidth/getLoadingTileSize();
            mYSize = mFullHeight/getLoadingTileSize();

            // one extra tile for the remainder of odd sized images
            if (mFullWidth%getLoadingTileSize() != 0){
                mXSize++;
            }
            if (mFullHeight%getLoadingTileSize() != 0 ){
                mYSize++;
            }
            Tile oldbitmapsTiles[][] = mTiles;

            mTiles = new Tile[mXSize][mYSize];

            // Old tiles go back to mTilesPool before new ones are taken. Every column has the same
            // row count, which is why column 0's length is used for all.
            if (oldbitmapsTiles != null) {
                for (int x1 = 0; x1<oldbitmapsTiles.length; x1++) {
                    for (int y1=0; y1<oldbitmapsTiles[0].length; y1++) {
                        Tile t = oldbitmapsTiles[x1][y1];
                        mTilesPool.freeObject(t);
                    }
                }
            }

            for (int x1 = 0; x1 < mXSize; x1++) {
                for (int y1 = 0; y1 < mYSize; y1++) {
                    final Tile tile = (Tile) mTilesPool.newObject();
                    Rect currentTile = tile.mLoadingRect;
                    // With zero overlap this is the tile's exact source region, and each tile
                    // starts where the previous one ends.
                    currentTile.set(getLoadingTileSize() * x1-getTileOverlap(),
                            getLoadingTileSize() * y1-getTileOverlap(),
                            getLoadingTileSize() * (x1+1)+getTileOverlap(),
                            getLoadingTileSize() * (y1+1)+getTileOverlap());

                    tile.mRealDataLoadingRect.set(
                        getLoadingTileSize() * x1,
                                getLoadingTileSize() * y1,
                        getLoadingTileSize() * (x1+1),
                                getLoadingTileSize() * (y1+1));

                    // Inner tiles draw with a one-pixel offset. setRectangles_NoRotation moves the
                    // first and last column and row.
                    tile.mDrawingRect.set(1,1,getTileSize()+1,getTileSize()+1);

                    if (x1 == 0 )
                    {tile.mLoadingRect.left = 0;}

                    if (y1 == 0 )
                    {tile.mLoadingRect.top = 0;}

                    // the last tiles read to the end of the image
                    if (x1 == mXSize-1)
                    {tile.mLoadingRect.right = mFullWidth; tile.mRealDataLoadingRect.right = mFullWidth;}

                    if (y1 == mYSize -1)
                    {tile.mLoadingRect.bottom = mFullHeight; tile.mRealDataLoadingRect.bottom = mFullHeight;}

                    tile.setRectangles_NoRotation(x1,y1);

                    mTiles[x1][y1] = tile;
                }
            }

        }
    }

    /**
     * Runs under mMutex so that mPath, the loading rect and mScaleDown handed to the reader all
     * belong to the same grid.
     */
    private void addItemToGet(int x, int y, TileReader tileReader, ImageAdapterItem item) {
        int key = getKey(x,y);
        synchronized (mMutex) { // the path must not change while the item is queued
            if (mTiles.length-1<x){ return;}
            Tile tt[] = mTiles[x];

            if (tt.length<y){
                return;
            }

            tileReader.addItemToGet(mPath, tt[y].mLoadingRect,x,y,mScaleDown);
            mListOfScheduledRegionDownloads.put(key,true);
        }
    }

    /**
     * Results for another path, another scale, a grid that no longer exists or out-of-range
     * coordinates are recycled and discarded. This happens when a load finishes after initialize
     * or resetScaleDown has changed state.
     */
    public void onRegionLoaded(Bitmap bitmap, String path, int x, int y, int sampleSize) {
        synchronized (mMutex) { // synchronized as the path and the tiles may change while a region is loading
            if (bitmap == null || mTiles == null || sampleSize != mScaleDown || path == null || !path.equals(mPath)) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                return;
            }

            if (mTiles.length-1<x){
                if (bitmap != null) {
                    bitmap.recycle();
                }
                return;
            }
            Tile tt[] = mTiles[x];

            if (tt.length-1<y){
                if (bitmap != null) {
                    bitmap.recycle();
                }
                return;
            }

            if (tt[y]==null){ return;}

            // The count rises only when an empty slot is filled, so a repeated load of the same
            // tile does not count twice.
            if (tt[y].mBitmap == null) {
                mNumCachedTiles++;
            }
            mTiles[x][y].mBitmap = bitmap;
            mListOfScheduledRegionDownloads.remove(getKey(x,y));
        }
    }

    /**
     * Gives distinct keys as long as y stays below 500. For example, (2, 3) gives 1003.
     */
    private int getKey(int x, int y) {
        return x*500+y;
    }

    private void removeScheduledItems(TileReader tileReader){
        tileReader.clearScheduledItems();
    }

    /**
     * Unlike recycleBitmaps, every bitmap is recycled outright rather than returned to the pool.
     * It does nothing before initialization has completed.
     */
    public void clearAllBitmaps(){
        synchronized (mMutex) {
            if (!mIsInitialized) {
                return;
            }
            if (mTiles == null) {return;}
            for (int x=0; x<mXSize; x++) {
                for (int y=0; y<mYSize; y++) {
                    Bitmap b = mTiles[x][y].mBitmap;
                    if (b != null) {
                        b.recycle();
                    }
                    mTiles[x][y].mBitmap = null;
                }
            }
            mNumCachedTiles = 0;
        }
    }
    public void recycleBitmaps(){
        synchronized (mMutex) {
            if (mTiles == null) {
                return;
            }
            // Empty cells are skipped, so this also works on a partly filled grid.
            for (int x=0; x<mXSize; x++){
                for (int y=0; y<mYSize; y++)
                    {
                        if (mTiles[x][y] == null){
                            continue;
                        }
                        if (mTiles[x][y].mBitmap != null) {

                            // full sized mutable tiles go back to the pool, the rest is recycled
                            if (mTiles[x][y].mBitmap.isMutable() && mTiles[x][y].mBitmap.getWidth() == BitmapTilesManager.TILE_SIZE && mTiles[x][y].mBitmap.getHeight() == BitmapTilesManager.TILE_SIZE){
                                mBitmapPool.recycle(mTiles[x][y].mBitmap);
                            } else {
                                mTiles[x][y].mBitmap.recycle();

                            }
                        }
                        mTiles[x][y].mBitmap = null;
                    }
            }
            mNumCachedTiles = 0;
        }
    }
    public boolean mayLoadTiles() {
        return mMayLoadTiles;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public int getScaleDown(){
        return mScaleDown;
    }

    /**
     * Bitmaps are released only while the count is at or above MAX_CACHED_TILES (80). Below that,
     * the tile keeps its bitmap. The caller must pass coordinates inside the current grid.
     */
    public void recycleBitmapIfNeeded(int xNum, int yNum) {
        synchronized (mMutex) {
            Bitmap b = mTiles[xNum][yNum].mBitmap;
            if (mNumCachedTiles >= MAX_CACHED_TILES) {
                mBitmapPool.recycle(b);
                mTiles[xNum][yNum].mBitmap = null;
                mNumCachedTiles--;
            }
        }
    }

    /**
     * A changed scale makes every decoded and queued region wrong for the new size, so the reader
     * queue, the scheduled map and all bitmaps are cleared before the new scale is stored.
     */
    public void resetScaleDown(int scaleDown, TileReader tileReader) {
        if (scaleDown != mScaleDown){
            removeScheduledItems(tileReader);
            synchronized (mMutex) {
                mListOfScheduledRegionDownloads.clear();
            }
            clearAllBitmaps();
            mScaleDown = scaleDown;
        }
    }

    public class TilePoolObjectFactory implements PoolObjectFactory {

        @Override
        public PoolObject createPoolObject() {
            return new Tile();
        }
    }

    /**
     * Holds the arguments of one initialize call for the executor thread.
     */
    public class ManagerInitializer implements Runnable{
        TilesManagerListener mListener;
        TileReader mTileReader;
        String mPath;
        Integer mFullHeight, mFullWidth;
        int mOrientation;

        public ManagerInitializer(String path, Integer fullWidth, Integer fullHeight, TileReader tileReader) {
            mTileReader     = tileReader;
            mPath           = path;
            mFullHeight     = fullHeight;
            mFullWidth      = fullWidth;
        }

        @Override
        public void run() {
            initializeInternal(mPath,mFullWidth,mFullHeight,mTileReader);
            // The flag is set only after the grid is built, so getTile and tileExists report
            // nothing while initializeInternal is running.
            mIsInitialized = true;
            Intent intent = new Intent();
            intent.setAction("com.dordavio.quicksimplegallery.finishedInitializingBitmapTilesManager");
            // Receivers of this action learn that tiles can now be requested.
            LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(intent);
        }
    }

    public interface TilesManagerListener {
        void onInitialized();
    }
}
