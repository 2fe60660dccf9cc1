/*
 * Checks a size-bounded set that keeps insertion order and drops its eldest element when an add
 * goes past the limit. Removing through the iterator, remove, retainAll or clear keeps membership
 * and order in step.
 */
package com.garridor.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

public class LRUSetTest {

    @Test
    public void keepsInsertionOrderAndDropsEldestPastMaxSize() {
        LRUSet<String> set = new LRUSet<String>(3);
        assertTrue(set.add("a"));
        set.addAll(Arrays.asList("b", "c"));
        // Re-adding a returns false and does not move it, so a stays eldest and is the one evicted
        // when d pushes the size to 4.
        assertFalse(set.add("a"));
        assertTrue(set.add("d"));
        assertEquals(Arrays.asList("b", "c", "d"), new ArrayList<String>(set));
        assertFalse(set.contains("a"));
        assertEquals(3, set.size());
    }

    @Test
    public void removalsKeepSetAndOrderInStep() {
        LRUSet<String> set = new LRUSet<String>(5);
        set.addAll(Arrays.asList("a", "b", "c", "d"));
        Iterator<String> iter = set.iterator();
        iter.next();
        // Removing through the iterator also removes a from membership, not just from the order.
        iter.remove();
        assertFalse(set.contains("a"));
        assertTrue(set.remove("c"));
        assertFalse(set.remove("c"));
        set.retainAll(Arrays.asList("b", "x"));
        assertArrayEquals(new Object[] {"b"}, set.toArray());
        set.clear();
        assertTrue(set.isEmpty());
        // After clear, adds work as on a new set.
        set.add("a");
        assertEquals(Arrays.asList("a"), new ArrayList<String>(set));
    }
}
