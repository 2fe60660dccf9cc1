/*
 * Contract for tree-shaped configuration: get and its overload move to a child node, getProperty
 * and the typed getters read values on the current node, and overloads taking a default return it
 * when the value is absent. BlankProperty is a null object returned for missing children, so
 * chained lookups never meet null.
 */
package com.garridor.util;

import java.util.Date;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Generic interface to property-based configuration.
 */
public interface IProperty {

    public IProperty get(String label);
    public IProperty get(String label, int index);
    public boolean exists(String label);
    public int countOf(String label);
    public String getProperty(String name);
    public String getProperty(String name, String defaultValue);
    public boolean existsProperty(String name);
    public int getIntProperty(String name);
    public int getIntProperty(String name, int defaultValue);
    public double getDoubleProperty(String name);
    public double getDoubleProperty(String name, double defaultValue);
    public long getLongProperty(String name);
    public long getLongProperty(String name, long defaultValue);
    public boolean getBooleanProperty(String name);
    public boolean getBooleanProperty(String name, boolean defaultValue);
    public Date getDateProperty(String name);
    public Properties getJavaProperties(String name);
    public void addChangeListener(String name, IPropertyChangeListener changeListener);

    /**
     * Every navigation returns this same blank node, so get("a").get("b").getIntProperty("c")
     * yields -1 rather than throwing; getters without a default log at debug and return a fixed
     * value.
     */
    public final static class BlankProperty implements IProperty {

        public IProperty get(String label) {
            return this;
        }

        public boolean exists(String label) {
            return false;
        }

        public boolean existsProperty(String name) {
            return false;
        }

        public String getProperty(String name) {
            log.debug("Returning empty string for nonexistant property: " + name);
            return "";
        }

        public String getProperty(String name, String defaultValue) {
            return defaultValue;
        }

        public int getIntProperty(String name) {
            // This -1 cannot be told from a stored -1; the default overload lets callers pick a
            // distinct value.
            log.debug("Returning -1 for nonexistant property: " + name);
            return -1;
        }

        public double getDoubleProperty(String name) {
            log.debug("Returning NaN for nonexistant property: " + name);
            // NaN never equals itself, so callers must test with Double.isNaN.
            return Double.NaN;
        }

        public double getDoubleProperty(String name, double defaultValue) {
            return defaultValue;
        }

        public int getIntProperty(String name, int defaultValue) {
            return defaultValue;
        }

        public long getLongProperty(String name) {
            log.debug("Returning -1 for nonexistant property: " + name);
            return -1;
        }

        public long getLongProperty(String name, long defaultValue) {
            return defaultValue;
        }

        public boolean getBooleanProperty(String name) {
            log.debug("Returning false for nonexistant property: " + name);
            return false;
        }

        public boolean getBooleanProperty(String name, boolean defaultValue) {
            return defaultValue;
        }

        public Date getDateProperty(String name) {
            log.debug("Returning null for nonexistant date property: " + name);
            return null;
        }

        public Properties getJavaProperties(String name) {
            log.debug("Returning empty properties for nonexistant name: " + name);
            // A new empty Properties each call, so callers' changes aren't shared.
            return new Properties();
        }

        public void addChangeListener(String name, IPropertyChangeListener changeListener) {
            // The listener is not kept, so it is never notified.
            log.debug("Adding PropertyChangeListener to BlankProperty");
        }

        public IProperty get(String label, int index) {
            return this;
        }

        public int countOf(String label) {
            // Zero matches the false returned by exists.
            return 0;
        }

        /**
         * Named after BlankProperty, since the final class has no subclasses.
         */
        private Log log = LogFactory.getLog(getClass());

    }

}
