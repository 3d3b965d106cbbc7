package com.dordavio.quicksimplegallery.pool;

/**
 * Something capable of creating a pooled object
 */
public interface PoolObjectFactory
{
	/**
	 * Creates the pooled object type
	 */
	public PoolObject createPoolObject();
}
