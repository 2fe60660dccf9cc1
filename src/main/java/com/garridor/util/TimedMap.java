package com.garridor.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Map whose values are kept in backingMap wrapped in a TimedReference, each expiring
 * expirationMillis after it was put. Expired entries stay stored until iteration, remove or
 * purgeOldEntries drops them.
 */
public class TimedMap<K,V> extends AbstractMap<K,V> {
    /**
     * backingMap is used directly as storage. Every value in it must be a TimedReference, because
     * reads cast without checking.
     */
    public TimedMap(long expirationMillis, Map<K,V> backingMap) {
        this.expirationMillis = expirationMillis;
        this.backingMap = backingMap;
    }

    /**
     * Removes expired entries through the iterator so the backing map's iteration stays valid
     * while entries are dropped.
     */
    public void purgeOldEntries() {
        Iterator iter = backingMap.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TimedReference value = (TimedReference) entry.getValue();
            if(value.isExpired()) {
                iter.remove();
            }
        }
    }

    public Set<Map.Entry<K,V>> entrySet() {
        return new Set<Map.Entry<K,V>>() {
            // Counts expired entries not yet removed, so this can be larger than the number of
            // entries iteration returns.
            public int size() {
                return backingMap.size();
            }
            public boolean isEmpty() {
                return backingMap.isEmpty();
            }
            public boolean contains(Object o) {
                Map.Entry other = (Map.Entry) o;
                Object key = other.getKey();
                TimedReference mine = (TimedReference) backingMap.get(key);
                if(mine == null) {
                    return false;
                }
                // An expired reference reads as null here, so an expired entry matches only an
                // entry whose value is null.
                Object myObj = mine.getObject();
                Object otherObj = other.getValue();
                if(myObj == null) {
                    return otherObj == null;
                }
                if(otherObj == null) {
                    return false;
                }
                return myObj.equals(otherObj);
            }
            public Iterator iterator() {
                final Iterator baseIter = TimedMap.this.backingMap.entrySet().iterator();
                return new Iterator() {
                    /** 
                     * Determine if there are more entries in the
                     * input set.
                     * @return True if there are more entries in the
                     * input set.
                     */
                    public boolean hasNext() {
                        // advance returns early while an entry is already peeked, so repeated
                        // hasNext calls do not skip entries.
                        advance(); 
                        return ! endOfInput;
                    }
                    /**
                     * Get the next entry from the input set.
                     * @return The next entry from the input set.
                     */
                    public Object next() {
                        advance();
                        if(endOfInput) {
                            throw new NoSuchElementException();
                        }
                        // Clearing peeked makes the next hasNext or next fetch a new entry. The
                        // returned entry keeps the key and value it was made with.
                        peeked = false;
                        final Object key = peekedKey;
                        final Object value = peekedObj;
                        return new Map.Entry() {
                            /** 
                             * @return The key for this entry 
                             */
                            public Object getKey() {
                                return key;
                            }
                            /** 
                             * @return The value for this entry 
                             */
                            public Object getValue() {
                                return value;
                            }
                            /** 
                             * This operation is not supported.
                             */
                            public Object setValue(Object value) {
                                throw new UnsupportedOperationException();
                            }
                        };
                    }
                    /** 
                     * Remove the current entry from the backing map.
                     */
                    public void remove() {
                        baseIter.remove();
                    }
                    /**
                     * Determine whether there are more entries in the 
                     * input stream, and store the next unexpired
                     * input entry so that it can be returned.
                     */
                    private void advance() {
                        // While peeked is set, the stored entry is kept until next consumes it.
                        if(peeked) {
                            return;
                        }
                        peeked = true;
                        for(;;) {
                            if(! baseIter.hasNext()) {
                                endOfInput = true;
                                return;
                            }
                            Map.Entry entry = 
                                (Map.Entry) baseIter.next();
                            final TimedReference ref = 
                                (TimedReference) entry.getValue();
                            peekedObj = ref.getObject();
                            peekedKey = entry.getKey();
                            // Only unexpired entries are returned. Expired ones are removed
                            // through baseIter during the scan, which keeps the backing iteration
                            // valid.
                            if(! ref.isExpired()) {
                                return;
                            }
                            // Eagerly expire old entries as we iterate
                            baseIter.remove();
                        }
                    }
                    // Are we located before the next element?
                    boolean peeked = false;
                    // Are we past the end of the input?
                    boolean endOfInput = false;
                    // Storage for peeked object 
                    Object peekedObj = null;
                    // Storage for peeked key
                    Object peekedKey = null;
                };
            }
            public Object[] toArray() {
                // Sized from the entries the iterator returns, since the backing map may still
                // count expired entries.
                return toArray(new Object[0]);
            }
            public Object[] toArray(Object a[]) {
                ArrayList temp = new ArrayList(backingMap.size());
                Iterator iter = iterator();
                while(iter.hasNext()) {
                    temp.add(iter.next());
                }
                return temp.toArray(a);
            }
            // Always stores a fresh TimedReference, which restarts the expiry. As Set.add, returns
            // true only when no equal mapping was already present.
            public boolean add(Map.Entry entry) {
                boolean ret = contains(entry);
                backingMap.put(entry.getKey(), 
                               new TimedReference(expirationMillis,
                                                  entry.getValue()));
                return !ret;
            }
            public boolean remove(Object o) {
                Map.Entry entry = (Map.Entry) o;
                TimedReference ref = (TimedReference) 
                    backingMap.get(entry.getKey());
                if(ref != null) {
                    Object obj = ref.getObject();
                    // An expired match is purged and reported as not removed.
                    if(ref.isExpired()) {
                        backingMap.remove(entry.getKey());
                        return false;
                    }
                    if(obj == null) {
                        if(entry.getValue() == null) {
                            backingMap.remove(entry.getKey());
                            return true;
                        }
                        return false;
                    }
                    if(obj.equals(entry.getValue())) {
                        backingMap.remove(entry.getKey());
                        return true;
                    }
                    return false;
                }
                return false;
            }
            public boolean containsAll(Collection c) {
                Iterator iter = c.iterator();
                while(iter.hasNext()) {
                    if(!contains(iter.next())) {
                        return false;
                    }
                }
                return true;
            }
            // True when any entry was new, following add.
            public boolean addAll(Collection<? extends Map.Entry<K,V>> c) {
                boolean ret = false;
                Iterator<? extends Map.Entry<K,V>> iter = c.iterator();
                while(iter.hasNext()) {
                    ret |= add(iter.next());
                }
                return ret;
            }
            public boolean retainAll(Collection c) {
                throw new UnsupportedOperationException();
            }
            public boolean removeAll(Collection c) {
                throw new UnsupportedOperationException();
            }
            public void clear() {
                backingMap.clear();
            }
        };
    }

    /**
     * The previous value comes back only if it had not expired. An expired one reads as null.
     */
    public V put(K key, V value) {
        TimedReference<V> ref =
            (TimedReference<V>) backingMap.put(key, 
                                               new TimedReference<V>(expirationMillis, 
                                                                  value));
        if(ref != null) {
            return ref.getObject();
        }
        return null;
    }

    // Timeout period for new objects
    private long expirationMillis;
    // Underly storage for backing map
    private Map backingMap;
};
