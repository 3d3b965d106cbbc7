package com.dordavio.quicksimplegallery.pool;

import java.util.ArrayList;

/**
 * Keeps released objects for reuse, up to a maximum number. Objects come from the factory when
 * the pool is empty. Safe to use from several threads.
 */
public class ObjectPool
{
	private final PoolObjectFactory mFactory;
	private final int mMaxSize;
	private final ArrayList<PoolObject> mFreeObjects = new ArrayList<>();

	public ObjectPool(PoolObjectFactory factory, int maxSize)
	{
		mFactory = factory;
		mMaxSize = maxSize;
	}

	/**
	 * Takes a released object, or makes a new one, and initializes it for use.
	 */
	public PoolObject newObject()
	{
		PoolObject object = null;
		synchronized (mFreeObjects)
		{
			if (!mFreeObjects.isEmpty())
			{
				object = mFreeObjects.remove(mFreeObjects.size() - 1);
			}
		}

		if (object == null)
		{
			object = mFactory.createPoolObject();
		}

		object.initializePoolObject();
		return object;
	}

	/**
	 * Finalizes a released object and keeps it while the pool has room.
	 */
	public void freeObject(PoolObject object)
	{
		if (object == null)
			return;

		object.finalizePoolObject();
		synchronized (mFreeObjects)
		{
			if (mFreeObjects.size() < mMaxSize && !mFreeObjects.contains(object))
			{
				mFreeObjects.add(object);
			}
		}
	}
}
