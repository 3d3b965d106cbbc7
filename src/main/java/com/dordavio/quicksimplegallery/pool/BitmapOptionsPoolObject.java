package com.dordavio.quicksimplegallery.pool;

import android.graphics.BitmapFactory;

/**
 * A BitmapFactory.Options object that can be stored in an object pool
 */
public class BitmapOptionsPoolObject extends BitmapFactory.Options implements PoolObject
{
	/**
	 * Shuts down an item when it is released back through the object pool
	 */
	@Override
	public void finalizePoolObject() 
	{
	    // A released options object must not hand an old bitmap to a later decode, and must decode
	    // at full size again.
	    this.inBitmap = null;
	    this.inSampleSize = 1;
	}

	/**
	 * A default constructor for the pool
	 */
	public BitmapOptionsPoolObject()
	{
		
	}

	/**
	 * Initializes an object for use when being taken from the pool
	 */
	@Override
	public void initializePoolObject() 
	{
	}
}
