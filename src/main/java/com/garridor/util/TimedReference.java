package com.garridor.util;

/** 
 * Reference to an object, which expires over time.
 */
public class TimedReference<E> {
    /** 
     * Construct a new reference, that expires in
     * timeoutMillis milliseconds from now.
     * @param timeoutMillis Number of milliseconds before
     * this reference expires.
     * @param object Object to hold reference to.
     */
    public TimedReference(long timeoutMillis, E object) {
        this.object = object;
        // Expiry is an absolute wall-clock time. A 5000 ms timeout created at 1000000 expires at
        // 1005000. A timeout of zero or less is expired at once.
        this.expiration = System.currentTimeMillis() + timeoutMillis;
    }

    /**
     * Get the object held in this reference.  If the
     * reference has expired, the reference will be cleared,
     * and <code>null</code> will be returned.
     * @return The object referred to by this reference.
     */
    public synchronized E getObject() {
        // Dropping the object once expired releases it. Later reads stay null until replace sets a
        // new object and time.
        if(System.currentTimeMillis() >= expiration) {
            // Clear the reference, we are expired
            object = null;
            return null;
        }
        return object;
    }

    /**
     * Force this reference to expire immediatly.
     */
    public void expireNow() {
        // -1 lies before any current time, so the reference reads as expired from now until
        // replace.
        expiration = -1;
    }

    /** 
     * Replace the object held by this reference, with the
     * a new timeout period.
     * @param timeoutMillis Number of milliseconds before
     * this reference expires.
     * @param object New object to hold reference to.
     */
    public synchronized void replace(long timeoutMillis, E object) {
        this.object = object;
        this.expiration = System.currentTimeMillis() + timeoutMillis;
    }


    /**
     * Determine if this reference has expired.
     * @return True iff this object has expired.
     */
    public boolean isExpired() {
       return System.currentTimeMillis() >= expiration;
    }
    // The object being timed
    private volatile E object;
    // The time at which this reference expires
    private volatile long expiration;
};
