package com.garridor.util.resourcepool;

import com.garridor.util.IProperty;
import com.garridor.util.IPropertyChangeListener;
import com.garridor.util.TimeoutException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A ResourcePool is a thread-safe way of sharing limited resources.
 * Only a fixed number of resources may be allocated at the same time.
 * This ResourcePool is implemented in such a manner that the first requestor for
 * a resource is if possible the first to get one, providing Fairness.
 */
public class FairResourcePool implements IResourcePool {
	/**
	 * @param size Max number of resources in the pool
	 * @param timeoutSeconds How long a client will block on resourceSelection
	 * @param reclaimSeconds How long a client may have a resource checked out before losing it
	 */
	public FairResourcePool(int size, int timeoutSeconds, int reclaimSeconds) {
		// Permits start equal to size. Each pool starts its own reclaim thread, which is a daemon,
		// so it does not keep the JVM alive.
		this.semaphore = new Mutex(size);
		this.timeoutSeconds = timeoutSeconds;
		this.reclaimSeconds = reclaimSeconds;
		ReclaimThread reclaimer = new ReclaimThread();
		reclaimer.setDaemon(true);
		reclaimer.start();
	}

	/**
	 * Create a resource pool that reads its settings from the specified config (PoolSize, TimeoutSeconds, ReclaimSeconds)
	 */
	public FairResourcePool(IProperty config) {
		int size;
		// LICENSED_MAXIMUM, in any letter case, selects the AUTO_SIZE sentinel instead of a
		// number.
		if(config.getProperty("PoolSize").equalsIgnoreCase(IResourcePool.LICENSED_MAXIMUM)) {
			size = IResourcePool.AUTO_SIZE;
		} else {
			size = config.getIntProperty("PoolSize");
		}
		
		this.semaphore = new Mutex(size);
		
		// When absent, timeoutSeconds stays 0 (wait indefinitely) and reclaimSeconds keeps
		// DEFAULT_RECLAIM_SECONDS.
		if(config.existsProperty("TimeoutSeconds")) {
			this.timeoutSeconds = config.getIntProperty("TimeoutSeconds", 0);
		}
		
		if(config.existsProperty("ReclaimSeconds")) {
			this.reclaimSeconds = config.getIntProperty("ReclaimSeconds", DEFAULT_RECLAIM_SECONDS);
		}
		
		IPropertyChangeListener changeListener = new IPropertyChangeListener() {
			@Override
			public void propertyChanged(IProperty parentNode, String propertyName) {
				// Updates run under the pool monitor, and negative values are logged and ignored.
				// Timeout and reclaim changes only affect later reservations, because existing
				// entries already carry their reclaim time.
				synchronized(FairResourcePool.this) {
					int newValue = parentNode.getIntProperty(propertyName);
					if(propertyName.equalsIgnoreCase("PoolSize")) {
						if(newValue >= 0) {
							FairResourcePool.this.logger.info("[" + FairResourcePool.this.name + "] Resizing resource pool size from " + FairResourcePool.this.semaphore.getMaxSize() + " to " + newValue);
							// Shrinking below current use can drive the free count negative. With
							// 5 of 10 in use and a new size of 3, the count becomes -2, so new
							// reservations wait for two more releases.
							FairResourcePool.this.setMaxSize(newValue);
						} else {
							FairResourcePool.this.logger.warn("[" + FairResourcePool.this.name + "] Cannot resize resource pool to " + newValue);
						}
					} else if(propertyName.equalsIgnoreCase("TimeoutSeconds")) {
						if(newValue >= 0) {
							FairResourcePool.this.logger.info("[" + FairResourcePool.this.name + "] Changing timeout seconds from " + FairResourcePool.this.timeoutSeconds + " to " + newValue + " for all new reservations");
							FairResourcePool.this.timeoutSeconds = newValue;
						} else {
							FairResourcePool.this.logger.warn("[" + FairResourcePool.this.name + "] Cannot change timeout to " + newValue);
						}
					} else if(propertyName.equalsIgnoreCase("ReclaimSeconds")) {
						if(newValue >= 0) {
							FairResourcePool.this.logger.info("[" + FairResourcePool.this.name + "] Changing reclaim seconds from " + FairResourcePool.this.reclaimSeconds + " to " + newValue + " for all new reservations");
							FairResourcePool.this.reclaimSeconds = newValue;
						} else {
							FairResourcePool.this.logger.warn("[" + FairResourcePool.this.name + "] Cannot change reclaim seconds to " + newValue);
						}
					}
				}
			}
		};
		
		config.addChangeListener("PoolSize", changeListener);
		config.addChangeListener("TimeoutSeconds", changeListener);
		config.addChangeListener("ReclaimSeconds", changeListener);
		
		ReclaimThread reclaimer = new ReclaimThread();
		reclaimer.setDaemon(true);
		reclaimer.start();
	}

