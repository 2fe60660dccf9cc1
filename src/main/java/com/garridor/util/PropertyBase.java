/*
 * Gives every IProperty tree its typed getters on top of the lookups its subclass supplies. Each
 * getter reads the text through getProperty(name, null) and trims it, then parses it. If the text
 * is missing or does not parse, the getter returns the caller's default, or -1, NaN or false when
 * none is given.
 */
package com.garridor.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.Properties;

/**
 * Base of the IProperty trees. Subclasses supply the lookups; the typed getters here read the
 * trimmed text of getProperty and fall back as IProperty.BlankProperty does.
 */
public abstract class PropertyBase implements IProperty {

    public IProperty get(String label) {
        return get(label, 0);
    }

    public int getIntProperty(String name) {
        return getIntProperty(name, -1);
    }

    public int getIntProperty(String name, int defaultValue) {
        try {
            // Integer.parseInt(null) throws NumberFormatException, so a missing property also ends
            // in the default; " 12 " arrives trimmed and parses as 12.
            return Integer.parseInt(text(name));
        } catch(NumberFormatException ex) {
            return defaultValue;
        }
    }

    public long getLongProperty(String name) {
        return getLongProperty(name, -1);
    }

    public long getLongProperty(String name, long defaultValue) {
        try {
            // As with int, Long.parseLong(null) throws NumberFormatException, so one catch covers
            // both missing and unparsable text.
            return Long.parseLong(text(name));
        } catch(NumberFormatException ex) {
            return defaultValue;
        }
    }

    public double getDoubleProperty(String name) {
        return getDoubleProperty(name, Double.NaN);
    }

    public double getDoubleProperty(String name, double defaultValue) {
        try {
            return Double.parseDouble(text(name));
        } catch(NumberFormatException | NullPointerException ex) {
            return defaultValue;
        }
    }

    public boolean getBooleanProperty(String name) {
        return getBooleanProperty(name, false);
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        String value = text(name);
        // The default is used only when the property is missing; any other text, such as "yes",
        // gives false, and "TRUE" gives true.
        return (value == null) ? defaultValue : "true".equalsIgnoreCase(value);
    }

    public Date getDateProperty(String name) {
        return TextUtil.parseDate(text(name));
    }

    public Properties getJavaProperties(String name) {
        Properties props = new Properties();
        String value = text(name);
        if(value != null) {
            try {
                // Properties.load reads the property's text as key=value lines, so one property
                // can carry a whole set of them.
                props.load(new StringReader(value));
            } catch(IOException ex) {
                // A StringReader does not fail
            }
        }
        return props;
    }

    /**
     * The trimmed text of the property, or null when it is missing.
     */
    private String text(String name) {
        String value = getProperty(name, null);
        return (value == null) ? null : value.trim();
    }
}
