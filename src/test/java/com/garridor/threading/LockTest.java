/*
 * Tests Lock. Two threads can hold it shared at the same time, and an exclusive request waits
 * until both release. A thread can take its shared hold again. Shutdown removes the lock from the
 * instance map, and calls made in the wrong state throw.
 */
package com.garridor.threading;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LockTest {

	@Test
	public void sharedHoldersTogetherThenExclusive() throws Exception {
		final Lock lock = new Lock();
		final CountDownLatch bothHeld = new CountDownLatch(2);
		final CountDownLatch release = new CountDownLatch(1);
		Thread[] readers = new Thread[2];
		for (int i = 0; i < 2; i++) {
			readers[i] = new Thread(() -> {
				lock.lockShared();
				bothHeld.countDown();
				try { release.await(); } catch (InterruptedException ex) { }
				lock.releaseShared();
			});
			readers[i].start();
		}
		// Both readers reach their countdown while holding the lock, so shared holds do not
		// exclude each other.
		assertTrue(bothHeld.await(5, TimeUnit.SECONDS));

		final CountDownLatch exclusive = new CountDownLatch(1);
		Thread writer = new Thread(() -> {
			lock.lockExclusive();
			lock.ensureLocked();
			exclusive.countDown();
			lock.releaseExclusive();
		});
		writer.start();
		// With both readers still holding, the writer must still be blocked after 300 ms.
		assertFalse(exclusive.await(300, TimeUnit.MILLISECONDS));
		release.countDown();
		assertTrue(exclusive.await(5, TimeUnit.SECONDS));
		writer.join(5000);

		// reentrant shared lock on this thread
		lock.lockShared();
		lock.lockShared();
		lock.releaseShared();
		// One of the two nested shared holds remains, so the lock still counts as held.
		lock.ensureLocked();
		lock.releaseShared();
		assertTrue(Lock.getInstanceMap().containsValue(lock));
		lock.shutdown();
		assertFalse(Lock.getInstanceMap().containsValue(lock));
	}

	@Test
	public void callsInTheWrongOrderThrow() {
		Lock lock = new Lock();
		assertFails(IllegalStateException.class, lock::ensureLocked);
		assertFails(IllegalStateException.class, lock::releaseShared);
		assertFails(IllegalStateException.class, lock::releaseExclusive);
		lock.lockShared();
		// Holding a shared lock and asking for exclusive throws rather than waiting.
		assertFails(IllegalStateException.class, lock::lockExclusive);
		assertFails(IllegalStateException.class, lock::releaseExclusive);
		lock.releaseShared();
		lock.lockExclusive();
		assertFails(IllegalStateException.class, lock::lockExclusive);
		// While holding exclusive, a shared request throws IllegalArgumentException, unlike the
		// other wrong-state calls.
		assertFails(IllegalArgumentException.class, lock::lockShared);
		assertFails(IllegalStateException.class, lock::releaseShared);
		lock.releaseExclusive();
		lock.shutdown();
	}

	private static void assertFails(Class<? extends RuntimeException> type, Runnable call) {
		try {
			call.run();
			fail("expected " + type.getSimpleName());
		} catch (RuntimeException ex) {
			// The exact class is compared, so a subclass of the expected exception fails the
			// check.
			assertEquals(type, ex.getClass());
		}
	}
}
