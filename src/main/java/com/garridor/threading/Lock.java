/*
 * Implements a read/write lock on a private monitor: many threads may hold it shared, or one
 * thread may hold it exclusive. A per-thread LockState in a ThreadLocal tracks each caller's mode
 * and shared nesting depth. New shared acquisitions wait while any thread waits for or holds the
 * exclusive lock, so writers take precedence over new readers. Each lock registers itself by id in
 * a static map until shutdown, and threadMap records holders and waiters for debug. lockShared
 * must pair with releaseShared, and lockExclusive with releaseExclusive, on the same thread;
 * upgrading, downgrading and nested exclusive locking throw.
 */
package com.garridor.threading;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * The lock is set up for efficiency to a certain order.  When many threads are wanting an exclusive lock, then
 * the wait could be very long.
 */
public class Lock {

	public Lock() {
		// Field initializers have already run here, so lockId holds its assigned id.
		instanceMap.put(new Integer(lockId), this);
	}

	/**
	 * Counts threads holding the shared lock, each thread once however deeply it nests.
	 */
	private int sharedLocks = 0;
	/**
	 * Counts threads waiting for or holding the exclusive lock. It drops only in releaseExclusive,
	 * so new readers stay blocked until the writer finishes.
	 */
	private int wantExclusive = 0;
	private boolean exclusiveMode = false;
	/**
	 * Monitor that guards sharedLocks, wantExclusive, exclusiveMode and threadMap, and carries all
	 * waits and notifications.
	 */
	private Object locker = new Object();
	private int lockId = getNextLockId();
	private IdentityHashMap threadMap = new IdentityHashMap();

	/**
	 * Per-thread record: state is one of the four identity tokens below, and sharedLockCount is
	 * the nesting depth while shared.
	 */
	private static final class LockState {
		Object state = NO_LOCK;
		int sharedLockCount = 0;
	}

	private ThreadLocal threadLocal = new ThreadLocal() {
		protected Object initialValue() {
			return new LockState();
		}
	};

	/**
	 * Throws an exception if the calling thread does not hold a lock.
	 */
	public void ensureLocked() {
		LockState ls = (LockState) threadLocal.get();
		if (ls.state == NO_LOCK) {
			throw new IllegalStateException("Lock required, but not present.");
		}
	}

	public void lockShared() {
		LockState ls = (LockState) threadLocal.get();

		// check current lock state
		if (ls.state == NO_LOCK) {
			synchronized(locker) {
				// Waiting writers block new readers. For example, with one reader holding the lock
				// and a writer queued, a second reader waits until that writer has acquired and
				// released.
				while (wantExclusive > 0) {
					ThreadUtil.waitNoInterrupt(locker);
				}
				sharedLocks++;
				threadMap.put(Thread.currentThread(), ls);
			}
			ls.state = SHARED_LOCK;
			ls.sharedLockCount = 1;
		} else if (ls.state == SHARED_LOCK) {
			ls.sharedLockCount++;
		} else {
			throw new IllegalArgumentException(
				"Aquiring shared lock while holding exclusive lock not yet supported.");
		}
	}

	public void releaseShared() {
		LockState ls = (LockState) threadLocal.get();

		if (ls.state == SHARED_LOCK) {

			// release current shared lock
			ls.sharedLockCount--;
			// Only the outermost release frees the lock. notifyAll wakes a waiting writer once
			// sharedLocks reaches 0.
			if (ls.sharedLockCount == 0) {
				// release lock
				synchronized (locker) {
					sharedLocks--;
					locker.notifyAll();
					threadMap.remove(Thread.currentThread());
				}
				ls.state = NO_LOCK;
			}
		} else if (ls.state == EXCLUSIVE_LOCK) {
			throw new IllegalStateException("Current lock type is exclusive.  Cannot release shared lock.");
		} else {
			throw new IllegalStateException("Thread does not own a shared lock");
		}
	}

	public void lockExclusive() {
		LockState ls = (LockState) threadLocal.get();

		if (ls.state == SHARED_LOCK) {
			throw new IllegalStateException(
				"Aquiring an exclusive lock while holding a shared lock not yet supported");
		} else if (ls.state != NO_LOCK) {
			throw new IllegalStateException("Double-locking an exclusive lock is not allowed.");
		}

		// Set before blocking so that debug output shows this thread as waiting.
		ls.state = WAITING_FOR_EXCLUSIVE;
		synchronized(locker) {
			threadMap.put(Thread.currentThread(), ls);
			// Counting in before waiting stops new readers at once, while current readers drain.
			wantExclusive++;
			// Also waits out another writer, because exclusiveMode marks a held exclusive lock.
			// The loop rechecks the condition whenever waitNoInterrupt returns.
			while (sharedLocks > 0 || exclusiveMode) {
				ThreadUtil.waitNoInterrupt(locker);
			}
			exclusiveMode = true;
		}
		ls.state = EXCLUSIVE_LOCK;
	}

