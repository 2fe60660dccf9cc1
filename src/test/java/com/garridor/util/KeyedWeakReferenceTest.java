/*
 * Checks a weak reference that carries a key. Once its referent is collected and the reference is
 * queued, the key can be taken out once, and later reads give null.
 */
package com.garridor.util;

import static org.junit.Assert.*;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;

import org.junit.Test;

public class KeyedWeakReferenceTest {

    @Test
    public void carriesKeyOnceReferentIsCollected() throws Exception {
        ReferenceQueue queue = new ReferenceQueue();
        KeyedWeakReference ref = new KeyedWeakReference(new Object(), queue, "entry-7");
        Reference dequeued = null;
        // System.gc is only a request, so the loop retries up to 50 times, waiting 200
        // milliseconds on the queue each time.
        for (int i = 0; i < 50 && dequeued == null; i++) {
            System.gc();
            dequeued = queue.remove(200);
        }
        assertSame(ref, dequeued);
        assertNull(ref.get());
        assertEquals("entry-7", ((KeyedWeakReference) dequeued).removeKey());
        assertNull(ref.removeKey());
    }
}
