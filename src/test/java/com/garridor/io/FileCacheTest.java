/*
 * Tests that FileCache deletes a file from disk after it is evicted or replaced under its key and
 * garbage collection runs, while cached files stay. It also tests that a null file is refused.
 */
package com.garridor.io;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCacheTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The loop polls up to 100 times at 100 ms, about 10 seconds, asking for garbage collection
	 * each round because deletion follows collection.
	 */
	private static boolean deletedSoon(String path) throws Exception {
		for (int i = 0; i < 100 && new File(path).exists(); i++) {
			System.gc();
			Thread.sleep(100);
		}
		return !new File(path).exists();
	}

	@Test
	public void deletesEvictedAndReplacedFilesOnceCollected() throws Exception {
		String first = tmp.newFile("first").getPath();
		String second = tmp.newFile("second").getPath();
		String third = tmp.newFile("third").getPath();
		String fourth = tmp.newFile("fourth").getPath();
		FileCache<String> cache = new FileCache<String>(2);
		cache.put("a", new File(first));
		cache.put("b", new File(second));
		// Reading a makes b the entry touched least recently, so adding c with a limit of 2 evicts
		// b.
		cache.get("a");
		cache.put("c", new File(third));
		assertNull(cache.get("b"));
		assertTrue(deletedSoon(second));

		cache.put("a", new File(first));
		// Replacing first with fourth under the same key gets first deleted, while third and
		// fourth remain on disk.
		cache.put("a", new File(fourth));
		assertEquals(new File(fourth), cache.get("a"));
		assertTrue(deletedSoon(first));
		assertTrue(new File(third).exists());
		assertTrue(new File(fourth).exists());
	}

	@Test(expected = NullPointerException.class)
	public void nullFileIsRefused() {
		new FileCache<String>(1).put("a", null);
	}
}
