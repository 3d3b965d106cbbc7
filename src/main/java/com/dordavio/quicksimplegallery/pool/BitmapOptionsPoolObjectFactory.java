package com.dordavio.quicksimplegallery.pool;

/**
 * Creates bitmap options pool objects.
 */
public class BitmapOptionsPoolObjectFactory implements PoolObjectFactory
{

	@Override
	public PoolObject createPoolObject() 
	{
		// Every call makes a fresh object; reuse is left to the pool.
		return new BitmapOptionsPoolObject();
	}

}
