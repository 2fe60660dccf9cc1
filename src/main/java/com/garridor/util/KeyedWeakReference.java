package com.garridor.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A weak reference that carries a key. Once the referent is collected and the reference is
 * dequeued, the key tells which entry to drop.
 */
public class KeyedWeakReference extends WeakReference {

    /**
     * Creates a WeakReference to the <i>ref</i> object that carries a key.
     *
     * @param ref     The object to create a weak reference to
     * @param refQueue The reference queue to which this weak reference is registered
     * @param key     The key kept with this reference until removeKey is called
     */
    public KeyedWeakReference(Object ref, ReferenceQueue refQueue, Object key) {
        super(ref, refQueue);
        this.key = key;
    }

    /**
     * Hands out the key once and clears it, so later calls return null and the key is no longer
     * held.
     */
    public Object removeKey(){
        Object ret = key;
        key = null;
        return ret;
    }

    private Object key;
    
}
