/*
 * Tests EntityCache through subclasses that supply loadEntity. A miss calls the loader, and a hit
 * does not. The tests check hit and miss counts and the limit set in the constructor. They also
 * check that null loads are not kept, that entities passed to get are stored, and that a discard
 * made during a running load waits for it and leaves nothing cached.
 */
package com.garridor;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class EntityCacheTest {

    /**
     * Every key given to loadEntity is recorded, so tests can count real loads; negative keys load
     * as null.
     */
    private static final class NameCache extends EntityCache<Integer, String> {
        final List<Integer> loaded = new ArrayList<Integer>();

        NameCache(int size) {
            super(size);
        }

        @Override
        public String loadEntity(Integer key) {
            loaded.add(key);
            return key < 0 ? null : "name" + key;
        }
    }

    @Test
    public void loadsOnMissCountsAndStaysWithinMax() {
        // Calls 1, 1, 2, 3 give one hit and three misses; the cache holds at most 2, so key 1 is
        // pushed out when 3 arrives.
        NameCache cache = new NameCache(2);
        assertEquals("name1", cache.get(1));
        assertEquals("name1", cache.get(1));
        cache.get(2);
        cache.get(3);
        assertEquals(2, cache.getCount());
        assertEquals(2, cache.getMax());
        assertEquals(1, cache.getStatistics().getHits());
        assertEquals(3, cache.getStatistics().getMisses());
        // Key 1 was evicted, so this is a fourth load.
        cache.get(1);
        assertEquals(4, cache.loaded.size());
    }

    @Test
    public void nullLoadsAreNotStoredAndSuppliedEntitiesAre() {
        NameCache cache = new NameCache(5);
        assertNull(cache.get(-1));
        // The null from the first call was not stored, so this call loads again, making 2 loads.
        assertNull(cache.get(-1));
        assertEquals(2, cache.loaded.size());
        // On a miss the supplied entity is stored and counted as a miss; later calls, even with
        // "other", return the stored one as hits.
        assertEquals("given", cache.get(7, "given"));
        assertEquals("given", cache.get(7));
        assertEquals("given", cache.get(7, "other"));
        cache.discard(7);
        assertEquals("name7", cache.get(7));
        assertEquals(2, cache.getStatistics().getHits());
        // Misses are -1, -1, the supplied 7 and the reload after discard; hits are the two later
        // reads of 7.
        assertEquals(4, cache.getStatistics().getMisses());
    }

    @Test
    public void discardDuringALoadWaitsForItAndDropsTheEntry() throws Exception {
        final CountDownLatch loading = new CountDownLatch(1);
        final CountDownLatch finish = new CountDownLatch(1);
        final EntityCache<Integer, String> cache = new EntityCache<Integer, String>(5) {
            @Override
            public String loadEntity(Integer key) {
                // The loader signals that it has started, then blocks until the test lets it
                // finish, so the discard lands mid-load.
                loading.countDown();
                try { finish.await(); } catch (InterruptedException ex) { }
                return "name" + key;
            }
        };
        Thread loader = new Thread() {
            public void run() {
                cache.get(1);
            }
        };
        loader.start();
        loading.await();
        Thread discarder = new Thread() {
            public void run() {
                cache.discard(1);
            }
        };
        discarder.start();
        // The bounded join gives the discarder time to reach the cache while the load is still
        // blocked, before finish releases it.
        discarder.join(300);
        finish.countDown();
        loader.join();
        discarder.join();
        // A count of 0 shows the discard took effect after the load stored its entity, not before.
        assertEquals(0, cache.getCount());
    }
}