	public void debug(PrintWriter out) {
		synchronized (locker) {
			Iterator iter = threadMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				LockState ls = (LockState) entry.getValue();
				out.println(entry.getKey() + " -> " + ls.state);
			}
		}
	}

	public void releaseExclusive() {
		LockState ls = (LockState) threadLocal.get();

		if (ls.state == NO_LOCK) {
			throw new IllegalStateException("Thread does not own any lock");
		} else if (ls.state == SHARED_LOCK) {
			throw new IllegalStateException("Thread owns shared lock, not exclusive lock.");
		}

		synchronized(locker) {
			exclusiveMode = false;
			wantExclusive--;
			// Wakes both readers and writers. Readers keep waiting if other writers are still
			// counted in wantExclusive.
			locker.notifyAll();
			threadMap.remove(Thread.currentThread());
		}
		ls.state = NO_LOCK;
	}

	public void shutdown() {
		instanceMap.remove(new Integer(lockId));
	}

	/**
	 * Returns a view of the lock instances currently active.
	 */
	public static final Map getInstanceMap() {
		// Returns the live synchronized map keyed by Integer id, not a copy, so iterating it
		// requires synchronizing on the map.
		return instanceMap;
	}

	private static synchronized int getNextLockId() {
		// Synchronized on the class so that concurrent constructions get distinct ids.
		return nextLockId++;
	}

	/**
	 * Statics initialize in textual order, so these must stay above testLock, whose construction
	 * uses nextLockId and instanceMap.
	 */
	private static int nextLockId = 1;
	private static Map instanceMap = Collections.synchronizedMap(new HashMap());

	/**
	 * Distinct String objects serve as identity tokens compared with ==; their text appears only
	 * in debug output.
	 */
	private static final Object NO_LOCK = new String("NO_LOCK");
	private static final Object SHARED_LOCK = new String("SHARED_LOCK");
	private static final Object EXCLUSIVE_LOCK = new String("EXCLUSIVE_LOCK");
	private static final Object WAITING_FOR_EXCLUSIVE = new String("WAITING_FOR_EXCLUSIVE");

	private static final int SHARED_THREADS = 20;
	private static final int EXCLUSIVE_THREADS = 1;
	public static final void main(String[] args) throws Exception {
		// Shared array of 2048*4*1024 = 8,388,608 ints. Each shared thread owns the slots
		// congruent to its number modulo SHARED_THREADS.
		final int[] data = new int[2048 * 4 * 1024];

		for (int i = 0; i < SHARED_THREADS; i++) {
			SharedWorkThread shared = new SharedWorkThread(i, data);
			shared.start();
		}

		for (int i = 0; i < EXCLUSIVE_THREADS; i++) {
			ExclusiveWorkThread exclusive = new ExclusiveWorkThread(i, data);
			exclusive.start();
		}
	}

	private static final Lock testLock = new Lock();

	private static final class SharedWorkThread extends Thread {
		private int num;
		private int[] data;
		public SharedWorkThread(int num, int[] data) {
			setPriority(Thread.MIN_PRIORITY);
			this.num = num;
			this.data = data;
		}

		public void run() {
			while (true) {
				testLock.lockShared();
				System.out.println("Shared Thread " + num + " started");
				// write data
				for (int k = 0; k < 10; k++) {
					if (k == 5) System.out.println("Shared Thread " + num + " midpoint");
					// Each pass sets and then clears this thread's own slots, so they are 0 again
					// before release. The exclusive thread's sum is therefore expected to be 0.
					for (int i = num; i < data.length; i += SHARED_THREADS) {
						data[i] = 1;
					}
					for (int i = num; i < data.length; i += SHARED_THREADS) {
						data[i] = 0;
					}
				}
				System.out.println("Shared Thread " + num + " finished");
				testLock.releaseShared();
			}
		}
	}

	private static final class ExclusiveWorkThread extends Thread {
		private int num;
		private int[] data;
		public ExclusiveWorkThread(int num, int[] data) {
			setPriority(Thread.MIN_PRIORITY);
			this.num = num;
			this.data = data;
		}

		public void run() {
			while (true) {
				long startTime = System.currentTimeMillis();
				System.out.println("Trying to aquire exclusive lock");
				// The printed duration measures how long the writer waited for readers to drain.
				testLock.lockExclusive();
				double duration = ((double) (System.currentTimeMillis() - startTime)) / 1000.0;

				System.out.println("Exclusive Thread " + num +
					" started after wait of " + duration + " seconds");
				int sum = 0;
				for (int i = 0; i < data.length; i++) {
					sum += data[i];
				}
				System.out.println("Exclusive Thread " + num + " counted: " + sum);
				testLock.releaseExclusive();

				try {
					// Pauses a random time under 2 seconds before the next attempt, giving readers
					// time to run.
					Thread.sleep(new Random().nextInt(2000));
				} catch (InterruptedException ex) {}
			}
		}
	}
}