	/**
	 * Add a poolListener. It will be notified if the pool reclaims a resourceHandle
	 */
	@Override
	public synchronized void addPoolListener(IResourcePoolListener listener) {
		poolListeners.add(listener);
	}

	@Override
	public void setMaxSize(int maxSize) {
		semaphore.setMaxSize(maxSize);
	}

	/**
	 * Reserves a resource, blocking only for timeoutSeconds.
	 * If the request takes longer than timeoutSeconds a TimeoutException is thrown.
	 * For blocking indefinitely use 0 as the timeout
	 */
	@Override
	public ResourceHandle reserveResource(int resourceId) throws TimeoutException {
		return reserveVoiceResource(resourceId, false, this.timeoutSeconds);
	}

	/**
	 * tries to reserve a resource without blocking.
	 * @return a resource if it could be reserved immediately. Null if not.
	 */
	public ResourceHandle tryReserve(int resourceId) {
		// Takes a permit only if one is free beyond the queued waiters. If no handle comes back,
		// the permit is returned so the count stays in step with checkedOut.
		if(semaphore.tryAquire()) {
			ResourceHandle resource = safeAquire(resourceId);
			if(resource == null) {
				semaphore.release();
			}
			return resource;
		}
		return null;
	}

	/**
	 * Reserves a resource, blocking at most timeoutSecs.
	 * If highPriority is true, the reservation request is placed at the start of the queue
	 */
	@Override
	public ResourceHandle reserveVoiceResource(int resourceId, boolean highPriority, int timeoutSecs) throws TimeoutException {
		logger.debug("[" + name + "] About to reserve ResourceHandle.  Currently " + usage() + " resources are in use.");

		// if this operation blocks, it is better that no one else trys too - so lets try to reclaim now
		tryToReclaim();

		// now wait to get through the semaphore
		try {
			// Seconds become milliseconds, and 0 or less waits indefinitely. A TimeoutException
			// from the semaphore propagates unchanged; an interrupt is turned into one below.
			semaphore.aquire(timeoutSecs * 1000, highPriority);

			ResourceHandle resource = safeAquire(resourceId);
			if(resource == null) {
				semaphore.release();
			}
			logger.debug("[" + name + "] Successfully reserved ResourceHandle with ID=" + resourceId + ".  Currently " + usage() + " resources are in use.");
			return resource;
		} catch (InterruptedException ex) {
			logger.error("[" + name + "] Interrupted while waiting for lock.", ex);
			throw new TimeoutException();
		}
	}

	@Override
	public int availableResources() {
		return semaphore.available();
	}

	@Override
	public int maxResources() {
		return semaphore.getMaxSize();
	}

	@Override
	public synchronized List inUseResources() {
		// Returns a new list, so callers can iterate without holding the pool lock.
		ArrayList ret = new ArrayList(checkedOut.size());
		ListIterator iter = checkedOut.listIterator();
		while(iter.hasNext()) {
			TimedPair pair = (TimedPair)iter.next();
			ret.add(pair.resource);
		}
		return ret;
	}

	/**
	 * Gets the number of waiters for a resourceHandle
	 */
	public int waiterCount() {
		return semaphore.waiterCount();
	}

