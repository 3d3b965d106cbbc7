/*
 * Decodes tiles of one image on its own HandlerThread with a BitmapRegionDecoder. addItemToGet
 * puts each request at the front of a shared queue and posts a runnable; getBitmaps then drains
 * the queue on the handler thread. Each drained request is skipped if its tile already exists,
 * otherwise decoded, handed to BitmapTilesManager, reported to ViewImageActivity on the UI thread,
 * and returned to the object pool. The thread must be started before init, and the decoder and
 * pool set before requests arrive.
 */
package com.dordavio.quicksimplegallery.classes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;

import com.dordavio.quicksimplegallery.activity.ViewImageActivity;
import com.dordavio.quicksimplegallery.pool.BitmapPool;
import com.dordavio.quicksimplegallery.pool.ObjectPool;
import com.dordavio.quicksimplegallery.pool.PoolObject;
import com.dordavio.quicksimplegallery.pool.PoolObjectFactory;

import java.util.ArrayList;

public class TileReader extends HandlerThread  {
	RegionsQueue regionsQueue = new RegionsQueue();
	public BitmapTilesManager mTilesManager = new BitmapTilesManager();
	Handler mHandler;
	Activity mActivity;
	long mLastCallOnTileLoaded = 0L;
	BitmapPool mBitmapPool;

	/**
	 * Reuses request objects instead of allocating one per tile; the pool is created with 50.
	 */
	ObjectPool mRegionToLoadPool = new ObjectPool(new RegionToLoadPoolObjectFactory(),50);

	public TileReader(Activity activity) {
		super("TileReader");
		mActivity = activity;
	}

	BitmapRegionDecoder mDecoder;

	public void setDecoder(BitmapRegionDecoder decoder) {
		mDecoder = decoder;
	}

	public void setBitmapPool(BitmapPool bitmapPool)  {
		mBitmapPool = bitmapPool;
	}

	/**
	 * One runnable is posted per request, but each run drains the whole queue, so later runs find
	 * it empty and return at once.
	 */
	Runnable mGetBitmapsRunnable = () -> getBitmaps();

	public void getBitmaps() {
		while (true) {
			RegionToLoad regionToLoad;
			// Only the removal is locked; decoding runs outside the lock so addItemToGet is not
			// held up.
			synchronized (regionsQueue.listOfPhotos) {
				if (regionsQueue.listOfPhotos.size()==0)
					return;
				regionToLoad = regionsQueue.listOfPhotos.get(0);
				regionsQueue.listOfPhotos.remove(0);
			}

			if (mTilesManager.tileExists(regionToLoad.xTile,regionToLoad.yTile)) {
				continue;
			}

			if (regionToLoad==null)
				continue;

			Bitmap bitmap = null;
			try {
				bitmap = CommonFunctions.getBitmapRegion(regionToLoad.region, mDecoder, mBitmapPool, regionToLoad.orientation, regionToLoad.scaleDown);
			} catch (OutOfMemoryError e) {
				mTilesManager.clearAllBitmaps();
			} catch (Exception e) {
				e.printStackTrace();
			}

			//Notify we have been handed a new tile
			mTilesManager.onRegionLoaded(bitmap, regionToLoad.fullPath, regionToLoad.xTile, regionToLoad.yTile, regionToLoad.scaleDown);

			// Time of the most recent tile delivery.
			mLastCallOnTileLoaded = System.currentTimeMillis();

			// Only a ViewImageActivity host is told a tile arrived, and the call runs on its UI
			// thread.
			if (mActivity instanceof ViewImageActivity) {
				mActivity.runOnUiThread(() -> ((ViewImageActivity) mActivity).onTileLoaded());
			}

			// Returns the request object so addItemToGet can reuse it.
			mRegionToLoadPool.freeObject(regionToLoad);
		}
	}

	/**
	 * getLooper waits for the looper of a started thread and returns null if the thread is not
	 * alive, so start must come before this call.
	 */
	public void init() {
		mHandler = new Handler(this.getLooper());
	}


	/**
	 * Newest requests go to index 0 and are decoded first, so the most recently asked-for tiles
	 * load before older ones. Needs init to have set mHandler.
	 */
	public void addItemToGet(String path, Rect region, int xTile, int yTile, int scaleDown) {
		synchronized (regionsQueue.listOfPhotos) {
			RegionToLoad regionToLoad = (RegionToLoad) mRegionToLoadPool.newObject();
			regionToLoad.set(path,region,xTile,yTile, scaleDown);
			regionsQueue.listOfPhotos.add(0,regionToLoad);
		}
		mHandler.post(mGetBitmapsRunnable);

	}

	//Clear queue of photos to be loaded
	public void clearScheduledItems() {
		synchronized (regionsQueue.listOfPhotos) {
			regionsQueue.listOfPhotos.clear();
		}
	}

	/**
	 * Empties the bitmap pool, drops all loaded tiles and discards pending requests.
	 */
	public void clearTiles() {

		if (mBitmapPool != null) {
			mBitmapPool.clearPool();
		}
		mTilesManager.clearAllBitmaps();
		//Clean queue of items to get
		synchronized (regionsQueue.listOfPhotos) {
			regionsQueue.listOfPhotos.clear();
		}
	}

	class RegionsQueue {
		private final ArrayList<RegionToLoad> listOfPhotos = new ArrayList<>();

		/**
		 * Linear scan that returns the first match or null; it takes no lock, so callers sharing
		 * the list must hold listOfPhotos.
		 */
		public RegionToLoad getPhotoByPath(String path) {
			for (int z=0;z<listOfPhotos.size();z++) {
				if (listOfPhotos.get(z).fullPath.equals(path)) {
					return listOfPhotos.get(z);
				}
			}
			return null;
		}
		public void clean(String path) {
			// The index moves on only when nothing was removed, since a removal shifts the next
			// element into slot z.
			for (int z=0;z<listOfPhotos.size();) {
				if (listOfPhotos.get(z).fullPath.equals(path)) {
					RegionToLoad regionToRemove =listOfPhotos.get(z);
					listOfPhotos.remove(z);
				} else {
					z++;
				}
			}
		}
	}

	private class RegionToLoad implements PoolObject {
		public String fullPath;
		public Rect region;
		public int xTile;
		public int yTile;
		public int scaleDown = 1;
		public int orientation;

		public void set(String fullPath, Rect region, int xTile, int yTile, int scaleDown) {
			this.fullPath = fullPath;
			// Stores a copy of the rectangle, so the caller may reuse its own Rect.
			this.region = new Rect(region);
			this.xTile = xTile;
			this.yTile = yTile;
			this.scaleDown = scaleDown;
		}

		/**
		 * No reset on reuse; set overwrites the request fields each time.
		 */
		@Override
		public void initializePoolObject() {

		}

		@Override
		public void finalizePoolObject() {

		}
	}

	public class RegionToLoadPoolObjectFactory implements PoolObjectFactory {
		@Override
		public PoolObject createPoolObject() {
			return new RegionToLoad();
		}
	}
}
