package com.dordavio.quicksimplegallery.pool;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Keeps given-back bitmaps for reuse (for example as BitmapFactory.Options.inBitmap), up to a
 * maximum number. A pool made with a width and height keeps only bitmaps of that size. Bitmaps
 * that do not fit are recycled. Safe to use from several threads.
 */
public class BitmapPool
{
	private final int mWidth;
	private final int mHeight;
	private final int mMaxSize;
	private final ArrayList<Bitmap> mBitmaps = new ArrayList<>();

	public BitmapPool(int maxSize)
	{
		this(0, 0, maxSize);
	}

	public BitmapPool(int width, int height, int maxSize)
	{
		mWidth = width;
		mHeight = height;
		mMaxSize = maxSize;
	}

	/**
	 * Takes any pooled bitmap out of the pool, or null when it is empty.
	 */
	public synchronized Bitmap getBitmap()
	{
		if (mBitmaps.isEmpty())
			return null;

		return mBitmaps.remove(mBitmaps.size() - 1);
	}

	/**
	 * Takes a pooled bitmap of exactly this size out of the pool, or null when there is none.
	 */
	public synchronized Bitmap getBitmap(int width, int height)
	{
		for (int i = mBitmaps.size() - 1; i >= 0; i--)
		{
			Bitmap bitmap = mBitmaps.get(i);
			if (bitmap.getWidth() == width && bitmap.getHeight() == height)
			{
				return mBitmaps.remove(i);
			}
		}

		return null;
	}

	/**
	 * Gives a bitmap back. It is kept while the pool has room (and, for a sized pool, when it has
	 * the pool's size); otherwise it is recycled.
	 */
	public synchronized void recycle(Bitmap bitmap)
	{
		if (bitmap == null || bitmap.isRecycled() || mBitmaps.contains(bitmap))
			return;

		boolean fits = mWidth == 0 || (bitmap.getWidth() == mWidth && bitmap.getHeight() == mHeight);
		if (fits && mBitmaps.size() < mMaxSize)
		{
			mBitmaps.add(bitmap);
		}
		else
		{
			bitmap.recycle();
		}
	}

	/**
	 * Recycles every pooled bitmap and empties the pool.
	 */
	public synchronized void clearPool()
	{
		for (Bitmap bitmap : mBitmaps)
		{
			bitmap.recycle();
		}
		mBitmaps.clear();
	}
}
