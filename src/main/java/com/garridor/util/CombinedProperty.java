package com.garridor.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class serves as a combination of two IProperty objects and tries to get
 * what is needed one way or another.  The search methods try to get the data
 * that is asked for from either property object starting until it is found in
 * one or the other. The goal is to find the property/subproperty wherever it
 * might exist, in the first or second property
 *
 */
public class CombinedProperty extends PropertyBase {

    public CombinedProperty(IProperty primary, IProperty secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public IProperty get(String label, int index) {

        // Each side contributes its child only if it has enough entries for
        // the index; otherwise a blank property stands in for it.
        IProperty primaryChild = new IProperty.BlankProperty();
        IProperty secondaryChild = new IProperty.BlankProperty();

        // Each side checks the index against its own count. A side with too few entries
        // contributes a blank property, so the child can still resolve through the other side.
        if (primary.exists(label) && (primary.countOf(label) > index)) {
            primaryChild = primary.get(label, index);
        }

        if (secondary.exists(label) && (secondary.countOf(label) > index)) {
            secondaryChild = secondary.get(label, index);
        }

        return new CombinedProperty(primaryChild, secondaryChild);
    }

    public int countOf(String label) {
        // When the label exists in primary, its count wins even if secondary has more. get() can
        // still return children beyond that count from secondary.
        if (primary.exists(label)) {
            return primary.countOf(label);
        }

        return secondary.countOf(label);
    }

    public boolean exists(String label) {
        return primary.exists(label) || secondary.exists(label);
    }

    public String getProperty(String name) {
        if (primary.existsProperty(name)) {
            return primary.getProperty(name);
        }

        // Secondary is used without an existence check, so its own answer for a missing name is
        // returned.
        return secondary.getProperty(name);
    }

    public String getProperty(String name, String defaultValue) {
        if (primary.existsProperty(name)) {
            // existsProperty has just confirmed the name, so no default is needed here.
            return primary.getProperty(name);
        } else if (secondary.existsProperty(name)) {
            return secondary.getProperty(name);
        }

        return defaultValue;
    }

    public boolean existsProperty(String name) {
        return primary.existsProperty(name) || secondary.existsProperty(name);
    }

    public void addChangeListener(String propertyName, IPropertyChangeListener changeListener) {
        synchronized (listeners) {
            // One list serves every property name. Any forwarded change notifies all listeners
            // added here, whatever name they registered for.
            listeners.add(changeListener);
        }

        // The value is captured at registration, and each forwarded change replaces it, so later
        // changes are compared against the value last told.
        ChangeListener listener = new ChangeListener(propertyName, getProperty(propertyName, null));
        primary.addChangeListener(propertyName, listener);
        // Secondary notifies the caller directly. Primary goes through ChangeListener, which
        // filters by name and value.
        secondary.addChangeListener(propertyName, changeListener);
    }
    private static final Log log = LogFactory.getLog(CombinedProperty.class);
    private List<IPropertyChangeListener> listeners = new ArrayList<IPropertyChangeListener>();
    private IProperty primary;
    private IProperty secondary;

    private final class ChangeListener implements IPropertyChangeListener {

        public ChangeListener(String propertyName, String originalValue) {
            this.propertyName = propertyName;
            this.originalValue = originalValue;
        }

        public void propertyChanged(IProperty parentNode, String propertyName) {
            // Names match case-insensitively. With a null original value, every primary change to
            // the name is forwarded. A removed property reads back as the original value, so its
            // removal is not forwarded.
            if (this.propertyName.equalsIgnoreCase(propertyName)
                    && ((originalValue == null)
                    || !getProperty(propertyName, originalValue).equals(originalValue))) {
                originalValue = getProperty(propertyName, originalValue);

                // The lock is held during the callbacks, so a listener that adds listeners on
                // another thread waits until they finish.
                synchronized (listeners) {
                    for (IPropertyChangeListener listener : listeners) {
                        try { // protected listener callback
                            listener.propertyChanged(CombinedProperty.this, propertyName);
                        } catch (Throwable e) {
                            log.error("Unable to announce property change", e);
                        }
                    }
                }
            }
        }

        private String propertyName;
        private String originalValue;
    }
}
