/*
 * Lets a process reserve and release units of a pool whose count a socket server keeps. A
 * reservation queues a handle in pending, writes a one-byte request and waits on the handle. A
 * daemon receive thread reads each reply: it gives every grant to the head of pending and wakes
 * it, and it stores the int answer of a count query for the thread waiting on bookkeepingLock.
 * Granted handles stay in reserved until they are released or a timer reclaims them. All writes go
 * through send, which reconnects when needed; connect asks again for requests that already passed
 * through send.
 */
package com.garridor.util.resourcepool;

import com.garridor.util.IProperty;
import com.garridor.util.TimeoutException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SocketResourcePoolClient implements IResourcePool {

    /**
     * Takes the server as "host:port"; reclaimSeconds bounds how long a reservation is kept before
     * the timer releases it.
     */
    public SocketResourcePoolClient(String address, int reclaimSeconds) {
        init(address, reclaimSeconds);
    }

    /**
     * Reads the server address from the Address property and the reclaim time from ReclaimSeconds,
     * falling back to the default.
     */
    public SocketResourcePoolClient(IProperty config) {
        String address = config.getProperty("Address");
        int reclaimSeconds = config.getIntProperty("ReclaimSeconds", DEFAULT_RECLAIM_SECONDS);

        init(address, reclaimSeconds);
    }


    /**
     * Splitting "example:4000" on ':' gives host "example" and port 4000. An address without a
     * port throws ArrayIndexOutOfBoundsException, and a non-numeric port throws
     * NumberFormatException.
     */
    private void init(String address, int reclaimSeconds) {
        String[] splitAddr = address.split(":");
        String host = splitAddr[0];
        int port = Integer.parseInt(splitAddr[1]);

        addr = new InetSocketAddress(host, port);
        // Multiplying by 1000L keeps the product in long, so a large number of seconds does not
        // overflow int.
        reclaimMillis = reclaimSeconds * 1000L;

        // The receive thread starts here and connects at once, before any reservation is made.
        startReceiveThread();
    }

    /**
     * A plain reservation has normal priority and waits with no limit.
     */
    public ResourceHandle reserveResource(int resourceId) throws TimeoutException {
        return reserveVoiceResource(resourceId, false, 0);
    }

    /**
     * Returns once a grant has been assigned to this handle. Grants carry no id, so resourceId is
     * used only locally, for release and reclaim.
     */
    public ResourceHandle reserveVoiceResource(final int resourceId, boolean highPriority, int timeoutSeconds) throws TimeoutException {
        // reserve the resource
        final ResourceHandle handle = new ResourceHandle(resourceId);
        // pending and sending change together under the pending lock, so connect never sees one
        // without the other.
        synchronized(pending) {
            if (highPriority) {
                // Grants go to the head of pending, so a high-priority handle takes the next grant
                // even when the server sent it for an earlier request.
                pending.addFirst(handle);
            } else {
                pending.addLast(handle);
            }
            // sending marks the handle as not yet written. send clears the mark just before
            // writing, and connect asks again only for handles without it.
            sending.add(handle);
        }

        synchronized(handle) {
            // The write happens while this thread holds the handle's monitor. The receive thread
            // must lock the handle to notify it, so it cannot notify before wait has begun, and a
            // fast grant is not lost.
            send(REQUEST_RESOURCE, handle);

            // wait for our turn to acquire resource
            if (timeoutSeconds > 0) {
                try {
                    // Example: timeoutSeconds 5 waits at most 5000 ms. An interrupt also ends the
                    // wait, and the same pending check then decides the outcome.
                    handle.wait(timeoutSeconds * 1000L);
                } catch (InterruptedException ex) {}

                // determine if we got resource or timed out
                synchronized(pending) {
                    // A handle still queued after the wait has taken no grant. It leaves pending,
                    // so the grant that later answers it goes back to the server.
                    if (pending.remove(handle)) { // didn't receive notify() yet, so timed out
                        throw new TimeoutException();
                    }
                }
            } else { // no timeout
                try {
                    handle.wait(); // blocks indefinitely
                } catch (InterruptedException ex) {
                    // An interrupt ends the wait as a timeout would.
                    synchronized(pending) {
                        if (pending.remove(handle)) {
                            throw new TimeoutException();
                        }
                    }
                }
            }
        }

        // The handle is recorded only after a grant, so inUseResources and doRelease see just
        // granted handles.
        synchronized(reserved) {
            reserved.add(handle);
        }

        // branch a timer task to ensure the resource gets released if we've been idle for too long
        timer.schedule(new TimerTask() {
            // Runs on the daemon timer reclaimMillis after the grant. If the handle was released
            // before then, it is no longer in reserved and nothing is sent.
            public void run() {
                synchronized(reserved) {
                    // Only this reservation is reclaimed, not a later one of the same id.
                    Iterator iter = reserved.iterator();
                    while (iter.hasNext()) {
                        if (iter.next() == handle) {
                            if (doRelease(resourceId)) {
                                log.warn("[" + name + "]: Releasing resource after timeout: " + resourceId);
                            }
                            break;
                        }
                    }
                }
            }
        }, reclaimMillis);
        return handle;
    }


    /**
     * Releases the resource.
     */
    public void releaseResource(int resourceId) {
        // A false result means no equal handle was reserved here, for example a second release or
        // one after the timer reclaimed it; nothing is sent then.
        if (!doRelease(resourceId)) {
            log.warn("[" + name + "]: Attempt to release non-allocated resource faield: " + resourceId);
        }
    }
    
    /**
     * Removes an entry equal to a fresh handle built from the id and, only if one was removed,
     * tells the server. RELEASE_RESOURCE carries no id because the server counts units per
     * connection, so each message returns one unit of this connection.
     */
    private boolean doRelease(int resourceId) {
        boolean removed = false;
        synchronized(reserved) {
            removed = reserved.remove(new ResourceHandle(resourceId));
        }
        if (removed) {
            // Sent outside the reserved lock, so other threads can still use reserved while send
            // reconnects.
            send(RELEASE_RESOURCE, null);
        }

        return removed;
    }

    public void ensureResourceClosed(int resourceId) {
        // Unlike releaseResource, logs nothing when the id is not reserved.
        doRelease(resourceId);
    }

    /**
     * Count replies carry no tag and land in the single bookkeepingData slot, so
     * bookkeepingExclusiveLock lets only one query wait at a time. The receive thread needs
     * bookkeepingLock to store the reply, and this thread holds that lock while sending, so the
     * notify cannot come before wait starts.
     */
    public int availableResources() {
        synchronized(bookkeepingExclusiveLock) {
            synchronized(bookkeepingLock) {
                send(GET_AVAILABLE, null);
                try { bookkeepingLock.wait(); } catch (InterruptedException ex) { }
                return bookkeepingData;
            }
        }
    }
    /**
     * Same exchange as availableResources, with GET_MAX.
     */
    public int maxResources() {
        synchronized(bookkeepingExclusiveLock) {
            synchronized(bookkeepingLock) {
                send(GET_MAX, null);
                try { bookkeepingLock.wait(); } catch (InterruptedException ex) { }
                return bookkeepingData;
            }
        }
    }
    /**
     * A copy taken under the lock, so callers can iterate it while reservations change.
     */
    public List inUseResources() {
        synchronized(reserved) {
            return new ArrayList(reserved);
        }
    }

    public void clear() {
        cleanup();
    }
    public void setName(String poolName) {
        this.name = poolName;
    }
    /**
     * Makes two server round trips and adds the local count. Example: max 10, available 7 and 2
     * reserved here gives "3/10 (2 local)". The two queries are separate, so the figures can come
     * from different moments.
     */
    public String usage() {
        int available = availableResources();
        int max = maxResources();
        int globalUsed = max-available;
        int localUsed = inUseResources().size();
        return ""+globalUsed+"/"+max+" ("+localUsed+" local)";
    }

    /**
     * Drops the connection and forgets every local reservation. The server returns all units of a
     * closed connection to its free count, so these local records no longer hold anything.
     */
    private void cleanup() {
        synchronized(socketLock) {
            if (socket != null) {
                try { socket.close(); } catch (IOException ex) { }
            }

            socket = null;
            in = null;
            out = null;
        }
        synchronized(reserved) {
            reserved.clear();
        }
    }

    /**
     * Loops under socketLock until a connection is up, retrying every 2 seconds after a failure,
     * so callers block rather than fail while the server is away.
     */
    private void connect() {
        synchronized(socketLock) {
            while (socket == null) {
                Socket sock = new Socket();
                try {
                    sock.setKeepAlive(true);
                    sock.connect(addr, 5000); // 5 sec timeout while connecting
    
                    out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
                    in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
    
                    // A GET_MAX round trip checks the link before it is used. The reply byte and
                    // int are read here because socketLock keeps the receive thread out of connect
                    // until socket is set.
                    out.writeByte(GET_MAX);
                    out.flush();
                    in.readByte();
                    in.readInt(); // finish GET_MAX op
    
                    // reestablish any pending status over the new connection
                    synchronized(pending) {
                        Iterator iter = pending.iterator();
                        while (iter.hasNext()) {
                            ResourceHandle handle = (ResourceHandle)iter.next();
                            // A handle still in sending will be written by its own send call
                            // afterwards, so only handles that already passed through send are
                            // requested again.
                            if (!sending.contains(handle)) {
                                sendSimple(REQUEST_RESOURCE);
                            }
                        }
                    }
                    // A query written on the old connection whose reply has not come is sent again.
                    if (bookkeepingQuery != 0) {
                        sendSimple(bookkeepingQuery);
                    }
    
                    // Set last, so socket is non-null only after the handshake and the resent
                    // requests have succeeded.
                    this.socket = sock;
                } catch (IOException ex) {
                    log.warn("[" + name + "]: Unable to connect to " + addr + ": " + ex.getMessage());
                    try { sock.close(); } catch (IOException exc) { }
                    // cleanup also clears reserved, as it does on any dropped connection.
                    cleanup();
                    try { Thread.sleep(2000L); } catch (InterruptedException exc) { }
                }
            }
        }
    }
    /**
     * Retries until one write succeeds, reconnecting after each failure. It never gives up, so
     * callers block while the server cannot be reached.
     */
    private void send(byte type, ResourceHandle handle) {
        boolean success = false;
        while (!success) {
            synchronized(socketLock) {
                try {
                    if (socket == null) {
                        connect();
                    }
                    if (handle != null) {
                        synchronized(pending) {
                            // The mark is cleared just before the write, under socketLock, so a
                            // connect during this call does not also ask again for the handle.
                            sending.remove(handle);
                        }
                    }
                    sendSimple(type);
                    if (type == GET_AVAILABLE || type == GET_MAX) {
                        // Recorded so that connect can ask again if the connection drops before
                        // the receive thread reads the reply; the receive thread resets it to 0.
                        bookkeepingQuery = type;
                    }
                    success = true;
                } catch (IOException ex) {
                    log.warn("[" + name + "]: Exception writing to open socket: " + ex.getMessage());
                    cleanup();
                }
            }
        }
    }

    /**
     * Callers hold socketLock, which keeps writes from different threads from interleaving on out.
     */
    private void sendSimple(byte type) throws IOException {
        synchronized(this) {
            totalRequests++;
        }

        out.writeByte(type);
        out.flush();
    }

    /**
     * Loops forever on the daemon thread, and connect returns at once while a socket is open.
     * stream keeps the stream that was read from, so a failure can be matched to its own
     * connection.
     */
    private void receive() {
        DataInputStream stream = null;
        while (true) {
            try {
                connect();

                stream = in;
                byte type = stream.readByte();
                synchronized(this) {
                    totalResponses++;
                }
                switch (type) {
                case REQUEST_RESOURCE :
                    ResourceHandle handle;
                    synchronized(pending) {
                        // Grants are matched to requests by order only: each one goes to the head
                        // of pending.
                        handle = (ResourceHandle)pending.poll();
                    }
                    // A grant that no pending request waits for, e.g. one answering a request
                    // that timed out, is released at once.
                    if (handle == null) {
                        send(RELEASE_RESOURCE, null);
                        break;
                    }
                    synchronized(handle) {
                        handle.notify();
                    }
                    break;
                case GET_AVAILABLE :
                case GET_MAX :
                    synchronized(bookkeepingLock) {
                        // The int that follows the opcode is read under bookkeepingLock, which the
                        // querying thread gives up only by waiting.
                        bookkeepingData = stream.readInt();
                        bookkeepingQuery = 0;
                        bookkeepingLock.notify();
                    }
                    break;
                // Unknown opcodes are skipped without reading any payload.
                default :
                }
            } catch (IOException ex) {
                log.warn("[" + name + "]: Error reading from open socket: " + ex.getMessage());
                // Only the connection read from is dropped; one that another thread has opened
                // since stays. The next pass of the loop reconnects through connect().
                synchronized(socketLock) {
                    if (in == stream) {
                        cleanup();
                    }
                }
            } catch (RuntimeException ex) {
                // Runtime errors are logged and the loop goes on, so one bad reply does not stop
                // the thread.
                log.error("[" + name + "]: Runtime exception", ex);
            }
        }
    }

    private void startReceiveThread() {
        Thread thread = new Thread() {
            public void run() {
                try {
                    SocketResourcePoolClient.this.receive();
                } catch(Exception ex) {
                    log.error("[" + name + "]: Read thread abnormally terminated, cannot allocate resources!", ex);
                }
            }
        };
        // Daemon, so the endless read loop does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    public void setMaxSize(int maxSize) {
        // The pool size is set on the server only.
        throw new UnsupportedOperationException("[" + name + "]: Clients may not resize a remote resource pool");
    }
    public void willBeAllocatingResource(int id) { }

    /**
     * Opcodes of the one-byte protocol, shared with the server. Grant and count replies echo the
     * request byte, and count replies add an int.
     */
    static final byte REQUEST_RESOURCE = 1;
    static final byte RELEASE_RESOURCE = 2;
    static final byte GET_AVAILABLE = 3;
    static final byte GET_MAX = 4;

    private SocketAddress addr;
    private Socket socket;
    /**
     * Handles waiting for a grant, head first. This list and sending are guarded together by this
     * list's monitor.
     */
    private LinkedList pending = new LinkedList();
    private HashSet sending = new HashSet();
    /**
     * Granted handles not yet released, guarded by this set's own monitor.
     */
    private HashSet reserved = new HashSet();
    private DataOutputStream out;
    private DataInputStream in;
    private long reclaimMillis;
    /**
     * Daemon, so scheduled reclaim tasks do not keep the JVM alive.
     */
    private Timer timer = new Timer(true); // daemon
    private String name = "Unnamed";

    /**
     * Guards socket, in and out, and serialises every write.
     */
    private Object socketLock = new Object();

    /**
     * Held for a whole count query, so only one query waits for a reply at a time.
     */
    private Object bookkeepingExclusiveLock = new Object();
    private Object bookkeepingLock = new Object();
    private int bookkeepingData;
    // The query written and not yet answered, or 0.
    private volatile byte bookkeepingQuery;

    /**
     * Both counters and their getters are guarded by this object's monitor.
     */
    private int totalRequests = 0;
    public synchronized int getTotalRequests() { return totalRequests; }
    private int totalResponses = 0;
    public synchronized int getTotalResponses() { return totalResponses; }

    private static final Log log = LogFactory.getLog(SocketResourcePoolClient.class);

    public void addPoolListener(IResourcePoolListener listener) {
        log.warn("Pool listeners not yet supported through SocketResourcePoolClient, possible inaccurate port tracking may result");
    }

}
