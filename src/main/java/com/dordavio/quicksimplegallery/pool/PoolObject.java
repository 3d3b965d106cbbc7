package com.dordavio.quicksimplegallery.pool;

/**
 * An interface that an item has to implement to be put in an object pool
 */
public interface PoolObject
{
	/**
	 * Notifies an object that it is being put into the store
	 */
	public void finalizePoolObject();
	
	/**
	 * Notifies an object that it is being used again.
	 */
	public void initializePoolObject();
}