	@Override
	public synchronized String usage() {
		// Counts only checked-out handles, so reclaimed ones no longer appear.
		int used = checkedOut.size();
		return "" + used + "/" + semaphore.getMaxSize();
	}

	@Override
	public void willBeAllocatingResource(int resourceId) {
		// This currently does nothing
	}

	/**
	 * Pops an idle handle or creates one, then records it as checked out under resourceId. A
	 * second reservation with the same id replaces the id mapping.
	 */
	private synchronized ResourceHandle safeAquire(int resourceId) {
		//Get or construct a resource
		ResourceHandle resource = findOrCreateVoiceResource();

		//Associate resourceId with resource
		assignResource(resource, resourceId);

		return resource;
	}

	private synchronized void assignResource(ResourceHandle resource, int resourceId) {
		idToResource.put(new Integer(resourceId), resource);
		resource.setResourceId(resourceId);
		// Each entry is appended with now + reclaimSeconds, so while reclaimSeconds is unchanged
		// checkedOut stays ordered by due time. The default of 3600 s gives 3,600,000 ms.
		TimedPair pair = new TimedPair(System.currentTimeMillis() + reclaimSeconds*1000, resource);
		checkedOut.addLast(pair);
	}

	private synchronized ResourceHandle findOrCreateVoiceResource() {
		ResourceHandle resource;
		if(available.size() > 0) {
			// Idle handles are reused oldest first.
			resource = (ResourceHandle)available.removeFirst();
		} else {
			resource = new ResourceHandle();
		}
		return resource;
	}

	private synchronized void releaseVoiceResource(ResourceHandle resource) {
		if(resource != null) {
			idToResource.remove(new Integer(resource.getResourceId()));

			// The permit is released only if the handle was still checked out. A repeated release,
			// or one after a reclaim, therefore does not free a second permit.
			boolean removed = false;
			ListIterator iter = checkedOut.listIterator();
			while(iter.hasNext()) {
				TimedPair pair = (TimedPair) iter.next();
				if(pair.resource == resource) {
					iter.remove();
					removed = true;
					break;
				}
			}
			
			if(removed) {
				available.addLast(resource);
				semaphore.release();
				logger.debug("[" + name + "] Released voice resource with VoiceResourceID=" + resource.getResourceId() + ".  Now there are " + usage() + " in use");
			} else {
				logger.warn("[" + name + "] Attempted to release non-checked-out resource " + resource.getResourceId() + " (possibly already reclaimed?)");
			}
		} else {
			logger.warn("[" + name + "] Attempted to release null resource: no action taken");
		}
	}

	private void tryToReclaim() {
		ArrayList listenersCopy = null;
		ArrayList reclaimedResources = null;
		
		// Only the head of checkedOut is examined. The loop stops at the first entry not yet due,
		// and entries behind it wait for a later pass.
		synchronized(this) {
			if(checkedOut.size() > 0) {
				TimedPair pair = (TimedPair)checkedOut.getFirst();
				while(pair != null && pair.reclaimTime <= System.currentTimeMillis()) {
					// Reclaimed handles are not returned to available, so later reservations
					// create new ones.
					checkedOut.removeFirst();
					// The id may by now map to a newer reservation, which keeps its mapping.
					if(idToResource.get(new Integer(pair.resource.getResourceId())) == pair.resource) {
						idToResource.remove(new Integer(pair.resource.getResourceId()));
					}
					
					logger.warn("[" + name + "] Reclaiming ResourceHandle after timeout: " + pair.resource.getResourceId() + ".  Now there are " + usage() + " in use");
					
					if(listenersCopy == null) {
						listenersCopy = new ArrayList(poolListeners);
					}
					if(reclaimedResources == null) {
						reclaimedResources = new ArrayList();
					}
					
					reclaimedResources.add(pair.resource);
					
					semaphore.release();
					
					if(checkedOut.size() > 0) {
						pair = (TimedPair)checkedOut.getFirst();
					} else {
						pair = null;
					}
				}
			}
		}
		
		// Listeners are called outside the lock, using a snapshot taken under it. Each failure is
		// logged so the remaining notifications still run.
		if(listenersCopy != null) {
			Iterator listenerIter = listenersCopy.iterator();
			while(listenerIter.hasNext()) {
				IResourcePoolListener poolListener = (IResourcePoolListener)listenerIter.next();
				Iterator resourceIter = reclaimedResources.iterator();
				while(resourceIter.hasNext()) {
					ResourceHandle resource = (ResourceHandle)resourceIter.next();
					try {
						poolListener.reclaimed(resource.getResourceId());
					} catch (Throwable ex) {
						logger.error("[" + name + "] Error notifying poolListener of reclaim of " + resource.getResourceId(), ex);
					}
				}
			}
		}
	}
	
