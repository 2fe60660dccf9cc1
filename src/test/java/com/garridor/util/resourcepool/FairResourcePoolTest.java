/*
 * Checks a fixed-size pool of units reserved under ids the caller chooses. In these tests the
 * constructor takes the size, the wait in seconds and the reclaim time in seconds. Reservations
 * block until the wait runs out, high-priority waiters are served first, and unreleased units are
 * reclaimed and reported to listeners. A pool built from settings picks up a new size when its
 * file changes.
 */
package com.garridor.util.resourcepool;

import static org.junit.Assert.*;

import com.garridor.util.FileUtil;
import com.garridor.util.TimeoutException;
import com.garridor.util.XMLFileProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FairResourcePoolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void reservesUpToItsSizeTimesOutAndReleases() throws Exception {
		FairResourcePool pool = new FairResourcePool(2, 1, 3600);
		ResourceHandle first = pool.reserveResource(10);
		assertEquals(10, first.getResourceId());
		pool.reserveResource(11);
		assertEquals("2/2", pool.usage());
		assertEquals(0, pool.availableResources());
		// tryReserve does not wait; null means no unit is free.
		assertNull(pool.tryReserve(12));
		long start = System.currentTimeMillis();
		try {
			pool.reserveResource(12);
			fail("reserved past the pool size");
		} catch (TimeoutException ex) {
			// The wait is 1 second; checking for 900 ms allows for timer slack.
			assertTrue(System.currentTimeMillis() - start >= 900);
		}

		pool.releaseResource(10);
		// Releasing the same id twice frees only one unit, so availability is 1, not 2.
		pool.releaseResource(10);
		assertEquals(1, pool.availableResources());
		// The freed handle object is reused for the next reservation.
		assertSame(first, pool.tryReserve(12));
		// Closing an id that is not held changes nothing, so both reservations remain.
		pool.ensureResourceClosed(99);
		assertEquals(2, pool.inUseResources().size());
		pool.clear();
		assertEquals(2, pool.availableResources());
		assertEquals("0/2", pool.usage());
	}

	@Test
	public void highPriorityIsServedFirst() throws Exception {
		final FairResourcePool pool = new FairResourcePool(1, 0, 3600);
		pool.reserveResource(1);
		final List<Integer> served = Collections.synchronizedList(new ArrayList<Integer>());
		Thread low = waiter(pool, 2, false, served);
		while (pool.waiterCount() < 1) Thread.sleep(10);
		Thread high = waiter(pool, 3, true, served);
		while (pool.waiterCount() < 2) Thread.sleep(10);
		// The single unit goes to the high-priority waiter even though it came second; releasing
		// its id 3 then serves the low one.
		pool.releaseResource(1);
		high.join(5000);
		pool.releaseResource(3);
		low.join(5000);
		assertEquals(List.of(3, 2), served);
	}

	private static Thread waiter(final FairResourcePool pool, final int id, final boolean high, final List<Integer> served) {
		Thread thread = new Thread(() -> {
			try {
				// The arguments are the id, the high-priority flag and the wait in seconds; a
				// timeout leaves served unchanged, which the list assertion would catch.
				served.add(pool.reserveVoiceResource(id, high, 10).getResourceId());
			} catch (TimeoutException ex) { }
		});
		thread.start();
		return thread;
	}

	@Test
	public void reclaimsAfterReclaimSecondsAndTellsListeners() throws Exception {
		// Reclaim after 1 second, with a 5-second wait.
		FairResourcePool pool = new FairResourcePool(1, 5, 1);
		final BlockingQueue<Integer> reclaimed = new LinkedBlockingQueue<Integer>();
		pool.addPoolListener(id -> reclaimed.add(id));
		pool.reserveResource(7);
		// The listener receives the id of the reclaimed reservation; poll allows up to 10 s for
		// it.
		assertEquals(Integer.valueOf(7), reclaimed.poll(10, TimeUnit.SECONDS));
		assertEquals(1, pool.availableResources());
		assertTrue(pool.inUseResources().isEmpty());
	}

	@Test
	public void sizedAndResizedFromSettings() throws Exception {
		File file = tmp.newFile("pool.xml");
		FileUtil.createDataFile(file.getPath(), "<s><Pool><PoolSize>2</PoolSize><TimeoutSeconds>1</TimeoutSeconds></Pool></s>");
		FairResourcePool pool = new FairResourcePool(new XMLFileProperty(file.getPath()).get("Pool"));
		assertEquals(2, pool.maxResources());
		pool.reserveResource(1);
		pool.reserveResource(2);
		try {
			pool.reserveResource(3);
			fail("reserved past the pool size");
		} catch (TimeoutException ex) { }

		FileUtil.createDataFile(file.getPath(), "<s><Pool><PoolSize>4</PoolSize><TimeoutSeconds>1</TimeoutSeconds></Pool></s>");
		// Moves the stamp forward so the reloader sees the rewrite as a change.
		file.setLastModified(file.lastModified() + 2000);
		long stop = System.currentTimeMillis() + 15000;
		while (pool.maxResources() != 4 && System.currentTimeMillis() < stop) {
			Thread.sleep(100);
		}
		assertEquals(4, pool.maxResources());
		// Growing from 2 to 4 keeps the two units still held, so 2 of 4 are free.
		assertEquals(2, pool.availableResources());
		pool.reserveResource(3);
		assertEquals("3/4", pool.usage());
	}
}
