/*
 * Checks a blocking first-in-first-out queue. Items come out in the order they were added,
 * removeAll drops every equal entry, and get waits until something is added. After shutdown, get
 * hands out what remains and then returns null instead of waiting. get(true) throws
 * InterruptedException on an interrupted thread.
 */
package com.garridor.util;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class FifoQueueTest {

    @Test
    public void handsOutInOrderAndBlocksUntilAdded() throws Exception {
        final Queue queue = new FifoQueue();
        queue.add("a");
        queue.add("b");
        queue.add("a");
        // Both copies of a are removed, leaving only b.
        queue.removeAll("a");
        assertEquals(1, queue.size());
        assertEquals("b", queue.get());

        final Object[] got = new Object[1];
        Thread getter = new Thread(() -> {
            try { got[0] = queue.get(); } catch (InterruptedException ex) { }
        });
        getter.start();
        // The pause gives the getter time to block; it is still alive because get waits on an
        // empty queue.
        Thread.sleep(200);
        assertTrue(getter.isAlive());
        queue.add("c");
        getter.join(5000);
        assertEquals("c", got[0]);
    }

    @Test
    public void shutdownWakesGettersAfterQueueDrains() throws Exception {
        final FifoQueue queue = new FifoQueue();
        queue.addAll(Arrays.asList("x"));
        queue.shutdown();
        assertEquals("x", queue.get(false));
        // The queue is shut down and now empty, so get returns null at once.
        assertNull(queue.get(false));

        final FifoQueue waiting = new FifoQueue();
        // got starts non-null, so a null afterwards shows get really returned null when shutdown
        // woke it.
        final Object[] got = {"unset"};
        Thread getter = new Thread(() -> {
            try { got[0] = waiting.get(false); } catch (InterruptedException ex) { }
        });
        getter.start();
        Thread.sleep(200);
        waiting.shutdown();
        getter.join(5000);
        assertNull(got[0]);
    }

    @Test(expected = InterruptedException.class)
    public void interruptibleGetThrowsOnInterrupt() throws Exception {
        // The interrupt flag is set before the call, so get(true) throws straight away.
        Thread.currentThread().interrupt();
        new FifoQueue().get(true);
    }
}
