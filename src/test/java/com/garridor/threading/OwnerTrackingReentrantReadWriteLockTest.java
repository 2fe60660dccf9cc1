/*
 * Checks that getOwner returns the thread holding the write lock, whichever thread asks, and null
 * when no write lock is held, even while a read lock is.
 */
package com.garridor.threading;

import static org.junit.Assert.*;

import org.junit.Test;

public class OwnerTrackingReentrantReadWriteLockTest {

	@Test
	public void tellsTheWriteLockOwner() throws Exception {
		final OwnerTrackingReentrantReadWriteLock lock = new OwnerTrackingReentrantReadWriteLock(true);
		assertNull(lock.getOwner());
		lock.readLock().lock();
		assertNull(lock.getOwner());
		lock.readLock().unlock();
		lock.writeLock().lock();
		assertSame(Thread.currentThread(), lock.getOwner());
		final Thread[] seen = new Thread[1];
		// The other thread sees the main thread as owner, so the answer does not depend on the
		// calling thread.
		Thread other = new Thread(() -> seen[0] = lock.getOwner());
		other.start();
		other.join();
		assertSame(Thread.currentThread(), seen[0]);
		lock.writeLock().unlock();
		assertNull(new OwnerTrackingReentrantReadWriteLock().getOwner());
	}
}
