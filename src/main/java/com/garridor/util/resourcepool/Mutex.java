package com.garridor.util.resourcepool;

import com.garridor.util.TimeoutException;

import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * A more flexible mutex than the std. One.
 * Employs a fair strategy in granting locks.
 */
public class Mutex {
	/**
	 * Waits, notifications and the counters below use locker as their monitor.
	 */
	private Object locker = new Object();
	private Logger logger = Logger.getLogger(getClass());
	private int maxSize;
	private int available;
	/**
	 * Queue of blocked threads. Only the head may take a permit, so grants go first-come, except
	 * for highPriority calls, which join at the front.
	 */
	private LinkedList waiters = new LinkedList();

	/**
	 * @param size Maximum number of aquire calls that will return without another call to release
	 */
	public Mutex(int size) {
		// Size is not checked. A negative size gives a negative free count, and acquires block
		// until enough releases arrive.
		this.maxSize = size;
		this.available = size;
	}

	/**
	 * @param size Maximum number of aquire calls that will return at the same time
	 * @param initiallyAvailable The initial number of aquire calls that will return at the same time
	 */
	public Mutex(int size, int initiallyAvailable) {
		if(initiallyAvailable < 0 || initiallyAvailable > size) {
			throw new IllegalArgumentException("Invalid parameter: " + initiallyAvailable);
		}

		this.maxSize = size;
		this.available = initiallyAvailable;
	}

	/**
	 * blocks until it can aquire a lock for this mutex
	 * Equivalent of aquire(-1), only there is no TimeoutException as there isn't any way that it could be thrown with a infinite wait.
	 * 
	 * @exception InterruptedException thrown when the current thread has canceled the aquire operation.
	 */
	public void aquire() throws InterruptedException {
		try {
			aquire(-1, false);
		} catch(TimeoutException ex) {
			// should never occur
			logger.error("Should never occur: waited with infinite timeout but timed out anyway.");
		}
	}

	/**
	 * blocks up to timeoutMillis to aquire a lock on this mutex
	 * Equivalent of calling aquire(timeoutMillis, false);
	 * 
	 * @exception InterruptedException thrown when the current thread has canceled the aquire operation.
	 * @exception TimeoutException throw when the Mutex wasn't aquired within timeoutMillis milliseconds.
	 */
	public void aquire(long timeoutMillis) throws InterruptedException, TimeoutException {
		aquire(timeoutMillis, false);
	}

	/**	 
	 * This method will block up to timeoutMillis to aquire a lock on this mutex (a timeout below 1 waits indefinitely);
	 * subsequent calls to aquire will not succeed until a call to release.
	 * 
	 * If highPriority is true, this call is placed at the front of the waiting queue instead of the back.
	 * 
	 * @exception InterruptedException thrown when the current thread has canceled the aquire operation.
	 * @exception TimeoutException throw when the Mutex wasn't aquired within timeoutMillis milliseconds.
	 * 
	 * @param timeoutMillis the maximum length of time this method will wait for a lock.
	 * @param highPriority whether to insert this call at the front of the waiting queue rather than the back
	 */
	public void aquire(long timeoutMillis, boolean highPriority) throws InterruptedException, TimeoutException {
		// A timeout below 1 sets stopTime to -1 and waits without limit.
		long stopTime = System.currentTimeMillis() + timeoutMillis;
		if(timeoutMillis < 1) {
			stopTime = -1;
		}

		synchronized(locker) {
			// add ourselves to the front if highPriority, or to the back if not
			if(highPriority) {
				// A later high-priority caller goes ahead of earlier callers, including earlier
				// high-priority ones.
				waiters.addFirst(Thread.currentThread());
			} else {
				waiters.addLast(Thread.currentThread());
			}

			try {
				// Proceed only when a permit is free and this thread is at the head of the queue.
				while(!(this.available >= 1 && waiters.getFirst() == Thread.currentThread())) {
					long waitTime = stopTime - System.currentTimeMillis();
					if (waitTime < 1) {
						// Clamped to 1 because wait(0) would wait forever.
						waitTime = 1;
					}
					if(timeoutMillis > 0) {
						locker.wait(waitTime);

						// If we've reached or passed the timeout then throw, waking the others so a
						// free permit goes to the new head
						if(System.currentTimeMillis() >= stopTime) {
							this.waiters.remove(Thread.currentThread());
							locker.notifyAll();
							throw new TimeoutException();
						}
					} else {
						locker.wait();
					}
				}
			} catch(InterruptedException ex) {
				// leave the queue so the remaining waiters are not blocked behind us
				this.waiters.remove(Thread.currentThread());
				locker.notifyAll();
				throw ex;
			}

			this.waiters.remove(Thread.currentThread());
			this.available--;
			//if not only possible available, free rest
			if(this.available > 0) {
				// If permits remain, the others are woken so the new head can proceed.
				locker.notifyAll();
			}
		}
	}

	/**	 
	 * tries to aquire a lock. It's contract is:
	 * always returns true if a call to aquire would immediately return without blocking
	 * maybe also returns true if an immediate call to aquire would block.
	 * However if it returns true, then there is a ~equivalent succeeding aquire (i.e. one without exception)
	 * and returning false implies the aquire that was effectively fired would have failed
	 */
	public boolean tryAquire() {
		synchronized (locker) {
			int waiterCount = this.waiters.size();
			// Succeeds only with more free permits than queued threads. With 3 free and 2 waiting,
			// it returns true and leaves 2, one for each waiter.
			if(waiterCount < this.available) {
				this.available--;
				if(waiterCount > 0) {
					locker.notify();
				}
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * How many locks are currently available to be aquired?
	 */
	public int available() {
		synchronized(locker) {
			return this.available;
		}
	}

	/**
	 * How many threads have fired off a call to aquire but are currently blocking?
	 */
	public int waiterCount() {
		synchronized(locker) {
			return waiters.size();
		}
	}

	/**
	 * How many locks are allowed in total? (i.e. how many aquires will return without an intermediate release)
	 */
	public int getMaxSize() {
		return this.maxSize;
	}

	/**
	 * Allows you to change the number of allowed locks
	 */
	public void setMaxSize(int newMaxSize) {
		synchronized(this.locker) {
			// Shifts the free count by the size change, so permits already held stay counted. For
			// example, 4 of 10 free, resized to 12, leaves 6 free.
			this.available += (newMaxSize - this.maxSize);
			this.maxSize = newMaxSize;
			this.locker.notifyAll();
		}
	}

	/**
	 * Will release one lock to be aquired.
	 * Although this wakes all threads waiting on aquire, all but one will go back to waiting
	 */
	public void release() {
		synchronized(locker) {
			available++;
			// Releases beyond maxSize are clamped and logged.
			if(available > maxSize) {
				logger.warn("Locking bug: over-released semaphore");
				available = maxSize;
			}
			// All waiters are woken because only the head of the queue may proceed.
			locker.notifyAll();
		}
	}
}
