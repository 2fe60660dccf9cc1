/*
 * Blocking first-in, first-out queue: every method locks on the LinkedList, so threads see a
 * consistent state. add and addAll append and wake waiters; get blocks until an element arrives or
 * shutdown is set, then removes from the head.
 */
package com.garridor.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A thread-safe FIFO queue.
 */
public class FifoQueue extends Queue {

    public void add(Object obj) {
        synchronized(queue) {
            queue.addLast(obj);
            // One element satisfies one waiter, so notify suffices.
            queue.notify();
        }
    }

    public void addAll(Collection collection) {
        synchronized(queue) {
            queue.addAll(collection);
            queue.notifyAll();
        }
    }

    public void removeAll(Object target) {
        synchronized(queue) {
            Iterator iter = queue.iterator();
            while(iter.hasNext()) {
                Object o = iter.next();
                if(o.equals(target))
                    iter.remove();
            }
        }
    }

    public Object get(boolean interruptible)
    throws InterruptedException {
        synchronized(queue) {
            // Loops so a woken thread rechecks; another consumer may have taken the element.
            while(queue.size() < 1) {
                // After shutdown, remaining elements are still returned; null comes only once the
                // queue is empty.
                if(shutdown)
                    return null;

                try {
                    queue.wait();
                } catch(InterruptedException ex) {
                    if(interruptible)
                        throw ex;
                }
            }

            return queue.removeFirst();
        }
    }

    public void clear() {
        synchronized(queue) {
            queue.clear();
        }
    }

    public int size() {
        synchronized(queue) {
            return queue.size();
        }
    }

    public void shutdown() {
        synchronized(queue) {
            this.shutdown = true;
            queue.notifyAll();
        }
    }

    private LinkedList queue = new LinkedList();
    private boolean shutdown = false;
}