	public synchronized void resetReclaimTimer(int resourceId) {
		ResourceHandle resource = (ResourceHandle)idToResource.get(new Integer(resourceId));
		if(resource != null) {
			ListIterator iter = checkedOut.listIterator();
			while(iter.hasNext()) {
				TimedPair pair = (TimedPair) iter.next();
				// Moves the entry to the tail with a fresh deadline, keeping the list ordered by
				// due time. Unknown ids are ignored.
				if(pair.resource == resource) {
					iter.remove();
					pair.reclaimTime = System.currentTimeMillis() + reclaimSeconds*1000;
					checkedOut.addLast(pair);
					return;
				}
			}
		}
	}
	
	@Override
	public synchronized void releaseResource(int resourceId) {
		ResourceHandle resource = (ResourceHandle)idToResource.get(new Integer(resourceId));
		if(resource != null) {
			releaseVoiceResource(resource);
		} else {
			logger.warn("[" + name + "] Attempted to release resource by non-existant ID " + resourceId + " (possibly already reclaimed?)");
		}
	}
	
	@Override
	public synchronized void ensureResourceClosed(int resourceId) {
		// Unlike releaseResource, an unknown id is ignored without a warning.
		ResourceHandle resource = (ResourceHandle)idToResource.get(new Integer(resourceId));
		if(resource != null) {
			releaseVoiceResource(resource);
		}		
	}

	@Override
	public synchronized void clear() {
		// Every checked-out handle goes back to idle and its permit is released. Listeners are not
		// told.
		Iterator iter = checkedOut.iterator();
		while(iter.hasNext()) {
			TimedPair pair = (TimedPair)iter.next();
			available.addLast(pair.resource);
			semaphore.release();
			iter.remove();
		}
		idToResource.clear();
	}

	@Override
	public void setName(String poolName) {
		this.name = poolName;
	}

	private LinkedList available = new LinkedList();
	private LinkedList checkedOut = new LinkedList();
	private int reclaimSeconds = DEFAULT_RECLAIM_SECONDS;
	private int timeoutSeconds = 0;	// 0 - block indefinitely

	private Mutex semaphore;
	private Map idToResource = new HashMap();
	private String name = "Unnamed";
	private List poolListeners = new ArrayList(2);

	protected Logger logger = Logger.getLogger(getClass());

	// A separate thread to periodically check and forcibly reclaim resources
	private final class ReclaimThread extends Thread {
		@Override
		public void run() {
			try {
				while(true) {
					// Checks once a second, so a due resource can be reclaimed up to about one
					// second late. An interrupt ends the loop for good.
					Thread.sleep(1000L);
					tryToReclaim();
				}
			} catch (InterruptedException ex) {
				logger.error("ReclaimThread interrupted, aborting");
			}
		}
	}

	/**
	 * Object to pair up the reclaimTime with the voiceResource
	 */
	private final class TimedPair {
		long reclaimTime;
		ResourceHandle resource;

		TimedPair(long reclaimTime, ResourceHandle resource) {
			this.reclaimTime = reclaimTime;
			this.resource = resource;
		}

		/**
		 * Pairs compare by handle only, ignoring reclaim time.
		 */
		@Override
		public boolean equals(Object obj) {
			return resource.equals(((TimedPair)obj).resource);
		}
	}
}
