/*
 * Keeps the free count of a pool shared by socket clients and hands out one unit per request. A
 * listener thread starts a WorkThread for each connection, which reads one-byte opcodes. A request
 * either takes a free unit and is answered at once, or puts the worker in waitingQueue; the
 * assignment thread then waits in alloc for a unit and writes the grant. Each worker counts the
 * units given to its connection, so releases need no id and closing the connection returns them
 * all. currentResources is guarded by resourceLock, on which alloc waits and free notifies, and no
 * client is served before startListening runs.
 */
package com.garridor.util.resourcepool;

import com.garridor.util.FifoQueue;
import com.garridor.util.Queue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SocketResourcePoolServer {

    /**
     * Starts with every unit free.
     */
    public SocketResourcePoolServer(int resources) {
        this.maxResources = resources;
        this.currentResources = resources;
    }

    /**
     * Throws if the port cannot be bound. Both daemon threads start only after serverSocket
     * exists, since the listener reads it.
     */
    public void startListening(int listenPort) throws IOException {
        serverSocket = new ServerSocket(listenPort);
        listenThread.start();
        assignmentThread.start();
    }

    /**
     * Only currentResources is read under the lock, so the three figures can come from different
     * moments.
     */
    public String usage() {
        StringBuffer buf = new StringBuffer();
        synchronized(resourceLock) {
            buf.append(currentResources);
        }
        buf.append(" free out of ");
        buf.append(maxResources);
        buf.append(", with ");
        buf.append(waitingQueue.size()).append(" waiters.");
        return buf.toString();
    }

    private Thread listenThread = new Thread() {
        {
            setDaemon(true);
        }

        public void run() {
            log.info("Listening for inbound connections...");
            while (true) {
                try {
                    // Errors from accept are logged and the loop goes on.
                    Socket sock = serverSocket.accept();
                    WorkThread worker = new WorkThread(sock);
                    worker.start();
                } catch (IOException ex) {
                    log.error("Unable to accept socket", ex);
                }
            }
        }
    };

    /**
     * Takes a unit without waiting, so the count can go below zero; alloc then blocks until frees
     * bring it above zero again.
     */
    public void allocImmediate() {
        synchronized(resourceLock) {
            currentResources--;
        }
    }

    public void alloc() {
        synchronized(resourceLock) {
            // Loops because a woken thread can find the unit already taken, for example by a
            // worker that granted at once.
            while (currentResources < 1) {
                try { resourceLock.wait(); } catch (InterruptedException ex) { }
            }
            currentResources--;
        }
    }

    public void free() {
        synchronized(resourceLock) {
            currentResources++;
            // Example: from -1 a free gives 0 and wakes nobody; from 0 it gives 1 and wakes one
            // thread waiting in alloc.
            if (currentResources > 0) {
                resourceLock.notify();
            }
        }
    }

    /**
     * Serves one client connection. The worker's monitor serialises writes made by this thread and
     * by the assignment thread through giveResource.
     */
    private final class WorkThread extends Thread {
        public WorkThread(Socket sock) {
            setDaemon(true);
            this.sock = sock;
        }
        public void run() {
            log.debug("WorkThread started for client: " + sock.getRemoteSocketAddress());
            try {
                this.in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
                this.out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
                while (true) {
                    byte type = in.readByte();
                    // Unknown opcodes match no case and are ignored.
                    switch(type) {
                    case SocketResourcePoolClient.REQUEST_RESOURCE :
                        boolean reserved;
                        synchronized(resourceLock) {
                            // Checking and taking under one lock keeps two workers from granting
                            // the same last unit.
                            if (currentResources > 0) {
                                currentResources--;
                                reserved = true;
                            } else {
                                reserved = false;
                            }
                        }
                        
                        // A grant that cannot be written returns its unit, as on the assignment
                        // thread.
                        if (reserved) {
                            if (!giveResource()) {
                                free();
                            }
                        } else {
                            // The worker is queued once per unanswered request, so it can appear
                            // several times.
                            waitingQueue.add(this);
                        }
                        break;
                    case SocketResourcePoolClient.RELEASE_RESOURCE :
                        boolean held;
                        synchronized(this) {
                            // socketReserved counts only the units granted on this connection, so
                            // a client cannot free more than it got.
                            if (socketReserved > 0) {
                                socketReserved--;
                                held = true;
                            } else {
                                held = false;
                            }
                        }
                        if (held) {
                            free();
                        } else {
                            log.warn("Client " + sock.getRemoteSocketAddress() + " released a resource it does not hold");
                        }
                        break;
                    case SocketResourcePoolClient.GET_AVAILABLE :
                        int current;
                        synchronized(resourceLock) {
                            current = currentResources;
                        }
                        synchronized(this) {
                            // Replies echo the opcode and add the int, matching what the client's
                            // receive thread reads.
                            out.writeByte(type);
                            out.writeInt(current);
                            out.flush();
                        }
                        break;
                    case SocketResourcePoolClient.GET_MAX :
                        synchronized(this) {
                            out.writeByte(type);
                            out.writeInt(maxResources);
                            out.flush();
                        }
                        break;
                    }
                }
            } catch(EOFException ex) {
                log.info("Client " + sock.getRemoteSocketAddress() + " disconnected");
            } catch(SocketException ex) {
                // A reset by the peer is logged as an ordinary disconnect, and any other socket
                // error as unexpected.
                if ("Connection reset".equals(ex.getMessage())) {
                    log.info("Client " + sock.getRemoteSocketAddress() + " disconnected");
                } else {
                    log.error("Unexpected exception processing socket", ex);
                }
            } catch(Exception ex) {
                log.error("Unexpected exception processing socket", ex);
            } finally {
                // Every exit path returns this connection's units.
                close();
            }
        }

        /**
         * Synchronized on the worker, so it cannot run in the middle of giveResource; afterwards
         * out is null and giveResource returns false. Catching Exception also absorbs a null
         * stream when the streams were never made.
         */
        private synchronized void close() {
            synchronized(resourceLock) {
                waitingQueue.removeAll(this);
                currentResources += socketReserved;
                // returned once, so a repeated close does not hand them back again
                socketReserved = 0;
                // notifyAll, since several units can come back at once.
                resourceLock.notifyAll();
            }
            try { this.in.close(); } catch(Exception ex) { }
            try { this.out.close(); } catch(Exception ex) { }
            try { this.sock.close(); } catch(Exception ex) { }
            this.in = null;
            this.out = null;
            this.sock = null;
        }

        /**
         * Counts the unit for this connection only after the flush succeeds. A false result means
         * nothing was given, and the caller frees the unit it took.
         */
        private synchronized boolean giveResource() {
            if (this.out != null) {
                try {
                    this.out.writeByte(SocketResourcePoolClient.REQUEST_RESOURCE);
                    this.out.flush();
                    socketReserved++;
                    return true;
                } catch (IOException ex) {
                    log.error("Unable to write", ex);
                    close();
                    return false;
                }
            }
            return false;
        }

        private Socket sock;
        private DataInputStream in;
        private DataOutputStream out;
        /**
         * Units granted on this connection and not yet released, guarded by the worker's monitor.
         */
        private int socketReserved = 0;
    }

    private Thread assignmentThread = new Thread() {
        {
            setDaemon(true);
        }

        public void run() {
            try {
                while (true) {
                    // A unit is reserved once a waiter is taken from the queue, so no unit is
                    // held while nobody waits. If that worker can no longer be written to, the
                    // unit is freed again.
                    WorkThread worker = (WorkThread)waitingQueue.get();
                    alloc();
                    if (!worker.giveResource()) {
                        free();
                    }
                }
            } catch (Exception ex) {
                log.error("Unexpected exception in assignment thread, terminating!", ex);
            }
        }
    };

    private ServerSocket serverSocket;

    /**
     * Workers waiting for a grant, served first in, first out.
     */
    private Queue waitingQueue = new FifoQueue();

    private Object resourceLock = new Object();
    /**
     * Fixed at construction and sent in reply to GET_MAX.
     */
    private int maxResources;
    /**
     * Free units, which can be negative after allocImmediate; guarded by resourceLock.
     */
    private int currentResources;

    private static final transient Log log = LogFactory.getLog(SocketResourcePoolServer.class);
}
