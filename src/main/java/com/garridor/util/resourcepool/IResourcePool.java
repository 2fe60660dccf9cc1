package com.garridor.util.resourcepool;

import com.garridor.util.TimeoutException;

import java.util.List;

/*
 * A resource pool is used to limit the concurrent usage
 * of a certain resource (for example the number of simultaneous
 * calls on a voice channel).
 * 
 * Each resource is identified by an integer ID and is managed
 * by a <code>ResourceHandle</code> object. Access to all objects
 * created in this pool can be prioritized by setting a lock priority.
 */
public interface IResourcePool {
	/**
	 * Essentially, calls reserveVoiceResource(resourceId, false, timeoutSeconds)
	 */
	public ResourceHandle reserveResource(int resourceId) throws TimeoutException;

	/**
	 * @param resourceId The id that uniquely identifies the reservation
	 * @param highPriority If set to true, the reservation will happen before all other reservations
	 * @param timeoutSecs How long to wait for a reservation
	 * @return A <code>ResourceHandle</code> used to identify the reservation
	 * @throws TimeoutException If no <code>ResourceHandle</code> could be reserved within the timeout
	 */
	public ResourceHandle reserveVoiceResource(int resourceId, boolean highPriority, int timeoutSecs) throws TimeoutException;

	/**
	 * @param resourceId the ID for the resource which is to be released
	 */
	public void releaseResource(int resourceId);
	
	/**
	 * Essentially idempotent release
	 */
	public void ensureResourceClosed(int resourceId);

	/**
	 * @return The number of <code>ResourceHandle<code> that are currently not assigned
	 */
	public int availableResources();

	/**
	 * Gets the maximum number of resources available in the pool
	 */
	public int maxResources();

	/**
	 * Set the maximum number of resources available in the pool
	 */
	public void setMaxSize(int maxSize);

	/**
	 * @return A <code>List<code> containing all the <code>ResourceHandle</code>s currently assigned
	 */
	public List inUseResources();

	/**
	 * Release all resources
	 */
	public void clear();

	/**
	 * @param poolName Name to be used for loggin purposes
	 */
	public void setName(String poolName);

	/**
	 * @return The number of <code>ResourceHandle</code>s in use over the maximum number of resources
	 */
	public String usage();

	/**
	 * Tells the pool that it should expect to create a resource very soon.
	 * This can be used to keep a store of resources that the pool will keep in cache.
	 */
	public void willBeAllocatingResource(int hint);

	/**
	 * Add a poolListener. It will be notified if the pool reclaims a resourceHandle
	 */
	public void addPoolListener(IResourcePoolListener listener);

	/**
	 * Sentinel passed straight to Mutex as its size when the PoolSize setting reads
	 * LICENSED_MAXIMUM. It is negative, so a Mutex built from it starts with a negative free count
	 * and acquires block.
	 */
	public static final int AUTO_SIZE = -41732;			// A semaphore size used when PoolSize is LICENSED_MAXIMUM
	/**
	 * Matched against the PoolSize setting, ignoring letter case.
	 */
	public static final String LICENSED_MAXIMUM = "LICENSED_MAXIMUM";
	/**
	 * Converted to milliseconds as an int: 3600 * 1000 = 3,600,000. It is the pool's field default
	 * and also the fallback when ReclaimSeconds has no value.
	 */
	public static final int DEFAULT_RECLAIM_SECONDS = 60 * 60; // 1 hour
}
