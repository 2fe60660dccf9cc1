package com.garridor.util;

/**
 * A queue of objects shared between threads.
 */
public abstract class Queue {

    public abstract void add(Object obj);

    public abstract void removeAll(Object target);

    public abstract int size();

    /**
     * Blocks until an item is available.
     */
    public abstract Object get(boolean interruptible) throws InterruptedException;

    public Object get() throws InterruptedException {
        return get(false);
    }
}
