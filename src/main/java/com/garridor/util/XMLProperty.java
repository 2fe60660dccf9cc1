/*
 * Parses an XML document into a tree of these nodes and answers case-insensitive lookups on it.
 * Each element registers itself in its parent's children map under its lowercased name. An element
 * with element children registers as a nested node, and an element without them registers as its
 * text. The root has no parent, so it holds children but is never registered itself. Lookups that
 * miss return a blank property or an empty string and log the first caller outside the property
 * classes. Only the root records whether parsing succeeded.
 */
package com.garridor.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLProperty extends PropertyBase {
    /**
     * Looks the resource up with this class's loader first and falls back to the thread's context
     * loader; if neither finds it, init throws NullPointerException before the close below.
     */
    public XMLProperty(String resourceName) {
        ClassLoader classLoader = getClass().getClassLoader();
        InputStream resource = classLoader.getResourceAsStream(resourceName);
        if(resource == null) {
            log.error("Unable to locate resource named: " + resourceName +
                      " in classLoader: " + classLoader);
            classLoader = Thread.currentThread().getContextClassLoader();
            resource = classLoader.getResourceAsStream(resourceName);
        }
        init(resource);
        try {
            resource.close();
        } catch(IOException ex) {
            // Ignore
        }
    }


    /**
     * The stream is read here but not closed, so the caller keeps ownership of it.
     */
    public XMLProperty(InputStream is) {
        init(is);
    }

    /**
     * Only the root, built by init(InputStream), ever sets valid; nested nodes keep false, so the
     * answer is always read from the top of the tree.
     */
    public boolean isValid() {
        XMLProperty root = this;
        while(root.parent != null) {
            root = root.parent;
        }
        return root.valid;
    }

    private void init(final InputStream is) {
        if(is == null) {
            throw new NullPointerException();
        }
        // A null parent marks this node as the root, so init() below does not register it
        // anywhere.
        parent = null;
        try {
            DocumentBuilderFactory dbf = 
                DocumentBuilderFactory.newInstance();
            dbf.setValidating(false);
            DocumentBuilder parser = dbf.newDocumentBuilder();
            Document doc = parser.parse(is);
            node = doc.getDocumentElement();
            init();
            // Set only after the whole tree is built; any exception from parsing or from building
            // nodes is logged and leaves valid false, with whatever part of the tree was already
            // built left in place.
            valid = true;
        }
        catch(Exception ex) {
            log.error("Unable to parse XML properties", ex);
            valid = false;
        }
    }

    /**
     * Builds a node for one element; init() adds it to parent's children before this constructor
     * returns.
     */
    public XMLProperty(Node node, XMLProperty parent) {
        this.node = node;
        this.parent = parent;
        init();
    }

    /**
     * Classifies the element's direct children. Text beside element children is dropped, because
     * an element that has child elements registers only as a node.
     */
    private void init() {
        NodeList childList = node.getChildNodes();
        String text = null;
        if(childList != null) {
            boolean hasKids = false;
            for(int i = 0; i < childList.getLength(); i++) {
                Node child = childList.item(i);
                short type = child.getNodeType();
                // Comments are skipped silently; any other node type, such as CDATA or a
                // processing instruction, is logged and ignored.
                switch(type) {
                case Node.ELEMENT_NODE:
                    hasKids = true;
                    // The child registers itself with this node
                    new XMLProperty(child, this);
                    break;
                case Node.TEXT_NODE:
                    // Only the first text node is kept: for <a>x<!--c-->y</a> the value is "x",
                    // because the comment splits the text into two nodes.
                    if(text == null) {
                        text = child.getNodeValue();
                    }
                    break;
                case Node.COMMENT_NODE:
                    break;
                default:
                    log.warn("Unrecognized type for child: " + child.getNodeName() + ", ignoring.");
                    break;
                } // Switch(type)
            } // Foreach child of this node
            // Lowercasing here makes every lookup case-insensitive; same-named siblings append to
            // one list in document order, which get(label, index) indexes.
            String key = node.getNodeName().toLowerCase();
            if(hasKids) {
                if(parent != null) {
                    findOrCreateList(key).add(this);
                }
            }
            else {
                // An empty element such as <a/> stores "" so that it still counts as existing.
                if(text == null) {
                    text = "";
                }
                if(parent != null) {
                    findOrCreateList(key).add(text);
                }
            }
        } // If childList != null
    }

    /**
     * Works on the parent's map, not this node's; the list is created by the first sibling with
     * that name and always gets an entry straight away, so stored lists are never empty.
     */
    private ArrayList findOrCreateList(String key) {
        ArrayList propertyList = (ArrayList) parent.children.get(key);
        if(propertyList == null) {
            propertyList = new ArrayList(1);
            parent.children.put(key, propertyList);
        }
        return propertyList;
    }

    /**
     * Counts nested nodes and text values alike.
     */
    public int countOf(String label) {
        ArrayList propertyList = (ArrayList) children.get(label.toLowerCase());
        if(propertyList == null) {
            return 0;
        }
        return propertyList.size();
    }

    /**
     * Only nested nodes come back as they are; a text leaf or an index past the end yields a new
     * BlankProperty and a debug trace of the caller.
     */
    public IProperty get(String label, int index) {
        Object obj = children.get(label.toLowerCase());
        if(obj == null || ! (obj instanceof ArrayList)) {
            log.debug("Returning BlankProperty for nonexistant property: " + label);
            logCaller();
            return new IProperty.BlankProperty();
        }
        ArrayList propertyList = (ArrayList) obj;
        if(index >= propertyList.size()) {
            log.debug("Returning BlankProperty for past-end-of-array index: " + label + "[" + index + "]");
            logCaller();
            return new IProperty.BlankProperty();
        }
        obj = propertyList.get(index);
        if(obj instanceof IProperty) {
            return (IProperty) obj;
        }
        logCaller();
        return new IProperty.BlankProperty();
    }

    public IProperty get(String label) {
        return get(label, 0);
    }

    public boolean exists(String label) {
        return children.get(label.toLowerCase()) != null;
    }

    /**
     * Reads only the first entry under the name and trims it; if that entry is a nested node
     * rather than text, the empty string is returned.
     */
    public String getProperty(String name) {
        if(name == null) {
            log.warn("Returning empty string for null property");
            return "";
        }
        ArrayList propertyList = (ArrayList) children.get(name.toLowerCase());
        if(propertyList == null) {
            log.warn("Returning empty string for nonexistant property: " + name);
            logCaller();
            return "";
        }
        // Safe to take index 0 because every stored list received an entry when it was created.
        Object obj = propertyList.get(0);
        if(obj instanceof String) {
            return ((String) obj).trim();
        }
        log.warn("Returning empty string for nonexistant property: " + name);
        logCaller();
        return "";
    }

    /**
     * Unlike the one-argument form, a missing name or a nested node returns defaultValue and is
     * not logged.
     */
    public String getProperty(String name, String defaultValue) {
        if(name == null) {
            log.warn("Returning empty string for null property");
            return "";
        }
        ArrayList propertyList = (ArrayList) children.get(name.toLowerCase());
        if(propertyList == null) {
            return defaultValue;
        }
        Object obj = propertyList.get(0);
        if(obj instanceof String) {
            return ((String) obj).trim();
        }
        return defaultValue;
    }

    /**
     * True for nested nodes and text values alike.
     */
    public boolean existsProperty(String name) {
        if(name == null) {
            return false;
        }
        return children.get(name.toLowerCase()) != null;
    }

    /**
     * Lists the lowercased child names in HashMap order, without values.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("XMLProperty(");
        Iterator iter = children.keySet().iterator();
        while(iter.hasNext()) {
            buf.append(iter.next());
            if(iter.hasNext()) {
                buf.append(',');
            }
        }
        buf.append(")");
        return buf.toString();
    }

    /**
     * @see IProperty#addChangeListener(String, IPropertyChangeListener)
     */
    public void addChangeListener(String propertyName,
                                  IPropertyChangeListener changeListener) {
        // The listener is not stored, so it is never called.
        log.debug("XMLProperty does not support change, so " +
                  "ChangeListener will never be invoked");
        logCaller();
    }

    /**
     * Throwing and catching an exception gives the current stack. Frames whose class name ends in
     * Property or PropertyWrapper are skipped, and the first other frame is logged with its
     * package stripped, so com.example.app.Main becomes Main.
     */
    private void logCaller() {
        try { throw new Exception(); } catch(Exception ex) {
            StackTraceElement trace[] = ex.getStackTrace();
            for(int i = 0; i < trace.length; i++) {
                String clazz = trace[i].getClassName();
                if(clazz.endsWith("Property") ||
                   clazz.endsWith("PropertyWrapper")) {
                    continue;
                }
                int index = clazz.lastIndexOf('.');
                if(index >= 0) {
                    clazz = clazz.substring(index + 1);
                }
                log.debug("Invoked from: " + clazz + "." + 
                          trace[i].getMethodName() + "() at " +
                          trace[i].getFileName() + ":" + 
                          trace[i].getLineNumber());
                break;
            }
        }
    }

    // Is the XML document passed at construction valid?
    private boolean valid = false;
    // Map from String key to list of IProperty children of this node
    private Map children = new HashMap();
    // Link to parent node
    private XMLProperty parent;

    // The current document node we represent
    protected Node node;
    
    // Logging handle
    private final static Log log =
        LogFactory.getLog(XMLProperty.class);
};
