/*
 * Loads an XML property tree from a URL, makes it the wrapper's backing root, and starts a daemon
 * thread that checks the URL again every few seconds. A reload happens only when the content
 * digest changes and the new document parses. The old and new trees are then compared for every
 * property that has listeners. Listeners live in a tree of ChangeTree nodes keyed by the path of
 * element names. Child wrappers made by makeWrapper share that tree and carry their own path, and
 * the reloader thread and callers that add listeners both lock it.
 */
package com.garridor.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XMLURLProperty extends AbstractPropertyWrapper {

    /**
     * The first load runs on the calling thread before the reloader starts; only this constructor
     * loads or starts a thread, and each call starts a new one.
     */
    public XMLURLProperty(URL url) {
        this.url = url;
        nameList = new LinkedList();
        changeTree = new ChangeTree();
        loadUrl();
        Thread reloader = new Thread() {
            public void run() {
                while (true) {
                    try {
                        // Sleeps REFRESH seconds, 5000 ms, between checks; errors are logged and
                        // the loop goes on, and as a daemon thread it does not keep the JVM alive.
                        Thread.sleep(1000 * REFRESH);
                        loadUrl();
                    }
                    catch (Exception ex) {
                        log.error("Unable to check config url: " + url + 
                                  " due to: " + ex);
                    }
                }
            }
        };
        reloader.setName("Config-Reloader");
        reloader.setDaemon(true);
        reloader.start();
    }

    /**
     * @see IProperty#addChangeListener(String, IPropertyChangeListener)
     */
    public void addChangeListener(String propertyName,
                                  IPropertyChangeListener changeListener) {
        // The tree is shared with child wrappers and walked by the reloader, so both lock it.
        synchronized (changeTree) {
            changeTree.addListener(propertyName, changeListener, nameList);
        }
    }

    /**
     * The child shares this changeTree, and its nameList is this one's plus childName, so
     * listeners added through it land in the matching subtree.
     */
    protected AbstractPropertyWrapper makeWrapper(String childName) {
        return new XMLURLProperty(nameList, childName, changeTree);
    }

    /**
     * Synchronized so the constructor's load and the reloader's loads on one instance do not
     * overlap.
     */
    private synchronized void loadUrl() {
        try {
            String newDigest = getDigest();
            // If no MD5 implementation exists, getDigest returns the same fixed text on every
            // call, so after the first load nothing is reloaded.
            if (!newDigest.equals(lastDigest)) {
                log.info("Loading Configuration URL: " + url);
                // The URL is opened again here, after getDigest has read it once.
                InputStream is = url.openStream();
                if (is == null) {
                    throw new IOException("Null input stream");
                }
                // A parse error does not throw here; it only leaves the new tree invalid.
                XMLProperty newImpl = new XMLProperty(is);
                is.close();
                // Recorded once the resource was read, so a failed read is tried again.
                lastDigest = newDigest;
                // Because the digest is already stored, an invalid document is reported once and
                // is not parsed again until its content changes.
                if (newImpl.isValid()) {
                    // The old root is captured before the swap so that both trees can be compared.
                    IProperty oldBackingProperty = backingProperty();
                    setBackingPropertyRoot(newImpl);
                    // Before the first load the old tree is blank, so a file that could not be
                    // read at first tells its listeners of every value once it loads.
                    synchronized (changeTree) {
                        announceChanges(oldBackingProperty, this, changeTree);
                    }
                }
                else {
                    log.warn("Ignoring updates to " + url + " due to parse error");
                }
            }
        }
        catch (IOException ex) {
            log.error("Unable to load configuration url: " + url + ", due to: " + ex);
        }
    }

    /**
     * Hashes the whole stream in 512-byte chunks with MD5 and returns it as hex; an IOException
     * goes to loadUrl, which logs it and tries again on the next cycle.
     */
    protected String getDigest() throws IOException {
        InputStream is = null;
        try {
            is = url.openStream();
            byte[] buffer = new byte[512];
            int read;
            MessageDigest md = MessageDigest.getInstance("MD5");
            while ((read = is.read(buffer)) > 0) {
                md.update(buffer, 0, read);
            }
            byte[] rawMd5 = md.digest();
            return SecurityTool.hexEncode(rawMd5);
        }
        catch (NoSuchAlgorithmException ex) {
            log.error("No MD5 implementation available, reloading disabled");
            return "xxxxxx";
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (Exception ex) {
                    // Ignore
                }
            }
        }
    }

    /**
     * At each level, an absent property counts as "", and getProperty trims values, so a change
     * from "5" to "5 " or from absent to empty notifies no one. It then recurses into each subtree
     * with the same-named child of both the old and new properties.
     */
    private void announceChanges(IProperty oldProp,
                                 IProperty newProp,
                                 ChangeTree changeTree) {
        Map listenerMap = changeTree.getListenerMap();
        Iterator propertyIter = listenerMap.keySet().iterator();
        while (propertyIter.hasNext()) {
            String propertyName = (String) propertyIter.next();
            String oldValue = "";
            String newValue = "";
            if (oldProp.existsProperty(propertyName)) {
                oldValue = oldProp.getProperty(propertyName);
            }
            if (newProp.existsProperty(propertyName)) {
                newValue = newProp.getProperty(propertyName);
            }
            if (!oldValue.equals(newValue)) {
                List listeners = (List) listenerMap.get(propertyName);
                Iterator listenerIter = listeners.iterator();
                while (listenerIter.hasNext()) {
                    IPropertyChangeListener listener = 
                        (IPropertyChangeListener) listenerIter.next();
                    try {
                        // The listener gets the new property at this level of the tree, not the
                        // root; a listener that throws is logged and the rest are still called.
                        listener.propertyChanged(newProp, propertyName);
                    }
                    catch (Exception ex) {
                        log.error("Exception notifyng PropertyChangeListener of update", ex);
                    }
                }
            }
        }
        Iterator iter = changeTree.childNameIterator();
        while (iter.hasNext()) {
            String childName = (String) iter.next();
            announceChanges(oldProp.get(childName),
                            newProp.get(childName),
                            changeTree.get(childName));
        }
    }

    /**
     * Copies the parent's path so that sibling wrappers never share one list; there is no URL,
     * load or thread here.
     */
    private XMLURLProperty(List parentNameList,
                           String nodeName,
                           ChangeTree changeTree) {
        nameList = new LinkedList(parentNameList);
        nameList.add(nodeName);
        this.changeTree = changeTree;
    }

    /**
     * One level of listener registrations: listenerMap maps property names to listener lists, and
     * childMap maps element names to deeper levels.
     */
    private class ChangeTree {
        public void addListener(String propertyName,
                                IPropertyChangeListener listener,
                                List fullName) {
            // The path is copied because the helper consumes it with removeFirst.
            addListenerHelper(propertyName, listener, new LinkedList(fullName));
        }

        private void addListenerHelper(String propertyName,
                                       IPropertyChangeListener listener,
                                       LinkedList fullName) {
            // Once the path is used up, the listener belongs at this level. For path [db, pool]
            // and property "size", it ends up under db, then pool, in that level's "size" list.
            // Adding the same listener twice gets it called twice.
            if (fullName.size() == 0) {
                List listeners = (List) listenerMap.get(propertyName);
                if (listeners == null) {
                    listeners = new ArrayList();
                    listenerMap.put(propertyName, listeners);
                }
                listeners.add(listener);
            }
            else {
                String childName = (String) fullName.removeFirst();
                ChangeTree child = (ChangeTree) childMap.get(childName);
                if (child == null) {
                    child = new ChangeTree();
                    childMap.put(childName, child);
                }
                child.addListenerHelper(propertyName,
                                        listener,
                                        fullName);
            }
        }

        public ChangeTree get(String childName) {
            return (ChangeTree) childMap.get(childName);
        }

        public Iterator childNameIterator() {
            return childMap.keySet().iterator();
        }

        public Map getListenerMap() {
            return listenerMap;
        }

        private Map childMap = new HashMap();
        private Map listenerMap = new HashMap();
    };


    private URL url;
    /**
     * Starts empty so that the first digest always differs and the first load runs.
     */
    private String lastDigest = "";
    protected Log log = LogFactory.getLog(getClass());
    /**
     * Element names from the root down to this wrapper; empty for the root wrapper.
     */
    protected List nameList;
    protected ChangeTree changeTree;
    /**
     * Seconds between reload checks.
     */
    private static final int REFRESH = 5;
};
