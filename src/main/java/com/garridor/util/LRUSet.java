/*
 * Set capped at maxSize elements that evicts in insertion order: a HashSet answers membership and
 * a LinkedList keeps order, and every mutating method updates both so they hold the same elements.
 * Iteration and toArray follow the list, oldest first.
 */
package com.garridor.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class LRUSet<T> implements Set<T> {

    public LRUSet(int maxSize) {
        this.maxSize = maxSize;
    }

    public int size() {
        return lru.size();
    }

    public boolean isEmpty() {
        return lru.isEmpty();
    }

    public boolean contains(Object o) {
        return set.contains(o);
    }

    public Iterator<T> iterator() {
        final Iterator<T> iter = lru.iterator();
        return new Iterator<T>() {
            private T lastObj;
            
            public boolean hasNext() {
                return iter.hasNext();
            }

            public T next() {
                lastObj = iter.next();
                return lastObj;
            }

            public void remove() {
                // Removes from both structures; lastObj is the element just returned by next.
                iter.remove();
                set.remove(lastObj);
            }
        };
    }

    public Object[] toArray() {
        return lru.toArray();
    }

    public <X> X[] toArray(X[] a) {
        return lru.toArray(a);
    }

    public boolean add(T o) {
        // Adding an existing element returns false and does not move it, so the order stays by
        // first insertion. Past maxSize the least recently added element is dropped.
        if(set.add(o)) {
            lru.addLast(o);
            // With maxSize 2, adding a, b, c leaves b, c: the list head a is dropped from both.
            if(lru.size() > maxSize) set.remove(lru.removeFirst());
            return true;
        } else
            return false;
    }

    public boolean remove(Object o) {
        if(set.remove(o)) {
            // LinkedList.remove scans the list, linear in size.
            lru.remove(o);
            return true;
        }
        return false;
    }

    public boolean containsAll(Collection<?> c) {
        return set.containsAll(c);
    }

    public boolean addAll(Collection<? extends T> c) {
        boolean ret = false;
        for(Iterator<? extends T> iter = c.iterator(); iter.hasNext(); ) {
            // True if any element was new, even if later adds in this call evicted it.
            ret |= add(iter.next());
        }
        return ret;
    }

    public boolean retainAll(Collection<?> c) {
        // The list is trimmed only when the set changed.
        if(set.retainAll(c)) {
            lru.retainAll(c);
            return true;
        }
        return false;
    }

    public boolean removeAll(Collection<?> c) {
        if(set.removeAll(c)) {
            lru.removeAll(c);
            return true;
        }
        return false;
    }

    public void clear() {
        set.clear();
        lru.clear();
    }

    private int maxSize;
    /**
     * Field initializers run before the constructor body, so maxSize is still 0 here; the HashSet
     * grows as needed.
     */
    private Set<T> set = new HashSet<T>(maxSize);
    private LinkedList<T> lru = new LinkedList<T>();
}
