/*
 * Checks a map whose values expire a set number of milliseconds after being put, wrapping a map
 * supplied by the caller, along with a single timed reference. Expired entries read as absent, so
 * get and put see null and entrySet lists only live entries. purgeOldEntries removes them from the
 * backing map, and the entry set also accepts adds.
 */
package com.garridor.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class TimedMapTest {

    @Test
    public void entriesKeepTheirOwnKeyAndValue() {
        // A TreeMap backing keeps the keys sorted, so the entry order a, b is fixed.
        TimedMap<String, Integer> map = new TimedMap<String, Integer>(60000, new TreeMap());
        map.put("a", 1);
        map.put("b", 2);
        List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(map.entrySet());
        assertEquals("a", entries.get(0).getKey());
        assertEquals(Integer.valueOf(1), entries.get(0).getValue());
        assertEquals("b", entries.get(1).getKey());
        assertEquals(Integer.valueOf(2), map.get("b"));
        // put returns the live value it replaced.
        assertEquals(Integer.valueOf(2), map.put("b", 3));
        // Copying into a HashMap goes through the entries, so it sees plain values with a mapped
        // to 1 and b to 3.
        assertEquals(new HashMap<String, Integer>(map), Map.of("a", 1, "b", 3));
    }

    @Test
    public void valuesExpireAndAreDropped() throws Exception {
        TimedMap<String, String> map = new TimedMap<String, String>(100, new HashMap());
        map.put("k", "v");
        assertTrue(map.containsKey("k"));
        Thread.sleep(300);
        // The value lived 100 milliseconds and 300 have passed, so it reads as absent.
        assertNull(map.get("k"));
        // Putting over an expired value returns null, as for a new key.
        assertNull(map.put("k", "w"));
        assertEquals("w", map.remove("k"));
        map.put("old", "x");
        map.put("old2", "x");
        Thread.sleep(300);
        map.put("new", "y");
        // old and old2 have expired, so only new is listed even before purging.
        assertEquals(List.of(Map.entry("new", "y")), new ArrayList<Map.Entry<String, String>>(map.entrySet()));
        map.purgeOldEntries();
        assertEquals(1, map.entrySet().size());
        assertEquals(Map.of("new", "y"), new HashMap<String, String>(map));
        assertTrue(map.entrySet().add(Map.entry("more", "z")));
        // Adding an equal entry a second time changes nothing and returns false.
        assertFalse(map.entrySet().add(Map.entry("more", "z")));
    }

    @Test
    public void timedReferenceExpiresAndIsReplaced() {
        TimedReference<String> ref = new TimedReference<String>(60000, "x");
        assertEquals("x", ref.getObject());
        // expireNow makes the value unreadable at once, and replace gives a new value with a fresh
        // lifetime.
        ref.expireNow();
        assertTrue(ref.isExpired());
        assertNull(ref.getObject());
        ref.replace(60000, "y");
        assertEquals("y", ref.getObject());
    }
}
